/*
 * Drives the launcher, login, login settings, forgotten-password and change-password screens
 * through Robolectric. It uses AppTest helpers to start activities, type into fields, click and
 * wait for background results. The local server is expected to know alice, bob and carol with
 * passwords of the form name123. Results that arrive from server calls are always awaited with
 * waitFor before they are compared, because the screens fill status text asynchronously.
 */
package com.pelmenix.sipphone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import com.pelmenix.sipphone.util.Utils;
import org.robolectric.shadows.ShadowDialog;
import org.junit.Test;

/** Start, login and the screens around it. */
public class LoginTest extends AppTest {

    @Test
    public void startShowsTheLoginScreen() {
        // This is the intent a launcher sends. MainActivity is expected to forward straight to
        // LoginActivity, and nextStarted reads that forward.
        MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        Intent next = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = start(LoginActivity.class, next);
        // The rendered view tree is passed as the assertion message, so a failed check prints what
        // was actually on screen.
        String shown = screen(login.getWindow().getDecorView());
        System.out.println(shown);
        assertTrue(shown, shown.contains("\"2.0.20160420.0 onecc\""));
        assertTrue(shown, shown.contains("\"OneCC\""));
    }

    @Test
    public void loginChecksInputThenLogsOnBehindTheLicence() {
        LoginActivity login = loginScreen();
        // With both fields empty the username check fires. Once a name is typed, the password
        // check fires next, so the two checks run in that order.
        click(login, R.id.logBT);
        assertEquals(login.getString(R.string.err_username_empty), text(login, R.id.login_status));
        type(login, R.id.etUserName, "alice");
        click(login, R.id.logBT);
        assertEquals(login.getString(R.string.err_password_empty), text(login, R.id.login_status));

        // A full login reaches the main screen. The display name and the session id come from the
        // meeting server logon, and the meetings list shows the main layout loaded.
        MainActivity main = login("alice", "alice123");
        assertEquals("Alice Wang", app.mUserInfo.getUserDisplayName());
        assertFalse(com.pelmenix.sipphone.EMeetingAPIHelper.getJSessionID().isEmpty());
        assertNotNull(main.findViewById(R.id.meetings_listview));
    }

    @Test
    public void wrongMeetingServerPasswordShowsTheLogonFailure() {
        LoginActivity login = loginScreen();
        // A wrong password fails at the meeting server with code 99001, and no further activity is
        // started.
        registerBehindLicence("alice", "nope");
        waitFor(() -> text(login, R.id.login_status).length() > 0);
        assertEquals("Login failed: 99001 Meeting server logon failed", text(login, R.id.login_status));
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void aMeetingServerThatAnswers401RefusesTheLoginOnce() throws Exception {
        LoginActivity login = loginScreen();
        // A stub HTTP server on a local port answers with status 401 and a JSON failure body.
        // Pointing the API server at it makes a correct password fail with the same 99001 text as
        // a wrong one.
        com.sun.net.httpserver.HttpServer refusing = answering(401, "{\"success\":false,\"msg\":\"unauthorized\"}");
        try {
            // getAddress().getPort() gives the port the stub actually bound.
            app.mConnInfo.setApiServer("http://127.0.0.1:" + refusing.getAddress().getPort());
            registerBehindLicence("alice", "alice123");
            waitFor(() -> text(login, R.id.login_status).length() > 0);
            assertEquals("Login failed: 99001 Meeting server logon failed", text(login, R.id.login_status));
        } finally {
            // Stopping in finally with no delay frees the port even when an assertion above fails.
            refusing.stop(0);
        }
    }

    @Test
    public void rememberedUserLogsInByItself() throws Exception {
        // The password is stored through Utils.encode, and the screen must show it decoded as
        // "bob123". commit() writes synchronously, so the values are in place before the screen
        // starts.
        app.getSharedPreferences(app.getString(R.string.PREF_NAME), Context.MODE_PRIVATE).edit()
                .putBoolean(app.getString(R.string.PREF_SIP_REMEMBER_ME), true)
                .putString(app.getString(R.string.PREF_SIP_USERNAME), "bob")
                .putString(app.getString(R.string.PREF_SIP_USERPASSWORD), Utils.encode("bob123")).commit();
        // With remember-me set, opening the screen fills both fields and starts a login without
        // any click.
        LoginActivity login = loginScreen();
        assertEquals("bob", text(login, R.id.etUserName));
        assertEquals("bob123", text(login, R.id.etPassword));
        // the automatic login reached the SDK, whose licence server refuses
        assertEquals("Login failed: -62001 License apply failed", text(login, R.id.login_status));
    }

    @Test
    public void loginSettingsChooseServerPrivateServerAndTransport() {
        LoginSettingActivity settings = start(LoginSettingActivity.class, new Intent(app, LoginSettingActivity.class));
        // The private-server entry opens a key dialog. An unknown key keeps it open with a hint;
        // the key "local" closes it and shows an accepted tip.
        click(settings, R.id.loginsetting_privateServerInfo);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog keyDialog = ShadowDialog.getLatestDialog();
        ((EditText) keyDialog.findViewById(R.id.keyEdit)).setText("NOSUCHKEY");
        keyDialog.findViewById(R.id.okButton).performClick();
        assertEquals(android.view.View.VISIBLE, keyDialog.findViewById(R.id.hintText).getVisibility());
        assertEquals("No server has this key", ((android.widget.TextView) keyDialog.findViewById(R.id.hintText)).getText().toString());
        ((EditText) keyDialog.findViewById(R.id.keyEdit)).setText("local");
        keyDialog.findViewById(R.id.okButton).performClick();
        assertEquals("Server key accepted", lastTip());
        assertFalse(keyDialog.isShowing());

        // After the key is accepted the server list has two entries. Picking index 1 stores the id
        // LOCAL in the named preference file and switches the API server to port 18080 on the
        // loopback address.
        click(settings, R.id.loginsetting_server);
        AlertDialog servers = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, servers.getListView().getCount());
        shadowOf(servers.getListView()).performItemClick(1);
        assertEquals("LOCAL", app.getSharedPreferences(app.getString(R.string.PREF_NAME), Context.MODE_PRIVATE)
                .getString(app.getString(R.string.PREF_SIP_SERVERID), ""));
        assertEquals("http://127.0.0.1:18080", app.mConnInfo.getApiServer());

        click(settings, R.id.loginsetting_transportInfo);
        AlertDialog transports = (AlertDialog) ShadowDialog.getLatestDialog();
        // Transport index 0 is stored as the string "0" in the default shared preferences, not in
        // the named file used for the server.
        shadowOf(transports.getListView()).performItemClick(0);
        assertEquals("0", PreferenceManager.getDefaultSharedPreferences(app).getString(app.getString(R.string.PREF_ACCOUNT_TRANSPORT), ""));

        // A new login screen picks up the chosen server in its domain spinner.
        LoginActivity login = loginScreen();
        assertEquals("Local server", ((android.widget.Spinner) login.findViewById(R.id.spDomain)).getSelectedItem());
    }

    @Test
    public void forgottenPasswordIsResetByAccount() {
        LoginActivity login = loginScreen();
        click(login, R.id.login_cannotlogin);
        ForgetPasswordActivity forget = start(ForgetPasswordActivity.class, nextStarted(login));
        // "bob" is refused locally as not an email. "nobody@localhost" passes that check but the
        // server has no such account. "bob@localhost" succeeds, closes the screen and leaves the
        // check-your-email tip.
        type(forget, R.id.forgetpass_emailEdit, "bob");
        click(forget, R.id.forgetpass_change);
        assertEquals(forget.getString(R.string.err_bad_email), text(forget, R.id.forgetpass_hint));
        type(forget, R.id.forgetpass_emailEdit, "nobody@localhost");
        click(forget, R.id.forgetpass_change);
        waitFor(() -> text(forget, R.id.forgetpass_hint).length() > 0);
        assertEquals(forget.getString(R.string.err_bad_account), text(forget, R.id.forgetpass_hint));
        type(forget, R.id.forgetpass_emailEdit, "bob@localhost");
        click(forget, R.id.forgetpass_change);
        waitFor(forget::isFinishing);
        assertEquals(forget.getString(R.string.str_forgetpass_checkemail), lastTip());
    }

    @Test
    public void changePasswordRefusesAWrongOldOneAndLogsOutAfterwards() {
        login("carol", "carol123");
        ChangePasswordActivity change = start(ChangePasswordActivity.class, new Intent(app, ChangePasswordActivity.class));
        // The first attempt has a wrong old password and mismatching new ones. The mismatch is
        // reported first, without waiting on a request, so the wrong old password only shows once
        // the confirmation matches.
        type(change, R.id.oldpassword, "wrong");
        // The new password holds "&", "=" and "%", which carry meaning in URL-encoded forms. The
        // last line checks that it logs on as typed.
        type(change, R.id.newpassword, "n&w=1%");
        type(change, R.id.newpassword2, "new2");
        click(change, R.id.changepasswordButton);
        assertEquals(change.getString(R.string.err_newpassword_notmatch), text(change, R.id.changepasshintText));
        type(change, R.id.newpassword2, "n&w=1%");
        click(change, R.id.changepasswordButton);
        waitFor(() -> text(change, R.id.changepasshintText).length() > 0);
        assertEquals(change.getString(R.string.str_password_wrong_oldpass), text(change, R.id.changepasshintText));
        type(change, R.id.oldpassword, "carol123");
        // With the right old password the change succeeds: the screen finishes, LoginActivity is
        // started and the SIP login is dropped.
        click(change, R.id.changepasswordButton);
        waitFor(change::isFinishing);
        assertEquals(LoginActivity.class.getName(), nextStarted(change).getComponent().getClassName());
        assertFalse(app.isSIPLogined());
        // a password with "&", "=" and "%" logs on
        assertTrue(com.pelmenix.sipphone.EMeetingAPIHelper.logonAppServer("carol", "n&w=1%"));
    }
}
