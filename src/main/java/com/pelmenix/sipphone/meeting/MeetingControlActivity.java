/*
 * Drives a live meeting's control screen: it polls the server every 1.5 seconds for the meeting's
 * status and participants while the screen is resumed, and lets the user mute everyone, invite
 * members, pick a screen split mode, open the message log or end the meeting. Each server call
 * runs in an AsyncTask. The background step goes ahead only when EMeetingAPIHelper holds a
 * non-empty session id; otherwise it stores a not-logged-in response message, which the UI step
 * shows through Utils.showTips on failure. The starting meeting comes from the launching intent,
 * and each successful poll replaces it. A static instance exposes the live screen until onDestroy
 * clears it.
 */
package com.pelmenix.sipphone.meeting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmenix.sipphone.EMeetingAPIHelper;
import com.pelmenix.sipphone.R;
import com.pelmenix.sipphone.SelectMemberActivity;
import com.pelmenix.sipphone.contact.ContactModel;
import com.pelmenix.sipphone.sendmessage.MessageLogActivity;
import com.pelmenix.sipphone.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class MeetingControlActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Assigned in onCreate and reset in onDestroy, so getInstance returns null before creation and
	 * after destruction.
	 */
	private static MeetingControlActivity instance = null;

	/**
	 * Built on the thread that creates the activity, so the polling runnable and the
	 * AsyncTask.execute calls it makes run on the main thread, as AsyncTask requires.
	 */
	final Handler handler = new Handler();
	private Runnable runnable;
	/**
	 * Delay in milliseconds between polls: the first runs at 0, then roughly at 1500, 3000 and so
	 * on, however long each request takes.
	 */
	protected static final long MS_TIMER_REFRESH = 1500; // 轮询所有与会者状态	

	/**
	 * Request codes that let onActivityResult tell the member picker's result from the screen mode
	 * picker's.
	 */
	private static int ACTIVITY_SELECTMEMBER = 0;
	private static int ACTIVITY_SELECTSCREENMODE = 1;

	private String mMeetingId = "";
	/**
	 * Holds the mute state last requested: it is flipped before the request is sent and flipped
	 * back if the request fails.
	 */
	private boolean isMuteAll = false;

	/**
	 * Stays true until a meeting is read; it decides whether the send-text button shows and is
	 * handed to the list adapter.
	 */
	private boolean mVMRisConductor = true;
	private MeetingModel mMeeting;
	/**
	 * Null until the first successful poll, which is why the mute and invite actions check it
	 * before use.
	 */
	private List<ContactModel> arrMeetingParticipants;

	private ListView contactList;
	private MeetingContactAdapter adapter;
	private ImageView returnButton;
	private TextView endmeetingText;
	private LinearLayout muteLayout;
	private LinearLayout inviteLayout;
	private LinearLayout sendTextLayout;
	private LinearLayout splitscreenLayout;

	public String getMeetingId() {
		return mMeetingId;
	}

	public static MeetingControlActivity getInstance() {
		return instance;
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.showTransparentStatusbar(this);
		instance = this;
		Log.i("CCI", "Meeting Control UI Created");
		setContentView(R.layout.activity_meetingcontrol);
		// initViews must run before getIntentData, because getIntentData sets the visibility of
		// sendTextLayout. The shared static message list is emptied between the two calls.
		initViews();		
		clearMessageList();
		getIntentData();		
	}

	private void clearMessageList() {
		MessageLogActivity.msgList.clear();
	}

	private void getIntentData() {
		Intent intent = getIntent();
		Bundle extra = intent.getExtras();
		// With no extras, the id stays "" and the conductor flag keeps its default of true.
		if (extra != null) {
			mMeeting = (MeetingModel)extra.getSerializable(getString(R.string.KEY_MEETING));
			mMeetingId = mMeeting.getMeetingId();
			mVMRisConductor = mMeeting.getVMRModel().isConductor();
			sendTextLayout.setVisibility(mVMRisConductor ? View.VISIBLE
					: View.GONE);
		}
	}

	private void refreshMeetingInfo(String meetingId) {
		// Starts a one-off fetch of the full meeting info, whose result replaces mMeeting and the
		// conductor flag.
		new InvokeRefreshMeetingInfoTask().execute(meetingId);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void onPause() {
		try {
			Log.i("CCI", "停止刷新与会者状态");
			// The runnable re-posts itself, so removing it is what ends the polling chain; tasks
			// already started still deliver their onPostExecute.
			handler.removeCallbacks(runnable);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Builds a fresh runnable on each resume, replacing the one onPause removed.
		refreshMeetingParticipantsStatus(mMeetingId);
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		instance = null;
		super.onDestroy();
		Log.i("CCI", "Meeting Control UI Destory");
	}

	private void refreshMeetingParticipantsStatus(final String strMeetingId) {
		// Each run starts a status request and then schedules itself again without waiting for the
		// reply, so slow replies can overlap.
		runnable = new Runnable() {
			public void run() {
				new InvokeRefreshMeetingStatusTask().execute(strMeetingId);
				handler.postDelayed(this, MS_TIMER_REFRESH);
			}
		};
		handler.postDelayed(runnable, 0);
	}

	private void initViews() {
		returnButton = (ImageView) findViewById(R.id.meetingcontrol_returnButton);
		returnButton.setOnClickListener(this);
		TextView returnText = (TextView) findViewById(R.id.meetingcontrol_returntitle);
		returnText.setOnClickListener(this);
		endmeetingText = (TextView) findViewById(R.id.meetingcontrol_endmeeting);
		endmeetingText.setOnClickListener(this);
		contactList = (ListView) findViewById(R.id.meetingcontrol_listview);
		muteLayout = (LinearLayout) findViewById(R.id.meetingcontrol_mute);
		muteLayout.setOnClickListener(this);
		splitscreenLayout = (LinearLayout) findViewById(R.id.meetingcontrol_splitscreen);
		splitscreenLayout.setOnClickListener(this);
		sendTextLayout = (LinearLayout) findViewById(R.id.meetingcontrol_sendtext);
		sendTextLayout.setOnClickListener(this);
		inviteLayout =(LinearLayout) findViewById(R.id.meetingcontrol_invite);
		inviteLayout.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		switch(vId){
		// The return icon and its title both simply close the screen.
		case R.id.meetingcontrol_returnButton:
		case R.id.meetingcontrol_returntitle:
			finish();
			break;
		case R.id.meetingcontrol_endmeeting:
			endMeeting();
			break;
		case R.id.meetingcontrol_mute:
			switchMuteAll();
			break;
		case R.id.meetingcontrol_splitscreen:
			showChooseScreenModeActivity();
			break;
		case R.id.meetingcontrol_sendtext:
			showMessageLogActivity();
			break;
		case R.id.meetingcontrol_invite:
			showInviteParticipants();
			break;
		default:
			break;			
		}
	}

	private void showMessageLogActivity() {
		Intent intent = new Intent(this, MessageLogActivity.class);
		intent.putExtra("MEETINGID", mMeeting.getMeetingId());
		startActivity(intent);
	}

	private void showChooseScreenModeActivity() {
		Intent intent = new Intent(this, ScreenModeActivity.class);
		// Passes the current mode so the chooser can show it; the choice comes back as the
		// "SCREENMODE" extra under ACTIVITY_SELECTSCREENMODE.
		intent.putExtra("SELECTED_SCREENMODE", mMeeting.getScreenMode());
		startActivityForResult(intent, ACTIVITY_SELECTSCREENMODE);	
	}

	protected void setScreenMode(String selectedVal) {
		new InvokeSetScreenSplitModeTask().execute(mMeetingId, selectedVal);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ( requestCode == ACTIVITY_SELECTMEMBER){
			if ( resultCode == Activity.RESULT_OK) {
				Bundle extras = data.getExtras();
	            // The picker returns its selection under the same key used to send the current
	            // participants in showInviteParticipants.
	            Object selection = extras.get(getString(R.string.KEY_SELECTION));
				if (selection != null) {
					ArrayList<ContactModel> arrReturn = new ArrayList<ContactModel>();
					// A selection that is not an ArrayList leaves arrReturn empty, and that empty
					// list is still sent to the server.
					if (selection instanceof ArrayList<?>) {
						arrReturn = (ArrayList<ContactModel>) selection;
					}					
					addMeetingParticipants(mMeetingId, arrReturn);
				}
			}
		} else if ( requestCode == ACTIVITY_SELECTSCREENMODE) {
			if ( resultCode == Activity.RESULT_OK) {
				Bundle extras = data.getExtras();
				Object selection = extras.get("SCREENMODE");
				if (selection != null) {
					// The screen mode is expected to be a String; it is sent as given with the
					// current meeting id.
					String strScreenmode = (String) selection;
					setScreenMode(strScreenmode);
				}							
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void addMeetingParticipants(String meetingId, ArrayList<ContactModel> contacts) {
		new InvokeAddParticipantsTask().execute(meetingId, contacts);
	}


	private void showInviteParticipants() {
		Intent intent = new Intent(this, SelectMemberActivity.class);
		// Copies the current participants so the picker receives them as the starting selection;
		// the list is empty if no poll has succeeded yet.
		ArrayList<ContactModel> list = new ArrayList<ContactModel>();
		if (arrMeetingParticipants != null) {
			list.addAll(arrMeetingParticipants);
		}
		intent.putExtra(getString(R.string.KEY_SELECTION), list);
		startActivityForResult(intent, ACTIVITY_SELECTMEMBER);	
	}
		
	private void switchMuteAll() {
		// Mute-all needs at least one known participant. For example, with isMuteAll false, a tap
		// sets it to true and asks the server to mute everyone in the last polled list.
		if (arrMeetingParticipants != null && arrMeetingParticipants.size() > 0) {
			isMuteAll = !isMuteAll;
			new InvokeMuteAudioTask().execute(mMeeting.getMeetingId(), arrMeetingParticipants, isMuteAll);
		}
		else {
			Utils.showTips(getString(R.string.str_meetingcontrol_no_participant));
		}
	}

	protected void endMeeting() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.str_confirm_endmeeting));
		builder.setTitle(getString(R.string.app_name));
		builder.setPositiveButton(getString(R.string.str_OK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						// Disabled until the end-meeting task finishes, which blocks repeat taps;
						// onPostExecute enables it again on both outcomes.
						endmeetingText.setEnabled(false);
						new InvokeEndMeetingTask()
								.execute(mMeetingId);
					}
				});
		builder.setNegativeButton(getString(R.string.str_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	private void updateContactUI() {
		// The adapter is created once, from the first polled list, and reused for every later
		// update.
		if (adapter == null) {
			adapter = new MeetingContactAdapter(this, arrMeetingParticipants, mVMRisConductor);
			contactList.setAdapter(adapter);
		}
		adapter.updateListView(arrMeetingParticipants);
	}

	private class InvokeMuteAudioTask extends AsyncTask<Object, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Object... params) {
			boolean b;
			// An empty session id is treated as not logged in, and no request is made.
			if (!EMeetingAPIHelper.getJSessionID().equals("")) {
				boolean bSucc = false;
				String strMeetingId = (String) params[0];
				ArrayList<ContactModel> arrAddr = (ArrayList<ContactModel>) params[1];
				boolean bMute = (Boolean) params[2];
				try {
					bSucc = EMeetingAPIHelper
							.muteParticipantAudio(strMeetingId, arrAddr, bMute, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				b = bSucc;
			} else {
				EMeetingAPIHelper
						.setResponseMsg(getString(R.string.err_not_login));
				b = false;
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean param) {
			if (param) {
				// The button now offers the opposite action: after muting it shows the unmute
				// label and the disabled speaker icon.
				if ( isMuteAll ) {
					ImageView image = (ImageView) findViewById(R.id.meetingcontrol_muteImage);
					image.setImageResource(R.drawable.mutespeaker_disabled);
					TextView  text = (TextView) findViewById(R.id.meetingcontrol_muteText);
					text.setText(getString(R.string.str_meetingcontrol_unmuteall));
				} else {
					ImageView image = (ImageView) findViewById(R.id.meetingcontrol_muteImage);
					image.setImageResource(R.drawable.mutespeaker_default);
					TextView  text = (TextView) findViewById(R.id.meetingcontrol_muteText);
					text.setText(getString(R.string.str_meetingcontrol_muteall));
				}
			} else {
				// the request failed: the flag goes back to what the label offers
				isMuteAll = !isMuteAll;
				Utils.showTips(EMeetingAPIHelper.getResponseMsg());
			}
		}
	}

	private class InvokeAddParticipantsTask extends AsyncTask<Object, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Object... params) {
			boolean b;
			if (!EMeetingAPIHelper.getJSessionID().equals("")) {
				b = false;
				String strMeetingId = (String) params[0];
				ArrayList<ContactModel> arrContacts = (ArrayList<ContactModel>) params[1];

				try {
					// An exception leaves b false, so the failure tip below is shown.
					b = EMeetingAPIHelper.addParticipants(strMeetingId, arrContacts);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				EMeetingAPIHelper
						.setResponseMsg(getString(R.string.err_not_login));
				b = false;
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean param) {
			// Success shows nothing; added members appear in the list through the next status
			// poll.
			if (!param) {
				Utils.showTips(EMeetingAPIHelper.getResponseMsg());
			}
		}
	}
	private class InvokeSetScreenSplitModeTask extends
	AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			boolean b;
			if (! EMeetingAPIHelper.getJSessionID().equals("")) {
				b = false;
				String strMeetingId = params[0];
				String strScreenMode = params[1];
				
				try {
					// Sends the chosen mode for this meeting; a false result or an exception leads
					// to the tip in onPostExecute.
					b = EMeetingAPIHelper.setScreenSplitMode(strMeetingId, strScreenMode);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else {
				EMeetingAPIHelper
						.setResponseMsg(getString(R.string.err_not_login));
				b = false;
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean param) {
			if (!param) {
				Utils.showTips(EMeetingAPIHelper.getResponseMsg());
			}
		}
	}
	
	private class InvokeEndMeetingTask extends
	AsyncTask<String /*Meeting ID*/, 
			  Void , 
			  Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			boolean b;
			if (!EMeetingAPIHelper.getJSessionID().equals("")) {
				b = false;
				String strMeetingId = params[0];
				
				try {
					// A true result means the server accepted the end request; onPostExecute then
					// closes the screen.
					b = EMeetingAPIHelper.endMeeting(strMeetingId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				EMeetingAPIHelper
						.setResponseMsg(getString(R.string.err_not_login));
				b = false;
			} 
			return b;
		}

		@Override
		protected void onPostExecute(Boolean param) {
			endmeetingText.setEnabled(true);
			// On success the screen closes; on failure it stays open with the end button usable
			// again.
			if (param) {
				Utils.showTips(getString(R.string.str_meeting_end));
				finish();
			} else {
				Utils.showTips(EMeetingAPIHelper.getResponseMsg());
			}
		}
	}

	private class InvokeRefreshMeetingStatusTask extends
	AsyncTask<String /*Meeting ID*/,
			  Void , 
			  MeetingModel> {
		@Override
		protected MeetingModel doInBackground(String... params) {
			MeetingModel model = null;
			if (!EMeetingAPIHelper.getJSessionID().equals("")) {
				String strMeetingId = params[0];
				try {
					// An exception leaves model null, which onPostExecute ignores, so the next
					// poll simply tries again.
					model = EMeetingAPIHelper.getMeetingStatusById(strMeetingId);
				} catch (Exception e) {
					e.printStackTrace();
				}				
			}
			else {
				EMeetingAPIHelper
						.setResponseMsg(getString(R.string.err_not_login));
			}
			return model;
		}

		@Override
		protected void onPostExecute(MeetingModel param) {
			// A null result, from a failed request or a missing session, is skipped without a tip.
			if ( param != null ) {
				// Any status other than msGoing counts as ended: the user is told, the meeting
				// detail refresh broadcast goes out, and the screen closes.
				if (param.getMeetingStatus() == MeetingModel.MeetingStatus.msGoing) {
					mMeeting = param;
					// The polled participant list becomes the source for mute-all, invite
					// preselection and the list view.
					arrMeetingParticipants = param.getParticipantList();
					updateContactUI();
				} else {
					Utils.showTips(getString(R.string.str_meeting_end));
					Intent intent = new Intent("com.pelmenix.sipphone.refreshmeetingdetail");
					sendBroadcast(intent);
					finish();
				}
			}
		}
	}

	private class InvokeRefreshMeetingInfoTask extends
	AsyncTask<String /*Meeting ID*/,
			  Void , 
			  MeetingModel> {

		@Override
		protected MeetingModel doInBackground(String... params) {
			MeetingModel meeting = null;
			if (!EMeetingAPIHelper.getJSessionID().equals("")) {
				String strMeetingId = params[0];
				try {
					meeting = EMeetingAPIHelper.getMeetingInfoById(strMeetingId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				EMeetingAPIHelper
						.setResponseMsg(getString(R.string.err_not_login));
			}
			return meeting;
		}

		@Override
		protected void onPostExecute(MeetingModel param) {
			if ( param != null ) {				
				mMeeting = param;
				// Only the fields change here; the send-text visibility and the adapter keep the
				// settings they were given earlier.
				mVMRisConductor = mMeeting.getVMRModel().isConductor();
			} else {
				Utils.showTips(EMeetingAPIHelper.getResponseMsg());
			}
		}
	}
}
