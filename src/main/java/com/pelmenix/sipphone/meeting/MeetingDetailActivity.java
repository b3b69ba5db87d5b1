/*
 * Shows one meeting received in the launching Intent. It switches between three panels (not
 * started, in progress, ended) by the meeting's status, and offers join, control, edit, cancel,
 * share, SMS-notify and authorize actions. setMeeting stores the model and derives the detail
 * type; setTextViewData then reads that type to pick the visible layouts and fill the text fields,
 * so setMeeting has to run before it. A self-reposting runnable refetches the meeting on an
 * AsyncTask every 10 s, and a broadcast or an OK result from the edit screen triggers an extra
 * fetch. Each fetched model goes back through setMeeting and setTextViewData, and every server
 * call or join first checks that EMeetingAPIHelper holds a non-empty session id.
 */
package com.pelmenix.sipphone.meeting;

import a_vcard.android.util.Log;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmenix.sipphone.EMeetingAPIHelper;
import com.pelmenix.sipphone.MyApplication;
import com.pelmenix.sipphone.R;
import com.pelmenix.sipphone.SelectMemberActivity;
import com.pelmenix.sipphone.contact.ContactModel;
import com.pelmenix.sipphone.exceptions.AuthorizationException;
import com.pelmenix.sipphone.util.Utils;

import java.util.ArrayList;

/**
 * 显示会议详细信息和操作的Activity
 */
public class MeetingDetailActivity extends Activity implements View.OnClickListener {
	/**
	 * Request codes passed to startActivityForResult so onActivityResult can tell the
	 * member-selection result from the edit result.
	 */
	private static int ACTIVITY_SELECTSHAREMEMBER = 0;
	private static int ACTIVITY_EDITMEETINGDETAIL = 1;
	/**
	 * Delay in milliseconds between two periodic refreshes: 10 * 1000 = 10000 ms.
	 */
	protected static final long MS_TIMER_REFRESH = 10 * 1000; // 10s

	/**
	 * Meeting currently shown; replaced by each successful refresh and stays null only if the
	 * launching Intent carried no meeting extra.
	 */
	private MeetingModel mMeeting = null;

	private ImageView returnImage;
	private TextView returnText;
	private RelativeLayout readymeetingLayout;
	private RelativeLayout goingmeetingLayout;
	private RelativeLayout endmeetingLayout;
	private Button joinButton;
	private Button controlButton;
	private Button cancelDateButton;
	private Button sendNotifyButton;
	private Button addInsMeetingButton;
	private Button addDateMeetingButton;
	private ImageView moreImage;
	private TextView editText;
	private TextView meetingtitleText;
	private TextView controlpwdText;
	private TextView PINText;
	private TextView begindateText;
	private TextView durationText;
	private TextView VMRText;
	private TextView participantsText;
	/**
	 * Kept in a field so hideMeetingPopMenu can dismiss the menu after one of its buttons has
	 * acted.
	 */
	private PopupWindow popupWindow;

	private AppBroadcastReceiver appReceiver;
	
	/**
	 * Created while the activity is built, so the refresh runnable it posts runs on the main
	 * thread.
	 */
	final Handler handler = new Handler();
	/**
	 * Kept so onDestroy can remove the pending self-reposting refresh.
	 */
	private Runnable runnable;
	
	/**
	 * Derived from the meeting status in setMeeting; chooses which panel setTextViewData shows.
	 */
	private MeetingDetailType mMeetingDetailType;

	public enum MeetingDetailType {
		GoingMeetingDetail, // 会议进行时状态
		ReadyMeetingDetail, // 会议未开始（包括即时会议和预约会议）
		EndMeetingDetail // 已经结束的会议
	}

	protected MeetingDetailType getMeetingDetailType() {
		return mMeetingDetailType;
	}

	protected void setMeetingDetailType(MeetingDetailType mdt) {
		mMeetingDetailType = mdt;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.showTransparentStatusbar(MeetingDetailActivity.this);

		// Must come before initViews, because initViews calls setTextViewData, which switches on
		// the detail type that setMeeting sets here.
		getIntentData();

		setContentView(R.layout.activity_meetingdetail);

		initViews();

		// The first fetch is posted with zero delay, so it runs on the main looper after onCreate
		// returns, not inside it.
		refreshMeetingInfoUIPeriod();
		// 注册自己的广播接收器
		registerBroadcastReceiver();
	}

	private void getIntentData() {
		Intent intent = getIntent();
		Bundle extra = intent.getExtras();
		if (extra != null) {
			String meetingKey = getString(R.string.KEY_MEETING);
			Object obj = extra.get(meetingKey);
			if (obj != null) {
				// Casts the extra to MeetingModel and routes it through setMeeting so the detail
				// type is derived from its status.
				setMeeting((MeetingModel) obj);
			}
		}
	}

	private void registerBroadcastReceiver() {
		appReceiver = new AppBroadcastReceiver();// 创建BroadcastReceiver
		IntentFilter filter = new IntentFilter();
		// The same action string is checked again in AppBroadcastReceiver.onReceive.
		filter.addAction("com.pelmenix.sipphone.refreshmeetingdetail");
		registerReceiver(appReceiver, filter);// 注册BroadcastReceiver
	}

	@Override
	protected void onDestroy() {
		if (appReceiver != null) {
			this.unregisterReceiver(appReceiver);
		}
		try {
			Log.i("CCI", "停止刷新会议信息");
			// Without this the runnable would keep reposting itself and firing server requests
			// after the activity is gone; tasks that are already running still deliver their
			// results.
			handler.removeCallbacks(runnable);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		
		super.onResume();
	}

	private void refreshMeetingInfoUI() {
		// One-off refresh, used by the broadcast receiver and by a successful edit; it does not
		// touch the periodic schedule.
		new InvokeRefreshMeetingInfoTask().execute(mMeeting.getMeetingId());
	}

	private void refreshMeetingInfoUIPeriod() {

		runnable = new Runnable() {
			public void run() {
				new InvokeRefreshMeetingInfoTask().execute(mMeeting.getMeetingId());
				// Reposting itself makes the refresh repeat every MS_TIMER_REFRESH ms until
				// onDestroy removes it; each run starts a new task without waiting for the
				// previous one to finish.
				handler.postDelayed(this, MS_TIMER_REFRESH);
			}
		};
		handler.postDelayed(runnable, 0);
	}

	private void initViews() {
		returnImage = (ImageView) findViewById(R.id.meetingdetail_returnImage);
		returnImage.setOnClickListener(this);
		returnText = (TextView) findViewById(R.id.meetingdetail_returnText);
		returnText.setOnClickListener(this);

		readymeetingLayout = (RelativeLayout) findViewById(R.id.meetingdetail_readymeetinglayout);
		goingmeetingLayout = (RelativeLayout) findViewById(R.id.meetingdetail_goingmeetinglayout);
		endmeetingLayout = (RelativeLayout) findViewById(R.id.meetingdetail_endmeetinglayout);

		joinButton = (Button) findViewById(R.id.meetingdetail_joinButton);
		joinButton.setOnClickListener(this);
		controlButton = (Button) findViewById(R.id.meetingdetail_controlButton);
		controlButton.setOnClickListener(this);
		cancelDateButton = (Button) findViewById(R.id.meetingdetail_canceldateButton);
		cancelDateButton.setOnClickListener(this);
		sendNotifyButton = (Button) findViewById(R.id.meetingdetail_sendmeetingnotifyButton);
		sendNotifyButton.setOnClickListener(this);
		Button sendShareButton = (Button) findViewById(R.id.meetingdetail_sendmeetingshareButton);
		sendShareButton.setOnClickListener(this);
		addInsMeetingButton = (Button) findViewById(R.id.meetingdetail_addinstantmeetingButton);
		addInsMeetingButton.setOnClickListener(this);
		addDateMeetingButton = (Button) findViewById(R.id.meetingdetail_adddatemeetingButton);
		addDateMeetingButton.setOnClickListener(this);

		moreImage = (ImageView) findViewById(R.id.meetingdetail_moreImage);
		moreImage.setOnClickListener(this);
		editText = (TextView) findViewById(R.id.meetingdetail_editText);
		editText.setOnClickListener(this);

		meetingtitleText = (TextView) findViewById(R.id.meetingdetail_meetingtitleText);
		controlpwdText = (TextView) findViewById(R.id.meetingdetail_controlpwdText);
		PINText = (TextView) findViewById(R.id.meetingdetail_PINText);
		begindateText = (TextView) findViewById(R.id.meetingdetail_begindateText);
		durationText = (TextView) findViewById(R.id.meetingdetail_durationText);
		VMRText = (TextView) findViewById(R.id.meetingdetail_VMRText);
		participantsText = (TextView) findViewById(R.id.meetingdetail_participantText);

		this.setTextViewData();
	}

	private void setTextViewData() {
		// Only the in-progress view shows the "more" popup icon and only the not-started view
		// shows the edit link; header items use INVISIBLE so they keep their space, while unused
		// panels use GONE so they take none.
		switch (getMeetingDetailType()) {
		case GoingMeetingDetail:
			readymeetingLayout.setVisibility(View.GONE);
			goingmeetingLayout.setVisibility(View.VISIBLE);
			endmeetingLayout.setVisibility(View.GONE);
			returnImage.setVisibility(View.VISIBLE);
			returnText.setVisibility(View.VISIBLE);
			moreImage.setVisibility(View.VISIBLE);
			editText.setVisibility(View.INVISIBLE);
			break;
		case ReadyMeetingDetail:
			readymeetingLayout.setVisibility(View.VISIBLE);
			goingmeetingLayout.setVisibility(View.GONE);
			endmeetingLayout.setVisibility(View.GONE);
			moreImage.setVisibility(View.INVISIBLE);
			returnImage.setVisibility(View.VISIBLE);
			returnText.setVisibility(View.VISIBLE);
			editText.setVisibility(View.VISIBLE);
			break;
		case EndMeetingDetail:
			readymeetingLayout.setVisibility(View.GONE);
			goingmeetingLayout.setVisibility(View.GONE);
			endmeetingLayout.setVisibility(View.VISIBLE);
			moreImage.setVisibility(View.INVISIBLE);
			returnImage.setVisibility(View.VISIBLE);
			returnText.setVisibility(View.VISIBLE);
			editText.setVisibility(View.INVISIBLE);
		default:
			break;
		}

		// The text fields are filled only when a meeting exists; the switch above still sets the
		// panel visibility.
		if (mMeeting != null) {
			meetingtitleText.setText(mMeeting.getMeetingName());
			controlpwdText.setText(mMeeting.getHostPIN());
			
			PINText.setText(mMeeting.getVMRModel().getVMRPIN());
			begindateText.setText(mMeeting.getStartTime());
			// The duration is turned into a string so the number itself is shown as text.
			durationText.setText(String.valueOf(mMeeting.getDuration()));
			VMRText.setText(mMeeting.getVMRModel().getVMRNumber());
			participantsText.setText(mMeeting.getParticipantListAsString());
		}
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		switch (vId) {
		case R.id.meetingdetail_returnImage:
		case R.id.meetingdetail_returnText:
			closeActivity();
			break;
		case R.id.meetingdetail_moreImage:
			showMorePopMenu();
			break;
		// Opens the edit screen; an OK result triggers a refresh in onActivityResult.
		case R.id.meetingdetail_editText: // 编辑会议
			showEditMeetingDetailActivity();
			break;
		case R.id.meetingdetail_controlButton:
			showMeetingControlActivity();
			break;
		case R.id.meetingdetail_joinButton:
			doJoinMeeting();
			break;
		// Both create buttons start the edit screen in a new-meeting mode, seeded with this
		// meeting, and then finish this activity.
		case R.id.meetingdetail_addinstantmeetingButton: // 创建即时会议，
			showAddInstantMeetingActivity();
			this.closeActivity();
			break;
		case R.id.meetingdetail_adddatemeetingButton: // 创建预约会议
			showAddDateMeetingActivity();
			this.closeActivity();
			break;
		case R.id.meetingdetail_canceldateButton: {
			// 取消此预约会议
			try {
				cancelDateMeeting();
			} catch (AuthorizationException e1) {
				Utils.showTips(e1.getMessage());
				e1.printStackTrace();
			}
		}
			break;
		case R.id.meetingdetail_sendmeetingshareButton:
		// The ready-panel share button and the popup share button take the same path.
		case R.id.meetingshareButton: {
			// 分享此预约会议
			// MARK: 直接调用系统分享api
			showShareIntent();
		}
			break;
		case R.id.meetingdetail_sendmeetingnotifyButton:
		// The ready-panel notify button and the popup notify button both open an SMS draft; hiding
		// the popup does nothing when it isn't showing.
		case R.id.meetingnotifyButton: {
			// 通知此预约会议
			String strNotify = getSendMessage();
			sendSMS(strNotify);
			
			hideMeetingPopMenu();
		}
			break;
		case R.id.meetingauthorizationButton: {
			// 授权会议
			showMeetingAuthorization();
			hideMeetingPopMenu();
		}
			break;
		default:
			break;
		}
	}

	private String getSendMessage() {
		// Fills the notify format string with the meeting name, VMR number, VMR PIN and start
		// time, in that order, so the format's placeholders must follow the same order.
		String strNotify = String.format(
				getString(R.string.str_meetingnotify_format),
				mMeeting.getMeetingName(), mMeeting.getVMRModel()
				.getVMRNumber(), mMeeting.getVMRModel()
				.getVMRPIN(), mMeeting.getStartTime());
		return strNotify;
	}
	
	private void showShareIntent() {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		String strNotify = getSendMessage();
		sendIntent.putExtra(Intent.EXTRA_TEXT, strNotify);
		sendIntent.setType("text/plain");
		// Wrapping in a chooser lets the user pick any app that accepts plain text, under the
		// share title.
		startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.str_meetingshare)));
	}
	
	private void doJoinMeeting() {
		try {
			// With no session id yet, the call-out is retried once after 1000 ms.
			// sendCallOutBroadcast checks again and shows the not-logged-in tip if the id is still
			// empty.
			if (EMeetingAPIHelper.getJSessionID().equals("")) {
				Handler delayHandler = new Handler();
				Runnable callOutRunnable = new Runnable() {
					public void run() {
						sendCallOutBroadcast();
					}
				};
				delayHandler.postDelayed(callOutRunnable, 1000);
			} else {
				sendCallOutBroadcast();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void sendCallOutBroadcast() {
		if (EMeetingAPIHelper.getJSessionID().equals("")) {
			Utils.showTips(getString(R.string.err_not_login));
			return;
		}
		
		// The join button is disabled for 1500 ms so repeated taps don't send duplicate call
		// broadcasts.
		joinButton.setEnabled(false);
		String name = mMeeting.getVMRModel().getVMRNumber();
		String address = mMeeting.getVMRModel().getVMRAddress();
		
		// The call request goes out as an app broadcast carrying the VMR address as ADDRESS and
		// the VMR number as NAME, for whatever receiver handles this action.
		Intent intent = new Intent("com.pelmenix.sipphone.callto");
		intent.putExtra("ADDRESS", address);
		intent.putExtra("NAME", name);
		sendBroadcast(intent);

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				joinButton.setEnabled(true);
			}
		}, 1500);
	}

	private void closeActivity() {
		finish();
	}

	private void showEditMeetingDetailActivity() {
		Intent intent = new Intent(this, EditMeetingDetailActivity.class);
		// The meeting travels in the Intent; the edit screen's OK result is handled under
		// ACTIVITY_EDITMEETINGDETAIL.
		intent.putExtra("MEETING", mMeeting);
		startActivityForResult(intent, ACTIVITY_EDITMEETINGDETAIL);
	}

	private void showMeetingAuthorization() {
		Intent intent = new Intent(this, SelectMemberActivity.class);
		ArrayList<ContactModel> list = new ArrayList<ContactModel>();
		// An empty list goes in as the initial selection; an OK result only shows a tip in
		// onActivityResult.
		intent.putExtra(getString(R.string.KEY_SELECTION), list);
		startActivityForResult(intent, ACTIVITY_SELECTSHAREMEMBER);
	}

	private void cancelDateMeeting() throws AuthorizationException {

		// Only the meeting's creator may cancel: the creator address is compared with the
		// logged-in user's address, and a mismatch aborts before any dialog is shown.
		if (!Utils.isSameAddress(mMeeting.getCreateUserAddress(),
				MyApplication.getInstance().mUserInfo.getUserAddress())) {
			throw new AuthorizationException(
					getString(R.string.str_meeting_onlycreatercancel));
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.str_confirm_canceldatemeeting));
		builder.setTitle(getString(R.string.app_name));
		builder.setPositiveButton(getString(R.string.str_OK),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The cancel request runs only after the user confirms; on success the
						// task shows a tip and finishes this activity.
						if (mMeeting != null) {
							String strMeetingId = mMeeting.getMeetingId();
							cancelDatedMeeting(strMeetingId);
						}
					}
				});
		builder.setNegativeButton(getString(R.string.str_cancel),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void showAddDateMeetingActivity() {
		Intent intent = new Intent(this, EditMeetingDetailActivity.class);
		intent.putExtra(getString(R.string.KEY_MEETING), mMeeting);
		intent.putExtra(getString(R.string.KEY_MEETINGEDITMODE),
				EditMeetingDetailActivity.EditMeetingMode.NewScheduleMeeting);
		startActivity(intent);
	}

	private void showAddInstantMeetingActivity() {
		Intent intent = new Intent(this, EditMeetingDetailActivity.class);
		intent.putExtra(getString(R.string.KEY_MEETING), mMeeting);
		intent.putExtra(getString(R.string.KEY_MEETINGEDITMODE),
				EditMeetingDetailActivity.EditMeetingMode.NewInstantMeeting);
		startActivity(intent);
	}

	private void cancelDatedMeeting(String strMeetingId) {
		new InvokeCancelDateMeetingTask().execute(strMeetingId);
	}

	private void showMeetingControlActivity() {
		Intent intent = new Intent(this, MeetingControlActivity.class);
		if (mMeeting != null) {
			intent.putExtra(getString(R.string.KEY_MEETING), mMeeting);
		}
		startActivity(intent);
	}

	private void showMorePopMenu() {
		View popupView = getLayoutInflater().inflate(
				R.layout.layout_goingmeetings_popmenu, null, false);

		// Passing true makes the popup focusable, so a touch outside it or Back dismisses it; each
		// call builds a new popup and replaces the field.
		popupWindow = new PopupWindow(popupView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setAnimationStyle(R.style.AnimTools);

		Button authorizationButton = (Button) popupView
				.findViewById(R.id.meetingauthorizationButton);
		authorizationButton.setOnClickListener(this);

		Button notifyButton = (Button) popupView
				.findViewById(R.id.meetingnotifyButton);
		notifyButton.setOnClickListener(this);

		Button shareButton = (Button) popupView
				.findViewById(R.id.meetingshareButton);
		shareButton.setOnClickListener(this);

		// Any touch on the popup's own background hides it; returning false leaves the event
		// unconsumed.
		popupView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				hideMeetingPopMenu();
				return false;
			}

		});

		// Anchored directly below the "more" icon with no offset.
		popupWindow.showAsDropDown(moreImage, 0, 0);
	}
	
	private void hideMeetingPopMenu() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	private class InvokeRefreshMeetingInfoTask extends
			AsyncTask<String, Void, MeetingModel> {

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
				EMeetingAPIHelper.setResponseMsg(getString(R.string.err_not_login));
			}
			return meeting;
		}

		@Override
		protected void onPostExecute(MeetingModel param) {
			if (param != null) {
				// Runs on the main thread, so setMeeting may change the detail type and
				// setTextViewData may then switch panels, e.g. from not-started to in-progress
				// once the server reports msGoing.
				setMeeting(param);

				setTextViewData();
			} else {
				Utils.showTips(EMeetingAPIHelper.getResponseMsg());
			}
		}

	}

	private class InvokeCancelDateMeetingTask extends
			AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			// Starts false and is boxed on return, so onPostExecute never receives null and can
			// unbox it directly.
			boolean b = false;
			if (!EMeetingAPIHelper.getJSessionID().equals("")) {
				String strMeetingId = params[0];
				try {
					b = EMeetingAPIHelper.cancelDateMeeting(strMeetingId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				EMeetingAPIHelper.setResponseMsg(getString(R.string.err_not_login));
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean param) {
			if (param) {
				Utils.showTips(getString(R.string.str_meeting_cancelled));

				// The cancelled meeting no longer has a detail screen, so the activity closes
				// after the tip.
				finish();
			} else {
				Utils.showTips(EMeetingAPIHelper.getResponseMsg());
			}
		}

	}

	class AppBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter registers only this action, and the check repeats it before refreshing.
			if ("com.pelmenix.sipphone.refreshmeetingdetail".equals(intent.getAction())) {
				refreshMeetingInfoUI();
			}
		}

	}

	private void sendSMS(String smsBody) {
		// An smsto URI with no number opens a messaging app with the recipient left empty, and the
		// sms_body extra prefills the text.
		Uri smsToUri = Uri.parse("smsto:");

		Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);

		intent.putExtra("sms_body", smsBody);

		startActivity(intent);
	}

	public MeetingModel getMeeting() {
		return mMeeting;
	}

	/**
	 * The meeting must be non-null: its status is read at once.
	 */
	public void setMeeting(MeetingModel meeting) {
		this.mMeeting = meeting;
		// msReady maps to the not-started view, msGoing to the in-progress view, and every other
		// status to the ended view.
		switch (meeting.getMeetingStatus()) {
		case msReady:
			setMeetingDetailType(MeetingDetailType.ReadyMeetingDetail);
			break;
		case msGoing:
			setMeetingDetailType(MeetingDetailType.GoingMeetingDetail);
			break;

		default:
			setMeetingDetailType(MeetingDetailType.EndMeetingDetail);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A member selection only shows a tip; a successful edit fetches the updated meeting from
		// the server.
		if (requestCode == ACTIVITY_SELECTSHAREMEMBER) {
			if (resultCode == Activity.RESULT_OK) {
				Utils.showTips("TODO: 调用服务器分享函数");
			}
		} else if (requestCode == ACTIVITY_EDITMEETINGDETAIL) {
			if (resultCode == Activity.RESULT_OK) {
				refreshMeetingInfoUI();
			}
		}
	}
}
