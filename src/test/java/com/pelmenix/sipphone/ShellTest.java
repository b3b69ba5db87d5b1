/*
 * Robolectric tests that drive the app's screens end to end through helpers inherited from
 * AppTest: log in, click views, run the main looper, then check fragments, preferences, SDK state
 * and the last tip shown. All tests share the `app` and `server` fields. A test that stops the
 * TPAAS server starts it again on the default port with the same data file, so the tests after it
 * still find it. Steps that finish off the main thread (downloads, version checks, keep-alive
 * logins) are awaited with waitFor; steps posted to the main looper are awaited with idle.
 */
package com.pelmenix.sipphone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import com.pelmenix.sipphone.checkphoneinfo.SystemInfoActivity;
import java.time.Duration;
import java.util.Collections;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The main shell, accounts, settings and the tools around them. */
public class ShellTest extends AppTest {

    @Test
    public void tabsOpenTheirFragmentsAndTheBarShowsRegistration() {
        MainActivity main = login("alice", "alice123");
        click(main, R.id.contact_layout);
        // Fragment transactions committed by the tab click only run when the main looper drains,
        // so without idle findFragmentById would still return the previous tab's fragment.
        idle();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.content) instanceof ContactFragment);
        click(main, R.id.dial_layout);
        idle();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.content) instanceof DialFragment);
        click(main, R.id.config_layout);
        idle();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.content) instanceof SettingsFragment);
        click(main, R.id.meeting_layout);
        idle();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.content) instanceof MeetingsFragment);

        // The registration bar stays hidden after a normal login. Calling the app's failure
        // callback directly, as the SDK would, makes it visible once the posted UI update has run.
        assertEquals(View.GONE, main.findViewById(R.id.status_layout).getVisibility());
        app.onRegisterFailure("Network invalid", -62004);
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.status_layout).getVisibility());
    }

    @Test
    public void accountsAreListedAddedSwitchedAndDeleted() {
        login("alice", "alice123");
        AccountActivity accounts = start(AccountActivity.class, new Intent(app, AccountActivity.class));
        ListView list = accounts.findViewById(R.id.account_List);
        // Only the account just logged in exists at this point, so the list has a single row.
        assertEquals(1, list.getCount());

        click(accounts, R.id.account_addText);
        AddAccountActivity add = start(AddAccountActivity.class, nextStarted(accounts));
        type(add, R.id.addaccount_displayname_edit, "Bob");
        // A display name alone is refused: the activity stays open and shows the empty-account
        // hint instead of finishing.
        click(add, R.id.addaccount_finishText);
        assertEquals("Account cannot be empty", text(add, R.id.addaccount_hintText));
        type(add, R.id.addaccount_name_edit, "bob");
        type(add, R.id.addaccount_password_edit, "bob123");
        click(add, R.id.addaccount_finishText);
        // Robolectric does not pass results between activities by itself, so AddAccountActivity's
        // result code and intent are handed to AccountActivity by hand, as if its
        // startActivityForResult had returned.
        shadowOf(accounts).receiveResult(new Intent(app, AddAccountActivity.class), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertEquals(2, new AccountDAO(app).getAllAccounts().size());

        // Row 1 is bob, the account just added; clicking it asks the app to switch to that
        // account.
        shadowOf(list).performItemClick(1);
        // the registration went to the SDK, whose licence server refuses: alice stays the account
        assertEquals("Switching accounts failed: -62001 License apply failed", lastTip());
        assertEquals("alice", app.mUserInfo.getUserName());
        // The username kept in the PREF_NAME preferences file is unchanged too, because the switch
        // failed.
        assertEquals("alice", app.getSharedPreferences(app.getString(R.string.PREF_NAME), Context.MODE_PRIVATE)
                .getString(app.getString(R.string.PREF_SIP_USERNAME), ""));
        assertTrue(((AccountModel) list.getItemAtPosition(0)).isChecked());

        click(accounts, R.id.account_editText);
        // populateItems makes the ListView create its row views, so getChildAt can reach the
        // delete image of each row.
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.account_deleteImage).performClick();
        assertEquals(1, new AccountDAO(app).getAllAccounts().size());
        // alice was the active account: the app switches to bob, and the licence server refuses it
        assertEquals("Switching accounts failed: -62001 License apply failed", lastTip());
        assertEquals("bob", app.mUserInfo.getUserName());
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.account_deleteImage).performClick();
        // Only bob is left, and deleting the last account is refused with the keep-one tip, so the
        // DAO still holds one account.
        assertEquals(app.getString(R.string.str_account_keepOneAccount), lastTip());
    }

    @Test
    public void settingsAreSavedAppliedAndLogoutReturnsToLogin() throws Exception {
        MainActivity main = login("alice", "alice123");
        bindCallLogic();
        click(main, R.id.config_layout);
        idle();
        // These checkboxes write to the default shared preferences, not to the PREF_NAME file that
        // holds the SIP username.
        click(main, R.id.autoAnswerCheckbox);
        click(main, R.id.silentModeCheckbox);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.PREF_ADV_AUTOACCEPT), false));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.PREF_ADV_SILENTMODE), false));

        click(main, R.id.videoQuality);
        // The first entry of the quality list is stored as "0". It also sets the call bandwidth on
        // the SDK's call manager to 1024, read back through getCT.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        assertEquals("0", PreferenceManager.getDefaultSharedPreferences(app).getString(app.getString(R.string.PREF_ADV_VIDEO_QUALITY), ""));
        assertEquals(1024, com.pelmenix.sipsdk.service.SpaceService.getService().getCallManager().getCT());

        click(main, R.id.logout_button);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertFalse(app.isSIPLogined());
        // Logout also clears the meeting server session, which leaves an empty session id.
        assertEquals("", com.pelmenix.sipphone.EMeetingAPIHelper.getJSessionID());
    }

    /**
     * Opens the update offer: clicks Update and waits until a dialog other than the one shown
     * before appears. Comparing with `before` matters because an earlier dialog stays the latest
     * one until the version check answers.
     */
    private AlertDialog offer(AboutActivity about) {
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        click(about, R.id.Update);
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aboutShowsTheVersionAndOffersTheNewerOne() throws Exception {
        loginScreen();
        AboutActivity about = start(AboutActivity.class, new Intent(app, AboutActivity.class));
        assertTrue(text(about, R.id.AboutText).contains("2.0.20160420.0"));
        AlertDialog offer = offer(about);
        String message = ((android.widget.TextView) offer.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("new version: 2.0.20161201.0/4019"));
        assertEquals("Update", offer.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        // the package is kept in the app's own folder and handed to the installer
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(about).peekNextStartedActivity() != null);
        Intent install = nextStarted(about);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        java.io.File apk = new java.io.File(install.getData().getPath());
        assertEquals(app.getFilesDir(), apk.getParentFile());
        // The whole package arrived: the file holds 4096 bytes.
        assertEquals(4096, apk.length());

        // a download that fails closes its progress and says so
        AlertDialog again = offer(about);
        // With the server stopped before the download is confirmed, the download can only fail.
        server.stop();
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle lets the progress dialog appear, so it can be captured before the failure closes
        // it.
        idle();
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof android.app.ProgressDialog);
        waitFor(() -> !progress.isShowing());
        assertEquals("The update download failed", lastTip());
        server = tpaas.TpaasServer.start(tpaas.TpaasServer.DEFAULT_PORT, java.nio.file.Paths.get("stubs/server/tpaas/tpaas-data.json"));
    }

    @Test
    public void systemCheckSpeedTestAndTraceroute() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class));
        // The first start of LoginActivity immediately starts the system check, which is opened
        // from that intent.
        Intent first = nextStarted(login);
        SystemInfoActivity info = start(SystemInfoActivity.class, first);
        assertTrue(text(info, R.id.tv_system_version).startsWith("Android "));
        assertTrue(text(info, R.id.tv_meetdemand).length() > 0);

        click(info, R.id.speedTest_button);
        SpeedTestActivity speed = start(SpeedTestActivity.class, nextStarted(info));
        click(speed, R.id.speedtest_start);
        waitFor(() -> text(speed, R.id.speedtest_result).startsWith("Average"));
        // The result must be a single number with an optional decimal part, followed by KB/s.
        assertTrue(text(speed, R.id.speedtest_result).matches("Average: [0-9.]+ KB/s"));
        // a download server that states no length: the rate comes from what was read
        com.sun.net.httpserver.HttpServer chunked = answering(200, "x".repeat(65536));
        try {
            app.mConnInfo.setDownloadServer("http://127.0.0.1:" + chunked.getAddress().getPort() + "/download");
            click(speed, R.id.speedtest_start);
            // A re-enabled start button marks the end of the run, whatever its result, so the
            // format check below follows a finished test.
            waitFor(() -> speed.findViewById(R.id.speedtest_start).isEnabled());
            assertTrue(text(speed, R.id.speedtest_result), text(speed, R.id.speedtest_result).matches("Average: [0-9.]+ KB/s"));
        } finally {
            // Stopped with no delay in finally, so the local server is gone even when an assertion
            // fails.
            chunked.stop(0);
        }

        // the traceroute sits among the debug options, which the dialer's debug code opens
        MainActivity main = login("alice", "alice123");
        click(main, R.id.dial_layout);
        idle();
        type(main, R.id.etsipaddress, "*#3141#");
        click(main, R.id.dial);
        click(main, R.id.config_layout);
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.debugoptions).getVisibility());
        click(main, R.id.traceroute);
        TraceActivity trace = start(TraceActivity.class, nextStarted(main));
        click(trace, R.id.trace_start);
        ListView hops = trace.findViewById(R.id.trace_list);
        waitFor(() -> hops.getCount() > 0 && hops.getAdapter().getItem(hops.getCount() - 1).toString().startsWith("127.0.0.1"));
    }

    @Test
    public void serviceShowsTheNotificationKeepsTheSessionAndNetworkChangeReRegisters() throws Exception {
        MainActivity main = login("alice", "alice123");
        // The app's only running process is reported with background importance. Four seconds of
        // main-looper time then let the service post its login notification.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(background));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Logged in as alice@localhost",
                shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.text"));

        // the meeting server restarts and forgets the session: the 10-minute keep-alive logs on again
        String before = EMeetingAPIHelper.getJSessionID();
        click(main, R.id.config_layout);
        idle();
        server.stop();
        server = tpaas.TpaasServer.start(tpaas.TpaasServer.DEFAULT_PORT, java.nio.file.Paths.get("stubs/server/tpaas/tpaas-data.json"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        // The keep-alive login runs off the main thread, so the test waits for a non-empty session
        // id that differs from the one before the restart.
        waitFor(() -> !EMeetingAPIHelper.getJSessionID().isEmpty() && !EMeetingAPIHelper.getJSessionID().equals(before));
        // A contacts request succeeds with the new session.
        assertNotNull(EMeetingAPIHelper.getPersonalContacts());

        // The first-connected flag is cleared before the connectivity broadcast is sent.
        app.setFirstConnected(false);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // registering again reached the SDK, whose licence server refuses: the bar shows it
        assertEquals(View.VISIBLE, main.findViewById(R.id.status_layout).getVisibility());
        assertFalse(app.isSIPLogined());
    }
}
