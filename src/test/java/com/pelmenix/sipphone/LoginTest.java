package com.pelmenix.sipphone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import org.junit.Test;

/** Start, login and the screens around it. */
public class LoginTest extends AppTest {

    @Test
    public void startShowsTheLoginScreen() {
        MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        Intent next = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = start(LoginActivity.class, next);
        String shown = screen(login.getWindow().getDecorView());
        System.out.println(shown);
        assertTrue(shown, shown.contains("\"2.0.20160420.0 onecc\""));
        assertTrue(shown, shown.contains("\"OneCC\""));
    }

    @Test
    public void loginChecksInputThenLogsOnBehindTheLicence() {
        LoginActivity login = loginScreen();
        click(login, R.id.logBT);
        assertEquals(login.getString(R.string.err_username_empty), text(login, R.id.login_status));
        type(login, R.id.etUserName, "alice");
        click(login, R.id.logBT);
        assertEquals(login.getString(R.string.err_password_empty), text(login, R.id.login_status));

        MainActivity main = login("alice", "alice123");
        assertEquals("Alice Wang", app.mUserInfo.getUserDisplayName());
        assertFalse(com.pelmenix.sipphone.EMeetingAPIHelper.getJSessionID().isEmpty());
        assertNotNull(main.findViewById(R.id.meetings_listview));
    }

    @Test
    public void wrongMeetingServerPasswordShowsTheLogonFailure() {
        LoginActivity login = loginScreen();
        registerBehindLicence("alice", "nope");
        waitFor(() -> text(login, R.id.login_status).length() > 0);
        assertEquals("Login failed: 99001 Meeting server logon failed", text(login, R.id.login_status));
        assertNull(shadowOf(login).peekNextStartedActivity());
    }
}
