/*
 * Tests the phone's call flows end to end under Robolectric. Each test first calls dialTab, which
 * logs in as alice, binds CallLogic and opens the dial tab. The test then acts through the screens
 * and plays the far end by calling IpCallNotificationImpl's onCallComing, onCallConnect and
 * onCallend with a SessionBean built by far. callScreen takes the next started intent, checks that
 * it targets InCallActivity and starts that activity so the test can click its controls. Results
 * are read from views, from private CallLogic fields through stateOf, from CallLogManager's log
 * and from HistoryDAO. dial reads the shared main field, so dialTab must run before it.
 */
package com.pelmenix.sipphone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import com.huawei.esdk.te.call.Call;
import com.huawei.esdk.te.call.CallLogic;
import com.huawei.esdk.te.call.IpCallNotificationImpl;
import com.huawei.voip.data.SessionBean;
import com.pelmenix.sipphone.meeting.MeetingControlActivity;
import java.lang.reflect.Field;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Dialling, outgoing and incoming calls and the call history, through the VoIP SDK stand-in. */
public class CallsTest extends AppTest {
    /**
     * Main screen for the logged-in session. dialTab sets it, the history test replaces it, and
     * dial reads it.
     */
    private MainActivity main;

    /**
     * Logs in, binds CallLogic so dialling reaches the call layer, then opens the dial tab and
     * idles so the tab click is processed before views are looked up.
     */
    private MainActivity dialTab() throws Exception {
        main = login("alice", "alice123");
        bindCallLogic();
        click(main, R.id.dial_layout);
        idle();
        return main;
    }

    private void dial(String number) {
        // Clears earlier toasts so that lastTipAfterTasks can only see a tip raised by this dial.
        org.robolectric.shadows.ShadowToast.reset();
        EditText field = main.findViewById(R.id.etsipaddress);
        field.setText(number);
        // Waits for the dial button to become enabled after the text is set, then clicks it.
        waitFor(() -> main.findViewById(R.id.dial).isEnabled());
        click(main, R.id.dial);
    }

    private InCallActivity callScreen() {
        // Consumes the started intent rather than peeking it, so a later assertNull on
        // peekNextStartedActivity sees only activities started after this one.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(InCallActivity.class.getName(), next.getComponent().getClassName());
        return start(InCallActivity.class, next);
    }

    /** The far end, as the SDK reports it. */
    private static SessionBean far(String id, String caller, String reason) {
        // The caller number doubles as the display name, and the callee is always alice@localhost,
        // the logged-in user; reason becomes the release reason, empty for a normal end and "busy"
        // in the failure case.
        SessionBean bean = new SessionBean();
        bean.setCallID(id);
        bean.setCallerNumber(caller);
        bean.setCallerDisplayname(caller);
        bean.setCalleeNumber("alice@localhost");
        bean.setReleaseReason(reason);
        return bean;
    }

    private static Object stateOf(String field) throws Exception {
        // Reads a private field of the CallLogic singleton by reflection, so a test can check the
        // state a control button changed; an unknown name throws NoSuchFieldException.
        Field f = CallLogic.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(CallLogic.getInstance());
    }

    private static java.util.List<CallLog> logs() {
        // Tests index 0 after each call, which they expect to be the most recent entry.
        return CallLogManager.getCallLogs();
    }

    @Test
    public void dialEntersNumbersAndRefusesEmptySelfAndBusy() throws Exception {
        dialTab();
        // the delete key shows only beside a number
        assertEquals(android.view.View.INVISIBLE, main.findViewById(R.id.delete).getVisibility());
        // The keys 1, 0, 0, 1 append their digits in order, so the field reads "1001".
        for (int key : new int[] {R.id.one, R.id.zero, R.id.zero, R.id.one}) {
            click(main, key);
        }
        assertEquals("1001", text(main, R.id.etsipaddress));
        // An empty number and the user's own name, alice, are each refused with a tip.
        dial("");
        assertEquals(app.getString(R.string.str_dial_number_empty), lastTipAfterTasks());
        dial("alice");
        assertEquals(app.getString(R.string.str_cannot_call_self), lastTipAfterTasks());
        // A valid number dials and opens the call screen, which shows the number.
        dial("1001");
        InCallActivity call = callScreen();
        assertTrue(text(call, R.id.tvCallNumber).endsWith("1001"));
        // A call to 1001 is still up, so this second dial is refused with the call-failure tip and
        // no new activity starts.
        dial("1002");
        assertEquals(app.getString(R.string.str_dial_callfailure), lastTipAfterTasks());
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    private String lastTipAfterTasks() {
        // Waits for a toast to appear, because dial cleared the old ones, then reads it through
        // lastTip.
        waitFor(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
        return lastTip();
    }

    @Test
    public void outgoingCallRingsConnectsWithControlsAndIsLogged() throws Exception {
        dialTab();
        dial("bob@localhost");
        InCallActivity call = callScreen();
        // The ringback player plays while the outgoing call is unanswered; the contact name for
        // bob is filled in later, hence the wait.
        assertTrue(app.mMplayer.isPlaying());
        waitFor(() -> text(call, R.id.outgoing_name_to_contact).equals("Contact: Bob Li"));
        String id = app.getCurSessionId();

        // Connect for the current session id swaps in VideoCallFragment and releases the player,
        // so mMplayer becomes null.
        IpCallNotificationImpl.getInstance().onCallConnect(new Call(far(id, "", "")));
        waitFor(() -> call.getFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof VideoCallFragment);
        assertNull(app.mMplayer);
        // the call timer counts real seconds
        waitFor(() -> text(call, R.id.timerText).compareTo("00:00:02") >= 0);

        // Each button flips one CallLogic flag, checked by reflection. The self-view button hides
        // the local video, and digit 5 on the in-call numpad is recorded as lastDtmf.
        click(call, R.id.micro);
        assertEquals(true, stateOf("micMuted"));
        click(call, R.id.speaker);
        assertEquals(true, stateOf("speakerMuted"));
        click(call, R.id.video);
        assertEquals(true, stateOf("cameraClosed"));
        click(call, R.id.selfview);
        assertEquals(View.GONE, call.findViewById(R.id.video_local).getVisibility());
        click(call, R.id.switchcamera);
        click(call, R.id.dialer);
        call.findViewById(R.id.numpad).findViewById(R.id.five).performClick();
        assertEquals("5", stateOf("lastDtmf"));
        click(call, R.id.techinfo);
        // Opening the technical info waits for the receive-bandwidth field to show the value this
        // test expects.
        waitFor(() -> text(call, R.id.audio_receive_bandwidth).equals("512.0"));

        // Ending the call finishes the screen and records one Success log addressed to bob, plus
        // one row in alice's history database.
        IpCallNotificationImpl.getInstance().onCallend(new Call(far(id, "", "")));
        waitFor(call::isFinishing);
        assertEquals(CallStatus.Success, logs().get(0).getStatus());
        assertEquals("bob@localhost", logs().get(0).getTo().getAddress());
        assertEquals(1, new HistoryDAO(app).getAllLogs("alice").size());
    }

    @Test
    public void hangUpBeforeAnswerAndFarEndFailureEndTheCall() throws Exception {
        dialTab();
        dial("carol@localhost");
        InCallActivity first = callScreen();
        // Hanging up before any answer returns the session status to 0 and still logs the call
        // with a nonzero timestamp.
        click(first, R.id.hangUp);
        waitFor(first::isFinishing);
        assertEquals(0, app.getSipSDK().getCurSessionStatus());
        assertTrue(logs().get(0).getTimestamp() > 0);

        dial("dave@localhost");
        InCallActivity second = callScreen();
        // A far-end end with release reason "busy" appears as the tip "Call failed: 486 Busy Here"
        // and an Aborted log entry.
        IpCallNotificationImpl.getInstance().onCallend(new Call(far(app.getCurSessionId(), "", "busy")));
        waitFor(second::isFinishing);
        assertEquals("Call failed: 486 Busy Here", lastTip());
        assertEquals(CallStatus.Aborted, logs().get(0).getStatus());
    }

    @Test
    public void incomingCallShowsTheCallerAndIsAnsweredOrDeclined() throws Exception {
        dialTab();
        ((AudioManager) app.getSystemService(android.content.Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        IpCallNotificationImpl.getInstance().onCallComing(new Call(far("in-1", "bob@localhost", "")));
        InCallActivity ringing = callScreen();
        assertTrue(text(ringing, R.id.incoming_caller_name).contains("bob@localhost"));
        waitFor(() -> text(ringing, R.id.incoming_name_to_contact).equals("Contact: Bob Li"));
        assertTrue(shadowOf((android.os.Vibrator) app.getSystemService(android.content.Context.VIBRATOR_SERVICE)).isVibrating());
        // Accepting swaps in the video fragment and sets the status value asserted next.
        click(ringing, R.id.acceptButton);
        waitFor(() -> ringing.getFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof VideoCallFragment);
        assertEquals(9, app.getSipSDK().getCurSessionStatus());

        // a second call while busy is turned away
        IpCallNotificationImpl.getInstance().onCallComing(new Call(far("in-2", "carol@localhost", "")));
        // The log is still empty while in-1 is in progress, so this wait ends on the refused in-2.
        // That call is logged as Declined, and in-1 stays the current session.
        waitFor(() -> !logs().isEmpty());
        assertEquals(CallStatus.Declined, logs().get(0).getStatus());
        assertEquals("in-1", app.getCurSessionId());
        click(ringing, R.id.hangUp);
        waitFor(ringing::isFinishing);

        // A fresh incoming call, declined from its ringing screen, is logged as Declined and
        // leaves session status 0.
        IpCallNotificationImpl.getInstance().onCallComing(new Call(far("in-3", "dave@localhost", "")));
        InCallActivity again = callScreen();
        click(again, R.id.declineButton);
        waitFor(again::isFinishing);
        assertEquals(CallStatus.Declined, logs().get(0).getStatus());
        assertEquals(0, app.getSipSDK().getCurSessionStatus());
    }

    @Test
    public void unansweredCallIsRejectedAfterTheCountdownAndAutoAnswerAnswers() throws Exception {
        dialTab();
        IpCallNotificationImpl.getInstance().onCallComing(new Call(far("in-1", "bob@localhost", "")));
        InCallActivity ringing = callScreen();
        // Advances the main looper clock 31 seconds, past the ringing countdown. The unanswered
        // call is rejected, logged as Missed, and the session status returns to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        waitFor(ringing::isFinishing);
        assertEquals(CallStatus.Missed, logs().get(0).getStatus());
        assertEquals(0, app.getSipSDK().getCurSessionStatus());

        // commit writes the auto-accept preference synchronously, so the next incoming call, in-2,
        // is answered without a click and becomes the current session.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.PREF_ADV_AUTOACCEPT), true).commit();
        IpCallNotificationImpl.getInstance().onCallComing(new Call(far("in-2", "bob@localhost", "")));
        InCallActivity auto = callScreen();
        waitFor(() -> auto.getFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof VideoCallFragment);
        assertEquals("in-2", app.getCurSessionId());
    }

    @Test
    public void historyListsCallsOpensDetailDialsBackAndDeletes() throws Exception {
        dialTab();
        dial("bob@localhost");
        InCallActivity call = callScreen();
        click(call, R.id.hangUp);
        waitFor(call::isFinishing);
        dial("carol@localhost");
        InCallActivity second = callScreen();
        click(second, R.id.hangUp);
        waitFor(second::isFinishing);
        // A fresh MainActivity shows both hung-up calls in its history, with carol, the later
        // call, in row 0.
        main = start(MainActivity.class, new Intent(app, MainActivity.class));
        click(main, R.id.dial_layout);
        idle();
        ListView history = main.findViewById(R.id.historyList);
        assertEquals(2, history.getCount());
        // Lays out the list rows so that getChildAt returns views instead of null.
        shadowOf(history).populateItems();
        assertEquals("carol@localhost", text(history.getChildAt(0), R.id.sipUri));

        // The row opens HistoryDetailActivity as an outgoing call to carol, and dialBack calls
        // that address again.
        shadowOf(history).performItemClick(0);
        HistoryDetailActivity detail = start(HistoryDetailActivity.class, nextStarted(main));
        assertEquals("carol@localhost", text(detail, R.id.contactAddress));
        assertEquals(app.getString(R.string.call_state_outgoing), text(detail, R.id.callDirection));
        click(detail, R.id.dialBack);
        callScreen();
        assertEquals("carol@localhost", app.getCurrentSession().getFarEndNumber());

        // the long-press menu's "Delete" on the first row
        final android.view.ContextMenu.ContextMenuInfo row = new android.widget.AdapterView.AdapterContextMenuInfo(history.getChildAt(0), 0, 0);
        // A menu item with id R.id.historyList whose menu info points at row 0; it is passed
        // straight to the content fragment's onContextItemSelected.
        org.robolectric.fakes.RoboMenuItem delete = new org.robolectric.fakes.RoboMenuItem(R.id.historyList) {
            @Override
            public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
                return row;
            }
        };
        main.getFragmentManager().findFragmentById(R.id.content).onContextItemSelected(delete);
        // The delete removes the row from the list and from the database, leaving one of the two
        // calls.
        assertEquals(1, history.getCount());
        assertEquals(1, new HistoryDAO(app).getAllLogs("alice").size());
    }

    private static String text(View v, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if no
        // view has that id.
        return ((android.widget.TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void meetingControlFromACallAsksForTheHostPin() throws Exception {
        // bob books a meeting on number 9002 with host PIN 4321 and alice as participant, so
        // alice's call to 9002 is a call into that meeting.
        String bob = session("bob", "bob123");
        http("POST", "/api/meeting?sid=" + bob, "{\"title\":\"Bob's call\",\"vmr\":{\"number\":\"9002\"},\"duration\":60.0,\"mcpin\":\"4321\","
                + "\"participants\":[{\"name\":\"Alice Wang\",\"address\":\"alice@localhost\"}]}");
        dialTab();
        dial("9002@localhost");
        InCallActivity call = callScreen();
        IpCallNotificationImpl.getInstance().onCallConnect(new Call(far(app.getCurSessionId(), "", "")));
        // After connect, the meeting-control link becomes visible; entering PIN 4321 in its dialog
        // and pressing OK starts MeetingControlActivity.
        waitFor(() -> call.findViewById(R.id.switchMeetingControlText).getVisibility() == View.VISIBLE);
        click(call, R.id.switchMeetingControlText);
        Dialog pin = ShadowDialog.getLatestDialog();
        ((EditText) pin.findViewById(R.id.passEdit)).setText("4321");
        pin.findViewById(R.id.okButton).performClick();
        assertEquals(MeetingControlActivity.class.getName(), nextStarted(call).getComponent().getClassName());
    }
}
