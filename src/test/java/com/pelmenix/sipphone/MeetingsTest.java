/*
 * Tests the meetings tab, meeting detail, editing and meeting control against the local server.
 * Meetings are seeded over HTTP with a session id from session(). The app then logs in through its
 * own screens, and the tests wait on list counts and texts because the app's server calls hand
 * results back to the main thread later. Some tests advance the main looper's clock by seconds so
 * that periodic refreshes fire without real waiting. tasksDone, scrollToEnd and control are shared
 * steps that several tests call in this order-dependent way.
 */
package com.pelmenix.sipphone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import com.alibaba.fastjson.JSONObject;
import com.pelmenix.sipphone.contact.ContactModel;
import com.pelmenix.sipphone.meeting.EditMeetingDetailActivity;
import com.pelmenix.sipphone.meeting.MeetingControlActivity;
import com.pelmenix.sipphone.meeting.MeetingDetailActivity;
import com.pelmenix.sipphone.meeting.MeetingModel;
import com.pelmenix.sipphone.meeting.ScreenModeActivity;
import com.pelmenix.sipphone.sendmessage.MessageLogActivity;
import java.time.Duration;
import java.util.ArrayList;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The meetings tab, meeting detail, editing and meeting control, against the local server. */
public class MeetingsTest extends AppTest {

    /** Creates a meeting on the server as the given session's user; returns its id. */
    private static String create(String sid, String title, String vmr, String start, String participants) throws Exception {
        // The JSON is built by concatenation, so the arguments must not contain quotes. A null
        // start leaves out startTime, which the tests use for a meeting in progress; a given time
        // makes a scheduled one. mcpin 4321 is the host PIN that
        // aMeetingSomeoneElseCreatedAsksForTheHostPin types.
        String body = "{\"id\":\"\",\"title\":\"" + title + "\",\"vmr\":{\"number\":\"" + vmr + "\",\"pin\":\"\"},"
                + (start == null ? "" : "\"startTime\":\"" + start + "\",") + "\"duration\":60.0,\"mcpin\":\"4321\","
                + "\"participants\":[" + participants + "],\"notifiedParties\":[]}";
        // The reply must carry data.id. If either field is missing, the chained call throws
        // instead of returning null.
        return JSONObject.parseObject(http("POST", "/api/meeting?sid=" + sid, body)).getJSONObject("data").getString("id");
    }

    /**
     * Participant entries are meant to be joined with a comma inside the participants array, as in
     * BOB + "," + DAVE.
     */
    private static final String BOB = "{\"type\":\"U\",\"name\":\"Bob Li\",\"address\":\"bob@localhost\"}";
    private static final String DAVE = "{\"type\":\"U\",\"name\":\"Dave Chen\",\"address\":\"dave@localhost\"}";
    private static final String ALICE = "{\"type\":\"U\",\"name\":\"Alice Wang\",\"address\":\"alice@localhost\"}";

    /**
     * Reads the meeting through the app's own API helper. Every caller does this after login, and
     * the result is put into intents as KEY_MEETING.
     */
    private MeetingModel meeting(String id) {
        return EMeetingAPIHelper.getMeetingInfoById(id);
    }

    /** Waits until the server tasks started so far have handed their results to the screen. */
    private static void tasksDone() {
        // The one-element array lets the anonymous task set a flag that the waiting lambda reads.
        // A plain local would have to be effectively final in both.
        boolean[] done = {false};
        new android.os.AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... params) {
                return null;
            }

            protected void onPostExecute(Void result) {
                done[0] = true;
            }
        }.execute();
        waitFor(() -> done[0]);
    }

    /** Scrolls the list to its end, where the history loads its next page. */
    private static void scrollToEnd(ListView list) {
        // Selecting the last row and laying the list out at 480 by 4000 pixels makes it bind its
        // final rows, which is where the history asks for its next page.
        list.setSelection(list.getCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
    }

    @Test
    public void currentMeetingsRefreshAndHistoryPagesIncludeTheLastPartialPage() throws Exception {
        // Twelve meetings are created and ended to fill the history. Then one meeting, Weekly, is
        // left running.
        String sid = session("alice", "alice123");
        for (int i = 1; i <= 12; i++) {
            String id = create(sid, "Old " + i, "9003", null, BOB);
            http("POST", "/api/meeting/" + id + "/end?sid=" + sid, "{}");
        }
        create(sid, "Weekly", "9001", null, BOB);
        MainActivity main = login("alice", "alice123");
        ListView list = main.findViewById(R.id.meetings_listview);
        // Eleven matches Weekly plus a first history page of ten, with the current meeting listed
        // first.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 11);
        assertEquals("Weekly", ((MeetingModel) list.getAdapter().getItem(0)).getMeetingName());

        create(sid, "Planning", "9002", "2030-01-02 10:00:00", BOB);
        // Planning is scheduled after login. Five seconds on the main looper let the periodic
        // refresh fetch it, giving 2 current plus 10 history, or 12.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> list.getAdapter().getCount() == 12);

        Spinner filter = main.findViewById(R.id.filterSpinner);
        // Filter position 1 shows the history alone: its first page of ten.
        filter.setSelection(1);
        idle();
        waitFor(() -> list.getCount() == 10);
        // a meeting opened and closed again: the history stays, the current meetings' refresh does not return
        pauseAndResume(main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Any refresh that the resume started has delivered by now, yet the history still shows
        // ten, so no current-meeting list replaced it.
        tasksDone();
        assertEquals(10, list.getCount());
        // The history is newest first, so the last ended meeting, Old 12, is on top.
        assertEquals("Old 12", ((MeetingModel) list.getItemAtPosition(0)).getMeetingName());
        scrollToEnd(list);
        // The second page holds the two remaining meetings. This last partial page brings the
        // total to 12 and ends with Old 1, the first one ended.
        waitFor(() -> list.getAdapter().getCount() >= 12);
        assertEquals("Old 1", ((MeetingModel) list.getAdapter().getItem(11)).getMeetingName());

        // a page that arrives after the filter went back to the current meetings is dropped
        filter.setSelection(0);
        // Switching to current and back resets the history to its first page of ten before the
        // late-page case.
        idle();
        filter.setSelection(1);
        idle();
        waitFor(() -> list.getCount() == 10);
        // The scroll and the switch back run while this test holds server's monitor. The history
        // page they trigger is therefore meant to arrive only after the filter shows current
        // meetings again.
        synchronized (server) {
            scrollToEnd(list);
            filter.setSelection(0);
            idle();
        }
        // The current view shows 12 rows with Weekly first. tasksDone then lets the late page
        // deliver, and the unchanged count shows it was dropped.
        waitFor(() -> list.getCount() == 12 && "Weekly".equals(((MeetingModel) list.getItemAtPosition(0)).getMeetingName()));
        tasksDone();
        assertEquals(12, list.getCount());
        assertEquals("Weekly", ((MeetingModel) list.getItemAtPosition(0)).getMeetingName());
    }

    @Test
    public void instantMeetingChecksItsFieldsAndOpensMeetingControl() {
        MainActivity main = login("alice", "alice123");
        idle();
        // menu opens the add menu and then taps its instant-meeting button.
        menu(main, R.id.addMenuimage, R.id.addInstantMeetingButton);
        EditMeetingDetailActivity edit = start(EditMeetingDetailActivity.class, nextStarted(main));
        // The title defaults to the display name plus "'s meeting". The VMR field fills later,
        // with 9001.
        assertEquals("Alice Wang's meeting", text(edit, R.id.meetingdetail_meetingtitleEdit));
        waitFor(() -> text(edit, R.id.meetingdetail_VMREdit).equals("9001"));

        // A title of one space is refused as empty, so the check ignores blanks. A two-digit PIN
        // fails the four-digit minimum. Clearing the PIN afterwards lets the save go on, so an
        // empty PIN is allowed.
        type(edit, R.id.meetingdetail_meetingtitleEdit, " ");
        click(edit, R.id.meetingdetail_editsaveText);
        assertEquals("Subject cannot be empty", lastTip());
        type(edit, R.id.meetingdetail_meetingtitleEdit, "Stand-up");
        type(edit, R.id.meetingdetail_PINEdit, "12");
        click(edit, R.id.meetingdetail_editsaveText);
        assertEquals("The PIN must have at least 4 digits", lastTip());
        type(edit, R.id.meetingdetail_PINEdit, "");

        click(edit, R.id.meetingdetail_participantImage);
        Intent picker = nextStarted(edit);
        assertEquals(SelectMemberActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<ContactModel> people = new ArrayList<ContactModel>();
        ContactModel bob = new ContactModel();
        bob.setName("Bob Li");
        bob.setAddress("bob@localhost");
        people.add(bob);
        // Stands in for the member picker returning one contact under KEY_SELECTION. The
        // participant field then shows that contact's name.
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(app.getString(R.string.KEY_SELECTION), people));
        assertEquals("Bob Li", text(edit, R.id.meetingdetail_participantText));

        // Saving an instant meeting finishes the editor and opens meeting control, whose list
        // shows the one participant.
        click(edit, R.id.meetingdetail_editsaveText);
        waitFor(edit::isFinishing);
        Intent control = nextStarted(edit);
        assertEquals(MeetingControlActivity.class.getName(), control.getComponent().getClassName());
        MeetingControlActivity ctl = start(MeetingControlActivity.class, control);
        ListView participants = ctl.findViewById(R.id.meetingcontrol_listview);
        waitFor(() -> participants.getCount() == 1);
        // Meeting control stays open once its participant list has loaded.
        assertFalse(ctl.isFinishing());
    }

    @Test
    public void scheduledMeetingPickersAndThePastDate() {
        MainActivity main = login("alice", "alice123");
        idle();
        menu(main, R.id.addMenuimage, R.id.addDateMeetingButton);
        EditMeetingDetailActivity edit = start(EditMeetingDetailActivity.class, nextStarted(main));
        waitFor(() -> text(edit, R.id.meetingdetail_VMREdit).length() > 0);

        // Accepting the picker's preset value writes a date in the form yyyy-MM-dd HH:mm.
        edit.findViewById(R.id.meetingdetail_begindateEdit).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(text(edit, R.id.meetingdetail_begindateEdit).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

        // A start in the past is refused with the begin-date-passed tip.
        type(edit, R.id.meetingdetail_begindateEdit, "2020-01-01 10:00");
        click(edit, R.id.meetingdetail_editsaveText);
        assertEquals(edit.getString(R.string.str_meeting_begindatepass), lastTip());

        type(edit, R.id.meetingdetail_begindateEdit, "2030-03-04 09:30");
        // the duration is picked on a phone whose language writes decimals with a comma
        java.util.Locale locale = java.util.Locale.getDefault();
        // The German default locale writes one and a half as "1,5". The field must still read
        // "1.5", so the duration text must not follow the default locale. The locale is JVM-wide,
        // so finally restores it for later tests.
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        AlertDialog durations;
        try {
            edit.findViewById(R.id.meetingdetail_durationEdit).performClick();
            durations = (AlertDialog) ShadowDialog.getLatestDialog();
            com.pelmenix.sipphone.UI.WheelView wheel = durations.findViewById(R.id.wheel_view_wv);
            // Wheel position 2 is expected to give 1.5 hours, as the assertion after the block
            // checks.
            shadowOf(wheel).performItemClick(2);
            durations.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        } finally {
            java.util.Locale.setDefault(locale);
        }
        assertEquals("1.5", text(edit, R.id.meetingdetail_durationEdit).trim());
        edit.findViewById(R.id.meetingdetail_VMREdit).performClick();
        // The VMR click opens its own dialog. Waiting until the latest dialog differs from the
        // duration dialog keeps the OK press off the old one.
        waitFor(() -> ShadowDialog.getLatestDialog() != durations);
        AlertDialog vmrs = (AlertDialog) ShadowDialog.getLatestDialog();
        vmrs.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        click(edit, R.id.meetingdetail_editsaveText);
        waitFor(edit::isFinishing);
        // The server then holds exactly one scheduled meeting, with the typed start time and a
        // duration of 1.5 within 0.001.
        ArrayList<MeetingModel> scheduled = EMeetingAPIHelper.getDateMeeting();
        assertEquals(1, scheduled.size());
        assertEquals("2030-03-04 09:30", scheduled.get(0).getStartTime());
        assertEquals(1.5, scheduled.get(0).getDuration(), 0.001);
    }

    @Test
    public void detailShowsJoinsEditsCancelsAndReuses() throws Exception {
        String sid = session("alice", "alice123");
        String going = create(sid, "Review", "9001", null, BOB);
        String later = create(sid, "Planning", "9002", "2030-01-02 10:00:00", BOB);
        login("alice", "alice123");
        bindCallLogic();

        // A meeting without startTime shows the in-progress layout, and its title is loaded onto
        // the screen.
        MeetingDetailActivity detail = start(MeetingDetailActivity.class, new Intent(app, MeetingDetailActivity.class)
                .putExtra(app.getString(R.string.KEY_MEETING), meeting(going)));
        waitFor(() -> text(detail, R.id.meetingdetail_meetingtitleText).equals("Review"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.meetingdetail_goingmeetinglayout).getVisibility());
        // The title is changed straight on the server. Ten seconds on the main looper let the
        // detail screen's refresh show "Review 2".
        http("PUT", "/api/meeting/" + going + "?sid=" + sid, "{\"title\":\"Review 2\",\"vmr\":{\"number\":\"9001\"},\"duration\":60.0,\"participants\":[" + BOB + "]}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> text(detail, R.id.meetingdetail_meetingtitleText).equals("Review 2"));

        // Joining starts InCallActivity from the application and dials the meeting's VMR at the
        // local domain, 9001@localhost.
        click(detail, R.id.meetingdetail_joinButton);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(InCallActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("9001@localhost", app.getCurrentSession().getFarEndNumber());
        click(detail, R.id.meetingdetail_controlButton);
        assertEquals(MeetingControlActivity.class.getName(), nextStarted(detail).getComponent().getClassName());

        MeetingDetailActivity ready = start(MeetingDetailActivity.class, new Intent(app, MeetingDetailActivity.class)
                .putExtra(app.getString(R.string.KEY_MEETING), meeting(later)));
        // The scheduled meeting shows the ready layout. Editing it there saves the new title to
        // the server.
        waitFor(() -> ready.findViewById(R.id.meetingdetail_readymeetinglayout).getVisibility() == View.VISIBLE);
        click(ready, R.id.meetingdetail_editText);
        EditMeetingDetailActivity edit = start(EditMeetingDetailActivity.class, nextStarted(ready));
        assertEquals("Planning", text(edit, R.id.meetingdetail_meetingtitleEdit));
        type(edit, R.id.meetingdetail_meetingtitleEdit, "Planning 2030");
        click(edit, R.id.meetingdetail_editsaveText);
        waitFor(edit::isFinishing);
        assertEquals("Planning 2030", meeting(later).getMeetingName());

        // The cancel is confirmed with the dialog's positive button. It removes the only scheduled
        // meeting and closes the screen.
        click(ready, R.id.meetingdetail_canceldateButton);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(ready::isFinishing);
        assertTrue(EMeetingAPIHelper.getDateMeeting().isEmpty());

        // Once the running meeting is ended on the server, its detail shows the ended layout.
        // Starting a new instant meeting from there copies "Review 2", and saving leaves one
        // running meeting.
        http("POST", "/api/meeting/" + going + "/end?sid=" + sid, "{}");
        MeetingDetailActivity ended = start(MeetingDetailActivity.class, new Intent(app, MeetingDetailActivity.class)
                .putExtra(app.getString(R.string.KEY_MEETING), meeting(going)));
        waitFor(() -> ended.findViewById(R.id.meetingdetail_endmeetinglayout).getVisibility() == View.VISIBLE);
        click(ended, R.id.meetingdetail_addinstantmeetingButton);
        EditMeetingDetailActivity reuse = start(EditMeetingDetailActivity.class, nextStarted(ended));
        assertEquals("Review 2", text(reuse, R.id.meetingdetail_meetingtitleEdit));
        click(reuse, R.id.meetingdetail_editsaveText);
        waitFor(reuse::isFinishing);
        assertEquals(1, EMeetingAPIHelper.getGoingMeeting().size());
    }

    /** Alice logs in and opens the control of this meeting with Bob and Dave, once both are listed. */
    private MeetingControlActivity control(String id) {
        // The wait for two rows covers both participants passed at creation. It ensures the list
        // has loaded before the test clicks anything.
        login("alice", "alice123");
        MeetingControlActivity ctl = start(MeetingControlActivity.class, new Intent(app, MeetingControlActivity.class)
                .putExtra(app.getString(R.string.KEY_MEETING), meeting(id)));
        waitFor(() -> ((ListView) ctl.findViewById(R.id.meetingcontrol_listview)).getCount() == 2);
        return ctl;
    }

    @Test
    public void controlEndsMutesSplitsInvitesAndTexts() throws Exception {
        String sid = session("alice", "alice123");
        String id = create(sid, "Board", "9001", null, BOB + "," + DAVE);
        MeetingControlActivity ctl = control(id);
        ListView people = ctl.findViewById(R.id.meetingcontrol_listview);

        // Mute-all flips the button label to unmute-all and shows the first participant's
        // microphone muted. A second click reverses both.
        click(ctl, R.id.meetingcontrol_mute);
        waitFor(() -> text(ctl, R.id.meetingcontrol_muteText).equals(ctl.getString(R.string.str_meetingcontrol_unmuteall)));
        waitFor(() -> ((ContactModel) people.getItemAtPosition(0)).isMicroMute());
        click(ctl, R.id.meetingcontrol_mute);
        waitFor(() -> !((ContactModel) people.getItemAtPosition(0)).isMicroMute());

        click(ctl, R.id.meetingcontrol_splitscreen);
        Intent pick = nextStarted(ctl);
        ScreenModeActivity modes = start(ScreenModeActivity.class, pick);
        // List position 2 on the screen-mode page ends up as screen mode 3 on the server.
        shadowOf(modes.getListView()).performItemClick(2);
        // The result ScreenModeActivity set is handed to the control screen as if that activity
        // had returned.
        shadowOf(ctl).receiveResult(pick, shadowOf(modes).getResultCode(), shadowOf(modes).getResultIntent());
        waitFor(() -> EMeetingAPIHelper.getMeetingStatusById(id).getScreenMode() == 3);

        click(ctl, R.id.meetingcontrol_invite);
        Intent invite = nextStarted(ctl);
        @SuppressWarnings("unchecked")
        ArrayList<ContactModel> chosen = (ArrayList<ContactModel>) invite.getSerializableExtra(app.getString(R.string.KEY_SELECTION));
        assertEquals(2, chosen.size());
        ContactModel erin = new ContactModel();
        erin.setName("Erin Liu");
        erin.setAddress("erin@localhost");
        chosen.add(erin);
        shadowOf(ctl).receiveResult(invite, Activity.RESULT_OK, new Intent().putExtra(app.getString(R.string.KEY_SELECTION), chosen));
        waitFor(() -> people.getCount() == 3);

        click(ctl, R.id.meetingcontrol_sendtext);
        MessageLogActivity texts = start(MessageLogActivity.class, nextStarted(ctl));
        type(texts, R.id.input_text, "Starting in 5 minutes");
        click(texts, R.id.send_sms);
        ListView sent = texts.findViewById(R.id.msgListview);
        waitFor(() -> sent.getCount() == 1);
        // Reading the status after texting confirms that screen mode 3 was kept on the server.
        assertTrue(http("GET", "/api/meeting/" + id + "/status?sid=" + sid, null).contains("\"screenMode\":3"));

        // Ending is confirmed in the dialog. The control screen closes and the history holds
        // exactly one record.
        click(ctl, R.id.meetingcontrol_endmeeting);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(ctl::isFinishing);
        assertEquals(1, EMeetingAPIHelper.getHistoryMeeting(1).recordcount);
    }

    @Test
    public void participantRowsSetHostHangUpCallMuteAndText() throws Exception {
        String sid = session("alice", "alice123");
        String id = create(sid, "Board", "9001", null, BOB + "," + DAVE);
        MeetingControlActivity ctl = control(id);
        ListView people = ctl.findViewById(R.id.meetingcontrol_listview);
        // The list is repopulated before each lookup because updates rebind its rows. Child 0 is
        // Bob's row, the first participant.
        java.util.function.Function<Integer, View> row = (Integer viewId) -> {
            shadowOf(people).populateItems();
            return people.getChildAt(0).findViewById(viewId);
        };
        java.util.function.Supplier<ContactModel> bob = () -> (ContactModel) people.getItemAtPosition(0);

        // Tapping the name makes Bob host, and tapping the host icon takes it away again.
        row.apply(R.id.contactnameText).performClick();
        waitFor(() -> bob.get().isHost());
        row.apply(R.id.hostImage).performClick();
        waitFor(() -> !bob.get().isHost());

        // The video and microphone icons each mute Bob's stream, and each change is awaited
        // through the list item.
        row.apply(R.id.videoImage).performClick();
        waitFor(() -> bob.get().isVideoMute());
        row.apply(R.id.microImage).performClick();
        waitFor(() -> bob.get().isMicroMute());

        row.apply(R.id.sendmessageImage).performClick();
        MessageLogActivity text = start(MessageLogActivity.class, nextStarted(ctl));
        // Texting from a row addresses that participant, shown as "To Bob Li" in the input hint.
        assertEquals("To Bob Li", ((EditText) text.findViewById(R.id.input_text)).getHint().toString());
        type(text, R.id.input_text, "Please unmute");
        click(text, R.id.send_sms);
        waitFor(() -> ((ListView) text.findViewById(R.id.msgListview)).getCount() >= 1);

        // hanging up Bob greys out Bob's label, not the label of the row bound last (Dave's)
        View bobLabel = row.apply(R.id.contactStatusText);
        // Dave's label is taken before the click, so the test can show that the click left it
        // enabled.
        View daveLabel = people.getChildAt(1).findViewById(R.id.contactStatusText);
        bobLabel.performClick();
        // Bob's label is disabled right after the click, before the hang-up result arrives. It is
        // enabled again once he shows as disconnected, and a second click brings him back to
        // connected.
        assertFalse(bobLabel.isEnabled());
        assertTrue(daveLabel.isEnabled());
        waitFor(() -> bob.get().getConnectStatus() == ContactModel.ConnectStatus.csDisconnected && bobLabel.isEnabled());
        row.apply(R.id.contactStatusText).performClick();
        waitFor(() -> bob.get().getConnectStatus() == ContactModel.ConnectStatus.csConnected);
    }

    @Test
    public void aMeetingSomeoneElseCreatedAsksForTheHostPin() throws Exception {
        String bobSid = session("bob", "bob123");
        // Bob creates the meeting with Alice as a participant, so it shows in her list, and create
        // sets the host PIN to 4321.
        create(bobSid, "Bob's call", "9002", null, ALICE);
        MainActivity main = login("alice", "alice123");
        ListView list = main.findViewById(R.id.meetings_listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        Dialog pin = ShadowDialog.getLatestDialog();
        ((EditText) pin.findViewById(R.id.passEdit)).setText("0000");
        // The wrong PIN 0000 starts nothing and leaves the dialog in place for a retry. Only 4321
        // opens the meeting detail.
        pin.findViewById(R.id.okButton).performClick();
        assertNull(shadowOf(main).peekNextStartedActivity());
        ((EditText) pin.findViewById(R.id.passEdit)).setText("4321");
        pin.findViewById(R.id.okButton).performClick();
        assertEquals(MeetingDetailActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }
}
