/*
 * Runs the in-call screen for one SIP session, from ringing or dialing through to hang-up.
 * onCreate resets the shared audio/video flags in myApp.mAvControl, applies the silent-mode
 * preference, and places an incoming or outgoing call fragment in fragmentContainer.
 * AppBroadcastReceiver then drives the screen: "showincall" swaps in VideoCallFragment, starts the
 * one-second timer and reveals the action buttons, while other actions refresh video, show the
 * status bar or close the screen. Each timer tick updates the elapsed time, hangs up once no media
 * has arrived for a configured time, and every two seconds retries the meeting lookup and
 * refreshes the technical info. Buttons flip flags in mAvControl and pass them to the sdk and to
 * the button backgrounds.
 */
package com.pelmenix.sipphone;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmenix.sipphone.UI.Numpad;
import com.pelmenix.sipphone.contact.ContactModel;
import com.pelmenix.sipphone.meeting.MeetingControlActivity;
import com.pelmenix.sipphone.meeting.MeetingModel;
import com.pelmenix.sipphone.util.Session;
import com.pelmenix.sipphone.util.Utils;
import com.pelmenix.sipsdk.CCISipEnumDefine;
import com.pelmenix.sipsdk.CCISipSdk;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import object.AudioStreamInfo;
import object.VideoStreamInfo;

public class InCallActivity extends Activity implements View.OnClickListener {
	/**
	 * Set in onCreate before the login check and cleared in onDestroy, so other code sees null
	 * when no in-call screen is alive.
	 */
	private static InCallActivity instance;
	private AppBroadcastReceiver appReceiver;
	MyApplication myApp;
	CCISipSdk sdk;

	private Animation slideOutTopToBottom;
	private Animation slideInBottomToTop;

	/**
	 * Delay before the pending runnable slides the controls out again after
	 * displayVideoCallControlsIfHidden shows them.
	 */
	private static final int SECONDS_BEFORE_HIDING_CONTROLS = 10;

	/**
	 * Host PIN the user once typed correctly. While it equals the current meeting's PIN, onClick
	 * opens meeting control without asking again.
	 */
	private String mRememberedPass = "";

	private Handler mControlsHandler = new Handler();

	/**
	 * The hide runnable posted on mControlsHandler. It is kept so resetControlsHidingCallBack can
	 * cancel it before posting a new one, which keeps at most one hide pending.
	 */
	private Runnable mControls;
	private ViewGroup mControlsLayout;
	private ViewGroup mInfoLayout;
	private ViewGroup mTechInfoLayout;
	private View statusLayout;

	private ImageButton dialerButton;
	private ImageButton videoButton;
	private ImageButton selfviewButton;
	private ImageButton micromuteButton;
	private ImageButton speakerButton;
	private ImageButton hangUpButton;
	private ImageButton switchcameraButton;
	private ImageButton techButton;
	private ImageView techReturnButton;

	private Numpad numpad;
	/**
	 * Meeting matched by InvokeSearchMeetingsTask. While it stays null, the timer retries the
	 * lookup every two seconds and meetingControlText stays invisible.
	 */
	private MeetingModel mMeeting = null;

	private TextView meetingControlText;

	public static InCallActivity getInstance() {
		return instance;
	}

	/**
	 * Writes into the TextView with this id, and does nothing when the layout has no such view.
	 */
	private void setTextView(int id, String text) {
		TextView textview = (TextView) findViewById(id);
		if (textview != null) {
			textview.setText(text);
		}
	}

	/**
	 * Numeric variant of the setter. For example 12.5f is shown as "12.5", and an int 512 widened
	 * to float is shown as "512.0".
	 */
	private void setTextView(int id, float text) {
		TextView textview = (TextView) findViewById(id);
		if (textview != null) {
			textview.setText(String.valueOf(text));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("CCI", "InCallActivity Created");

		// Published before the login check, so an early finish still leaves instance set until
		// onDestroy clears it.
		instance = this;
		// Keeps the screen on and lets the activity appear above the lock screen, so a call can
		// show while the device is locked.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		setContentView(R.layout.activity_incall);
		// Registered before the login check, so the early-finish path below also relies on
		// onDestroy to unregister it.
		registerAppReceiver();
		myApp = (MyApplication) getApplicationContext();
		sdk = myApp.getSipSDK();
		// Every new in-call screen starts from the same defaults: mic open, self view on, speaker
		// and loudspeaker on, video on. refreshInCallActions later paints the buttons from these
		// flags.
		myApp.mAvControl.isMicMuted = false;
		myApp.mAvControl.isSelfViewEnabled = true;
		myApp.mAvControl.isSpeakerEnabled = true;
		sdk.setLoudspeakerStatus(true);
		myApp.mAvControl.isVideoEnabled = true;
		// Without a SIP login there is no session to show, so the activity closes before any UI is
		// built.
		if (!myApp.isSIPLogined()) {
			Log.i("CCI", "myApp is not sip logined ,destroy InCallActivity");
			this.finish();
			return;
		}
		boolean isSilentMode = false;

		// The silent-mode preference overrides the default mic state. If reading it throws, the
		// mic keeps the unmuted default set above.
		try {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);

			isSilentMode = prefs.getBoolean(
					getString(R.string.PREF_ADV_SILENTMODE), false);
			if (isSilentMode) {
				myApp.mAvControl.isMicMuted = true;
				sdk.muteMicrophone(true);
			} else {
				myApp.mAvControl.isMicMuted = false;
				sdk.muteMicrophone(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Check that the activity is using the layout version with
		// the fragment_container FrameLayout
		if (findViewById(R.id.fragmentContainer) != null) {
			// initUI must run first because it assigns callNumberText, which is used a few lines
			// below.
			initUI();
			Fragment callFragment = null;
			Session curSession = myApp.getCurrentSession();
			// Incoming calls hide both the info and menu bars, so only the fragment shows.
			// Outgoing calls keep the menu visible, so the hang-up button can be reached while
			// dialing.
			if (curSession.getCallDirection() == CallDirection.Incoming) {
				callFragment = new IncomingCallFragment();
				findViewById(R.id.info).setVisibility(View.GONE);
				findViewById(R.id.menu).setVisibility(View.GONE);
			} else {
				callFragment = new CallOutFragment();
				findViewById(R.id.info).setVisibility(View.GONE);
				findViewById(R.id.menu).setVisibility(View.VISIBLE);

			}
			String remoteDisplayName = curSession.getFarEndDisplayName();
			String remoteNumber = curSession.getFarEndNumber();
			String remoteInfo = remoteNumber;
			// Name and number are combined only when they differ ignoring case. For example, name
			// "Reception" and number "1001" give "Reception(1001)", while name "1001" gives just
			// "1001".
			if (!remoteDisplayName.equalsIgnoreCase(remoteNumber)) {
				remoteInfo = remoteDisplayName + "(" + remoteNumber + ")";
			}
			callNumberText.setText(remoteInfo);
			// The fragment gets the same extras that launched this activity.
			callFragment.setArguments(getIntent().getExtras());

			// Uses commitAllowingStateLoss so the transaction does not throw if state was already
			// saved. The fragment is also put on the back stack.
			getFragmentManager().beginTransaction()
					.add(R.id.fragmentContainer, callFragment)
					.addToBackStack(null).commitAllowingStateLoss();

			// First meeting lookup. If it fails or finds nothing, the timer handler repeats it.
			displayMeetingControl();
		}
	}

	/**
	 * Sends the far-end display name, the far-end number and the user's own address, in that
	 * order, to InvokeSearchMeetingsTask, which matches them against running meetings. Any
	 * exception, such as a missing session or user info, is printed and the lookup is skipped for
	 * now.
	 */
	private void displayMeetingControl() {
		String remoteDisplayName = null;
		String remoteNumber = null;
		String myAddress = null;
		try {
			remoteDisplayName = myApp.getCurrentSession()
					.getFarEndDisplayName();
			remoteNumber = myApp.getCurrentSession().getFarEndNumber();
			myAddress = myApp.mUserInfo.getUserAddress();

			new InvokeSearchMeetingsTask().execute(remoteDisplayName,
					remoteNumber, myAddress);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Receives the in-app actions registered in registerAppReceiver and runs on the main thread,
	 * so it can change views and fragments directly.
	 */
	class AppBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Login results only switch the status bar. "loginfailure" makes it visible;
			// "loginsuccess" hides it.
			if (action == "com.pelmenix.sipphone.loginsuccess") {
				setStatusBar(RegistrationStatus.connected);
			}
			if (action == "com.pelmenix.sipphone.loginfailure") {
				setStatusBar(RegistrationStatus.disconnected);
			}

			if (action == "com.pelmenix.sipphone.incalldisplaycontrol") {

				displayVideoCallControlsIfHidden();

			}

			try {
				if (action == "com.pelmenix.sipphone.closeincall") {
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Asks the current VideoCallFragment, if one is showing, to update its video while
			// holding the fragment's lock. It then re-checks the session type so the video-only
			// buttons match it.
			if (action == "com.pelmenix.sipphone.updatevideo") {

				VideoCallFragment videoFragment = (VideoCallFragment) getVideoCallFragment();
				if (videoFragment != null) {
					synchronized (videoFragment) {
						videoFragment.updateVideo();
					}
				}
				enableVideoButton();
			}
			if (action == "com.pelmenix.sipphone.openvideo") {
				VideoCallFragment videoFragment = (VideoCallFragment) getVideoCallFragment();
				if (videoFragment != null) {
					synchronized (videoFragment) {
						videoFragment.openVideo();
					}
				}
			}
			// Switches to the video layout: the screen is locked to landscape, and one
			// VideoCallFragment is created on first use and reused after that. The fragment
			// replaces the call fragment, the call timer starts, and all action buttons and both
			// bars become visible.
			if (action == "com.pelmenix.sipphone.showincall") {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				try {
					if (videoCallFragment == null) {
						videoCallFragment = new VideoCallFragment();
						Log.i("CCI", "VideoCallFragment Created");

					}
					getFragmentManager()
							.beginTransaction()
							.replace(R.id.fragmentContainer,
									videoCallFragment).addToBackStack(null)
							.commitAllowingStateLoss();
					startTimerTask();
					enableAndRefreshInCallActions();
					findViewById(R.id.info).setVisibility(View.VISIBLE);
					findViewById(R.id.menu).setVisibility(View.VISIBLE);
					// Runs after enableAndRefreshInCallActions, so on a non-video session the
					// video, self-view and switch-camera buttons are hidden again.
					enableVideoButton();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Subscribes to the seven actions that AppBroadcastReceiver handles. The receiver is
	 * unregistered in onDestroy.
	 */
	private void registerAppReceiver() {
		appReceiver = new AppBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.pelmenix.sipphone.closeincall");
		filter.addAction("com.pelmenix.sipphone.showincall");
		filter.addAction("com.pelmenix.sipphone.incalldisplaycontrol");
		filter.addAction("com.pelmenix.sipphone.updatevideo");
		filter.addAction("com.pelmenix.sipphone.openvideo");
		filter.addAction("com.pelmenix.sipphone.loginfailure");
		filter.addAction("com.pelmenix.sipphone.loginsuccess");
		registerReceiver(appReceiver, filter);
	}

	/**
	 * Created by the first "showincall" broadcast and kept so later broadcasts reuse the same
	 * instance.
	 */
	private VideoCallFragment videoCallFragment = null;

	/**
	 * One Timer for the whole activity. Both hangUp and onDestroy cancel it.
	 */
	final Timer mTimer = new Timer();
	/**
	 * Counts timer ticks since the video screen appeared. It is incremented after each display, so
	 * the first tick shows zero.
	 */
	private int elapsedSeconds = 0;

	/**
	 * Schedules a tick every 1000 ms, starting at once. The timer thread only posts message 1 to
	 * handler, so all view updates happen on the thread that created handler, the one that built
	 * the activity.
	 */
	public void startTimerTask() {
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		// 立即启动任务，每1s执行一次
		mTimer.schedule(task, 0, 1000);
	}

	Handler handler = new MyHandler();

	/**
	 * Does the per-second work for message 1. Any other message id is ignored.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int msgId = msg.what;
			switch (msgId) {
			case 1:
				if (timerText != null) {
					// Elapsed seconds are formatted as a time of day in GMT, so the local offset
					// adds no hours. For example, 75 ticks give 75000 ms, which a pattern such as
					// HH:mm:ss would show as 00:01:15.
					long ms = elapsedSeconds * 1000;
					SimpleDateFormat formatter = new SimpleDateFormat(
							getString(R.string.str_countdowntimer_format),
							Locale.getDefault());
					formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
					String hms = formatter.format(ms);
					timerText.setText(hms);

				}
				elapsedSeconds++;

				// A zero timestamp means no baseline yet, so the first tick only records the
				// current time. After that the call hangs up once more than the configured seconds
				// × 1000 have passed since media was last seen. For example, a setting of 30 gives
				// a 30000 ms limit.
				if (myApp.mLastPacketTimeMillis > 0) {
					long currTime = System.currentTimeMillis();
					if (currTime - myApp.mLastPacketTimeMillis > getResources()
							.getInteger(R.integer.TIME_NOVIDEODATA_DISCONNECTED) * 1000) {
						hangUp();
						Log.i("CCI", "没有收到视频数据时间超过设定值，断开通话 ");
					}
				} else {
					myApp.mLastPacketTimeMillis = System.currentTimeMillis();
				}

				// Runs after the timeout check, so media seen on this tick only counts toward the
				// next one.
				checkReceiveData();
				// On even counts, which is every two seconds, the lookup is retried while no
				// meeting has been matched.
				if (elapsedSeconds % 2 == 0) {
					if (mMeeting == null) {
						displayMeetingControl();
					}
				}
				// 必须是2的倍数时刷新
				try {
					// Statistics are queried only while the technical panel is visible. Errors,
					// including a null panel, are printed and the tick goes on.
					if (elapsedSeconds % 2 == 0) {
						if (mTechInfoLayout.getVisibility() == View.VISIBLE) {
							refreshTechInfo();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}

	private TextView timerText = null;
	private TextView callNumberText = null;

	/**
	 * Binds every view and click handler. All call action buttons start hidden and disabled except
	 * hang-up; enableAndRefreshInCallActions reveals them later. The two slide animations are
	 * loaded once and shared by the controls and the numpad.
	 */
	private void initUI() {

		meetingControlText = (TextView) findViewById(R.id.switchMeetingControlText);
		meetingControlText.setOnClickListener(this);

		statusLayout = findViewById(R.id.status_layout);
		statusLayout.setOnClickListener(this);

		mControlsLayout = (ViewGroup) findViewById(R.id.menu);
		mInfoLayout = (ViewGroup) findViewById(R.id.info);

		mTechInfoLayout = (ViewGroup) findViewById(R.id.techinfoLayout);
		mTechInfoLayout.setOnClickListener(this);

		techReturnButton = (ImageView) findViewById(R.id.techinfo_returnButton);
		techReturnButton.setOnClickListener(this);
		// 视频本地预览
		selfviewButton = (ImageButton) findViewById(R.id.selfview);
		selfviewButton.setOnClickListener(this);
		selfviewButton.setEnabled(false);
		selfviewButton.setVisibility(View.INVISIBLE);
		// 技术参数
		techButton = (ImageButton) findViewById(R.id.techinfo);
		techButton.setOnClickListener(this);
		techButton.setEnabled(false);
		techButton.setVisibility(View.INVISIBLE);
		// 视频开关
		videoButton = (ImageButton) findViewById(R.id.video);
		videoButton.setOnClickListener(this);
		videoButton.setEnabled(false);
		videoButton.setVisibility(View.INVISIBLE);
		// 切换摄像头
		switchcameraButton = (ImageButton) findViewById(R.id.switchcamera);
		switchcameraButton.setOnClickListener(this);
		switchcameraButton.setEnabled(false);
		switchcameraButton.setVisibility(View.INVISIBLE);
		// 麦克风
		micromuteButton = (ImageButton) findViewById(R.id.micro);
		micromuteButton.setOnClickListener(this);
		micromuteButton.setEnabled(false);
		micromuteButton.setVisibility(View.INVISIBLE);
		// speaker
		speakerButton = (ImageButton) findViewById(R.id.speaker);
		speakerButton.setOnClickListener(this);
		speakerButton.setEnabled(false);
		speakerButton.setVisibility(View.INVISIBLE);
		// 挂断
		hangUpButton = (ImageButton) findViewById(R.id.hangUp);
		hangUpButton.setOnClickListener(this);
		// 数字键盘
		dialerButton = (ImageButton) findViewById(R.id.dialer);
		dialerButton.setOnClickListener(this);
		dialerButton.setEnabled(false);
		dialerButton.setVisibility(View.INVISIBLE);
		numpad = (Numpad) findViewById(R.id.numpad);
		numpad.setOnClickListener(this);
		// 计时
		timerText = (TextView) findViewById(R.id.timerText);
		callNumberText = (TextView) findViewById(R.id.addressText);

		slideInBottomToTop = AnimationUtils.loadAnimation(this,
				R.anim.slide_in_bottom_to_top);
		slideOutTopToBottom = AnimationUtils.loadAnimation(this,
				R.anim.slide_out_top_to_bottom);

	}

	/**
	 * Paints each toggle button from its mAvControl flag. Each button is in its own try block, so
	 * a failure on one does not stop the rest.
	 */
	private void refreshInCallActions() {

		try {
			if (myApp.mAvControl.isSelfViewEnabled) {
				selfviewButton.setBackgroundResource(R.drawable.selfview_on);
			} else {
				selfviewButton.setBackgroundResource(R.drawable.selfview_off);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			if (myApp.mAvControl.isVideoEnabled) {
				videoButton.setBackgroundResource(R.drawable.video_on);
			} else {
				videoButton.setBackgroundResource(R.drawable.video_off);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			if (myApp.mAvControl.isSpeakerEnabled) {
				speakerButton.setBackgroundResource(R.drawable.speaker_on);
			} else {
				speakerButton.setBackgroundResource(R.drawable.speaker_off);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		try {
			if (myApp.mAvControl.isMicMuted) {
				micromuteButton.setBackgroundResource(R.drawable.micro_off);
			} else {
				micromuteButton.setBackgroundResource(R.drawable.micro_on);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Makes every action button visible and clickable, then paints them from the current flags.
	 * Any exception is printed and leaves the remaining buttons as they were.
	 */
	void enableAndRefreshInCallActions() {
		try {
			techButton.setVisibility(View.VISIBLE);
			techButton.setEnabled(true);
			selfviewButton.setVisibility(View.VISIBLE);
			selfviewButton.setEnabled(true);
			videoButton.setVisibility(View.VISIBLE);
			videoButton.setEnabled(true);
			micromuteButton.setVisibility(View.VISIBLE);
			micromuteButton.setEnabled(true);
			speakerButton.setVisibility(View.VISIBLE);
			speakerButton.setEnabled(true);
			dialerButton.setVisibility(View.VISIBLE);
			dialerButton.setEnabled(true);
			switchcameraButton.setVisibility(View.VISIBLE);
			switchcameraButton.setEnabled(true);
			refreshInCallActions();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.switchMeetingControlText) {
			if (mMeeting != null) {
				// A password is needed only when the user did not create the meeting and has not
				// yet entered the correct host PIN. Otherwise meeting control opens directly.
				if (!Utils.isSameAddress(mMeeting.getCreateUserAddress(),
						MyApplication.getInstance().mUserInfo
								.getUserAddress())
						&& !mRememberedPass.equals(mMeeting.getHostPIN())) {
					// 不是会议创建者，还没记住密码
					showMeetingPasswordDialog(mMeeting);
				} else {
					showMeetingControlActivity(mMeeting);
				}
			}

		} else if (id == R.id.techinfo_returnButton) {
			mTechInfoLayout.setVisibility(View.GONE);
			mControlsLayout.setVisibility(View.VISIBLE);
			mInfoLayout.setVisibility(View.VISIBLE);
		} else if (id == R.id.status_layout) {
			statusLayout.setVisibility(View.GONE);
		} else if (id == R.id.selfview) {
			toggleSelfView();
		} else if (id == R.id.techinfo) {
			// The technical panel is toggled first. The next two lines read its new state, so the
			// control and info bars are hidden exactly while the panel shows; swapping this order
			// would invert them.
			mTechInfoLayout
					.setVisibility(mTechInfoLayout.getVisibility() == View.VISIBLE ? View.GONE
							: View.VISIBLE);
			mControlsLayout
					.setVisibility(mTechInfoLayout.getVisibility() == View.VISIBLE ? View.INVISIBLE
							: View.VISIBLE);
			mInfoLayout
					.setVisibility(mTechInfoLayout.getVisibility() == View.VISIBLE ? View.INVISIBLE
							: View.VISIBLE);
		} else if (id == R.id.video) {
			toggleVideo();
		} else if (id == R.id.micro) {
			toggleMicro();
		} else if (id == R.id.speaker) {
			toggleSpeaker();
		} else if (id == R.id.hangUp) {
			this.hangUp();
		} else if (id == R.id.dialer) {
			hideOrDisplayNumpad();
		} else if (id == R.id.numpad) {
			hideOrDisplayNumpad();
		} else if (id == R.id.switchcamera) {
			switchCamera();
		}
	}

	/**
	 * Only acts while video is enabled in mAvControl, and prints any sdk failure.
	 */
	private void switchCamera() {
		if (myApp.mAvControl.isVideoEnabled) {
			try {
				sdk.switchCamera();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Finishes any running MeetingControlActivity before starting a new one, so only one stays
	 * open. The extra comes from the mMeeting field, not from the argument, and is left out when
	 * mMeeting is null.
	 */
	private void showMeetingControlActivity(MeetingModel meeting) {

		try {
			MeetingControlActivity mc = MeetingControlActivity.getInstance();
			if (mc != null) {
				mc.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Intent intent = new Intent(this, MeetingControlActivity.class);
		if (mMeeting != null) {
			intent.putExtra(getString(R.string.KEY_MEETING), mMeeting);
		}

		startActivity(intent);
	}

	/**
	 * Shows a password dialog with no title. OK compares the typed text exactly with the host PIN:
	 * a match stores the PIN, closes the dialog and opens meeting control; a mismatch shakes the
	 * field and keeps the dialog open. Cancel only closes it.
	 */
	private void showMeetingPasswordDialog(final MeetingModel meeting) {

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.layout_password);

		final EditText passEdit = (EditText) dialog
				.findViewById(R.id.passEdit);
		Button positive = (Button) dialog.findViewById(R.id.okButton);
		Button negative = (Button) dialog.findViewById(R.id.cancelButton);

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (meeting.getHostPIN().equals(passEdit.getText().toString())) {
					// 输入的密码与会议密码相同
					dialog.dismiss();
					mRememberedPass = meeting.getHostPIN();
					showMeetingControlActivity(meeting);
				} else {
					// 密码输错了
					shakeAnimAt(passEdit);
				}
			}
		};
		positive.setOnClickListener(clickListener);
		clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		};
		negative.setOnClickListener(clickListener);

		dialog.show();
	}

	/**
	 * Plays the shake animation from resources on the password field as feedback for a wrong PIN.
	 */
	private void shakeAnimAt(EditText passEdit) {

		Animation shake = AnimationUtils.loadAnimation(this, R.anim.shakeanim);
		passEdit.startAnimation(shake);

	}

	/**
	 * Flips the self-view flag. The fragment's local view is flipped from the fragment's own
	 * current visibility, not from the flag. The button is then repainted from the flag.
	 */
	private void toggleSelfView() {
		myApp.mAvControl.isSelfViewEnabled = !myApp.mAvControl.isSelfViewEnabled;
		VideoCallFragment videofragment = (VideoCallFragment) getVideoCallFragment();
		if (videofragment != null) {
			videofragment
					.setLocalViewVisible(!videofragment.getLocalViewVisible());
		}
		try {
			if (myApp.mAvControl.isSelfViewEnabled) {
				selfviewButton.setBackgroundResource(R.drawable.selfview_on);
			} else {
				selfviewButton.setBackgroundResource(R.drawable.selfview_off);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * If the controls are hidden, slides them in, makes them visible when the animation starts
	 * (unless the technical panel is open), and schedules a hide after
	 * SECONDS_BEFORE_HIDING_CONTROLS. If they are already visible, a hide is posted with zero
	 * delay, so a second request hides them right away. Does nothing before initUI.
	 */
	public void displayVideoCallControlsIfHidden() {
		if (mControlsLayout != null) {
			Log.i("CCI", "InCallActivity.displayVideoCallControlsIfHidden");
			if (mControlsLayout.getVisibility() != View.VISIBLE) {
				Animation anim = slideInBottomToTop;
				anim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						if (mTechInfoLayout.getVisibility() != View.VISIBLE) {
							mControlsLayout.setVisibility(View.VISIBLE);
							mInfoLayout.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// The animation object is shared with the numpad, so the listener removes
						// itself to avoid firing again on a later use.
						animation.setAnimationListener(null);
					}
				});
				mControlsLayout.startAnimation(anim);
				resetControlsHidingCallBack(SECONDS_BEFORE_HIDING_CONTROLS);
			} else {
				resetControlsHidingCallBack(0);
			}
		}
	}

	/**
	 * Cancels any pending hide, then posts a new one after secondtoHide × 1000 ms; for example, 10
	 * gives 10000 ms. When the slide-out ends, the control and info bars become GONE and the
	 * numpad INVISIBLE.
	 */
	public void resetControlsHidingCallBack(int secondtoHide) {
		if (mControlsHandler != null && mControls != null) {
			mControlsHandler.removeCallbacks(mControls);
		}
		mControls = null;

		if (mControlsHandler != null) {
			Log.i("CCI", "InCallActivity.resetControlsHidingCallBack");
			mControlsHandler.postDelayed(mControls = new Runnable() {
				@Override
				public void run() {
					Animation anim = slideOutTopToBottom;
					anim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							mControlsLayout.setVisibility(View.GONE);
							mInfoLayout.setVisibility(View.GONE);
							numpad.setVisibility(View.INVISIBLE);
							animation.setAnimationListener(null);
						}
					});
					mControlsLayout.startAnimation(anim);
				}
			}, secondtoHide * 1000);
		}
	}

	/**
	 * Slides the numpad out only when it is visible, and makes it INVISIBLE when the animation
	 * ends.
	 */
	private void hideNumpad() {

		if (numpad != null && numpad.getVisibility() == View.VISIBLE) {
			Animation anim = slideOutTopToBottom;
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					numpad.setVisibility(View.INVISIBLE);
					animation.setAnimationListener(null);
				}
			});
			numpad.startAnimation(anim);

		}

	}

	/**
	 * Flips the video flag. The new state is sent to the sdk for the current session only while
	 * logged in, but the button is repainted either way.
	 */
	private void toggleVideo() {
		myApp.mAvControl.isVideoEnabled = !myApp.mAvControl.isVideoEnabled;
		// 发送本地视频给远端
		if (myApp.isSIPLogined()) {
			String sessionid = myApp.getCurSessionId();
			sdk.sendVideo(sessionid, myApp.mAvControl.isVideoEnabled);
		}
		try {
			if (myApp.mAvControl.isVideoEnabled) {
				videoButton.setBackgroundResource(R.drawable.video_on);
			} else {
				videoButton.setBackgroundResource(R.drawable.video_off);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Flips the mute flag and passes it straight to the sdk before repainting the button.
	 */
	private void toggleMicro() {
		myApp.mAvControl.isMicMuted = !myApp.mAvControl.isMicMuted;
		sdk.muteMicrophone(myApp.mAvControl.isMicMuted);
		try {
			if (myApp.mAvControl.isMicMuted) {
				micromuteButton.setBackgroundResource(R.drawable.micro_off);
			} else {
				micromuteButton.setBackgroundResource(R.drawable.micro_on);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The sdk speaker is muted when the flag is off. Turning the speaker on also forces the
	 * loudspeaker on, but turning it off leaves the loudspeaker setting unchanged.
	 */
	private void toggleSpeaker() {
		myApp.mAvControl.isSpeakerEnabled = !myApp.mAvControl.isSpeakerEnabled;
		sdk.muteSpeaker(!myApp.mAvControl.isSpeakerEnabled);

		// 扬声器打开时，同时打开手机外放
		if (myApp.mAvControl.isSpeakerEnabled) {
			sdk.setLoudspeakerStatus(true);
		}
		try {
			if (myApp.mAvControl.isSpeakerEnabled) {
				speakerButton.setBackgroundResource(R.drawable.speaker_on);
			} else {
				speakerButton.setBackgroundResource(R.drawable.speaker_off);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the video, self-view and switch-camera buttons only for a video session, and hides
	 * them otherwise. Their enabled state is not changed.
	 */
	private void enableVideoButton() {
		boolean isVideo = sdk.getCurSessionType() == CCISipEnumDefine.ENUM_SESSIONTYPE_VIDEO;
		videoButton.setVisibility(isVideo ? View.VISIBLE : View.INVISIBLE);
		selfviewButton.setVisibility(isVideo ? View.VISIBLE : View.INVISIBLE);
		switchcameraButton
				.setVisibility(isVideo ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Ends the call in order: stop the playing media player, disable hang-up so it cannot be
	 * pressed twice, stop the timer, write a call log entry, then end the sdk session and reset
	 * the local session. The activity itself is not finished here.
	 */
	private void hangUp() {

		if (myApp.mMplayer != null && myApp.mMplayer.isPlaying()) {
			myApp.mMplayer.stop();
			myApp.mMplayer.release();
			myApp.mMplayer = null;
		}

		hangUpButton.setEnabled(false);
		mTimer.cancel();
		Session currentSession = myApp.getCurrentSession();
		String sessionID = myApp.getCurSessionId();

		String remoteDisplayName = currentSession.getFarEndDisplayName();
		String remoteNumber = currentSession.getFarEndNumber();
		SipAddress sipAddrFrom = null;
		SipAddress sipAddrTo = null;
		// The far end is the sender for incoming calls and the receiver for outgoing ones; the
		// local number takes the other side.
		if (currentSession.getCallDirection() == CallDirection.Incoming) {
			sipAddrFrom = new SipAddress(remoteDisplayName, remoteNumber);
			sipAddrTo = new SipAddress(currentSession.getLocalNumber());
		} else {
			sipAddrTo = new SipAddress(remoteDisplayName, remoteNumber);
			sipAddrFrom = new SipAddress(currentSession.getLocalNumber());
		}
		try {
			long tsLong = System.currentTimeMillis();
			currentSession.setEndTime(tsLong);
			// A call that never got a begin time is logged as starting now. Log failures are
			// printed and do not stop the hang-up.
			CallLog callLog = new CallLog(sipAddrFrom, sipAddrTo,
					CallStatus.Success, currentSession.getCallDirection(),
					currentSession.getBeginTime() > 0 ? currentSession.getBeginTime() : tsLong,
					currentSession.getCallDuration());
			CallLogManager.addCallLog(this, callLog);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			// A call still ringing in is rejected with code 486. A connected or outgoing call is
			// hung up, and a nonzero result falls back to forceCloseAll. In any other state
			// everything is force-closed.
			if (myApp.isRecevingCallStatus()) {
				sdk.rejectCall(sessionID, 486);

				Log.i("CCI", "SDK rejectCall");
			} else if (myApp.isInCallStatus() || myApp.isCallingStatus()) {
				int ret = sdk.hangUp(sessionID);
				if (ret == 0) {
					Log.i("CCI", "SDK Hangup Success");
				} else {
					sdk.forceCloseAll();
					Log.i("CCI", "SDK Hangup failed，forceCloseAll");
				}
			} else {
				sdk.forceCloseAll();
				Log.i("CCI", "SDK forceCloseAll");
			}
			currentSession.reset();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Toggles the numpad: hides it when visible, otherwise slides it in and makes it VISIBLE only
	 * when the animation ends.
	 */
	private void hideOrDisplayNumpad() {

		if (numpad != null) {
			if (numpad.getVisibility() == View.VISIBLE) {
				this.hideNumpad();
			} else {
				Animation anim = slideInBottomToTop;
				anim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						numpad.setVisibility(View.VISIBLE);
						animation.setAnimationListener(null);
					}
				});
				numpad.startAnimation(anim);
			}
		}

	}

	/**
	 * Returning to a screen that shows video brings the controls back and restarts their hide
	 * countdown.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			if (getVideoCallFragment() != null) {
				displayVideoCallControlsIfHidden();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	/**
	 * Teardown: clears instance, stops the timer, unregisters the receiver and resets the
	 * orientation to portrait. After super, it resets the session and force-closes the sdk, so
	 * leaving this screen always ends the call.
	 */
	@Override
	protected void onDestroy() {

		instance = null;
		mTimer.cancel();
		try {
			synchronized (appReceiver) {
				if (appReceiver != null) {
					unregisterReceiver(appReceiver);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onDestroy();
		Session currentSession = myApp.getCurrentSession();
		currentSession.reset();
		sdk.forceCloseAll();
		Log.i("CCI", "InCall Activity Destory");
	}

	/**
	 * Back is always consumed. It hangs up during video or an outgoing call, and does nothing
	 * while an incoming call is ringing.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (getVideoCallFragment() != null) {
				// 视频会议
				this.hangUp();
			} else if (getIncomingCallFragment() == null
					&& getCallOutFragment() != null) {
				this.hangUp();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns the fragment in fragmentContainer only when it is a VideoCallFragment; otherwise, or
	 * on error, returns null. The two getters below work the same way for their types.
	 */
	public Fragment getVideoCallFragment() {
		try {
			Fragment fragment = getFragmentManager().findFragmentById(
					R.id.fragmentContainer);
			if (fragment instanceof VideoCallFragment) {
				return fragment;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public Fragment getIncomingCallFragment() {
		try {
			Fragment fragment = getFragmentManager().findFragmentById(
					R.id.fragmentContainer);
			if (fragment instanceof IncomingCallFragment) {
				return fragment;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public Fragment getCallOutFragment() {
		try {
			Fragment fragment = getFragmentManager().findFragmentById(
					R.id.fragmentContainer);
			if (fragment instanceof CallOutFragment) {
				return fragment;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * The bar shows for disconnected and error, and is hidden for inprogress and connected.
	 */
	public void setStatusBar(RegistrationStatus status) {
		switch (status) {
		case inprogress:
			statusLayout.setVisibility(View.GONE);
			break;
		case connected:
			statusLayout.setVisibility(View.GONE);
			break;
		case disconnected:
			statusLayout.setVisibility(View.VISIBLE);
			break;
		case error:
			statusLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Copies video, audio and data-stream statistics from the sdk into the technical panel. Bit
	 * rates are divided by 1000 before display; for example, 512000 appears as "512.0" through the
	 * float setter. Each stream is read with a separate getMediaInfo call.
	 */
	private void refreshTechInfo() {
		// 视频
		VideoStreamInfo videoStreamInfo = sdk.getMediaInfo()
				.getVideoStreamInfo();
		this.setTextView(R.id.video_receive_codec,
				videoStreamInfo.getDecodeName());
		this.setTextView(R.id.video_send_codec,
				videoStreamInfo.getEncodeName());
		this.setTextView(R.id.video_receive_resolution,
				videoStreamInfo.getDecoderSize());
		this.setTextView(R.id.video_send_resolution,
				videoStreamInfo.getEncoderSize());

		this.setTextView(R.id.video_receive_frame,
				videoStreamInfo.getRecvFrameRate());
		this.setTextView(R.id.video_send_frame,
				videoStreamInfo.getSendFrameRate());

		this.setTextView(R.id.video_receive_bandwidth,
				videoStreamInfo.getVideoRecvBitRate() / 1000);
		this.setTextView(R.id.video_send_bandwidth,
				videoStreamInfo.getVideoSendBitRate() / 1000);

		this.setTextView(R.id.video_receive_lostrate,
				videoStreamInfo.getVideoRecvLossFraction());
		this.setTextView(R.id.video_send_lostrate,
				videoStreamInfo.getVideoSendLossFraction());

		this.setTextView(R.id.video_receive_jitter,
				videoStreamInfo.getVideoRecvJitter());
		this.setTextView(R.id.video_send_jitter,
				videoStreamInfo.getVideoSendJitter());

		this.setTextView(R.id.video_receive_delay,
				videoStreamInfo.getVideoRecvDelay());
		this.setTextView(R.id.video_send_delay,
				videoStreamInfo.getVideoSendDelay());

		// 音频
		AudioStreamInfo audioStreamInfo = sdk.getMediaInfo()
				.getAudioStreamInfo();
		this.setTextView(R.id.audio_receive_codec,
				audioStreamInfo.getDecodeProtocol());
		this.setTextView(R.id.audio_send_codec,
				audioStreamInfo.getEncodeProtocol());
		this.setTextView(R.id.audio_receive_bandwidth,
				audioStreamInfo.getRecvBitRate() / 1000);
		this.setTextView(R.id.audio_send_bandwidth,
				audioStreamInfo.getSendBitRate() / 1000);
		this.setTextView(R.id.audio_receive_lostrate,
				audioStreamInfo.getfRecvLossFraction());
		this.setTextView(R.id.audio_send_lostrate,
				audioStreamInfo.getfSendLossFraction());
		this.setTextView(R.id.audio_receive_jitter,
				audioStreamInfo.getfRecvJitter());
		this.setTextView(R.id.audio_send_jitter,
				audioStreamInfo.getfSendJitter());
		this.setTextView(R.id.audio_receive_delay,
				audioStreamInfo.getfRecvDelay());
		this.setTextView(R.id.audio_send_delay, audioStreamInfo.getfSendDelay());

		// BFCP
		VideoStreamInfo bfcpStream = sdk.getMediaInfo().getDataStreamInfo();
		this.setTextView(R.id.bfcp_receive_codec, bfcpStream.getDecodeName());
		this.setTextView(R.id.bfcp_send_codec, bfcpStream.getEncodeName());
		this.setTextView(R.id.bfcp_receive_resolution,
				bfcpStream.getDecoderSize());
		this.setTextView(R.id.bfcp_send_resolution, bfcpStream.getEncoderSize());

		this.setTextView(R.id.bfcp_receive_frame, bfcpStream.getRecvFrameRate());
		this.setTextView(R.id.bfcp_send_frame, bfcpStream.getSendFrameRate());

		this.setTextView(R.id.bfcp_receive_bandwidth,
				bfcpStream.getVideoRecvBitRate() / 1000);
		this.setTextView(R.id.bfcp_send_bandwidth,
				bfcpStream.getVideoSendBitRate() / 1000);

		this.setTextView(R.id.bfcp_receive_lostrate,
				bfcpStream.getVideoRecvLossFraction());
		this.setTextView(R.id.bfcp_send_lostrate,
				bfcpStream.getVideoSendLossFraction());

		this.setTextView(R.id.bfcp_receive_jitter,
				bfcpStream.getVideoRecvJitter());
		this.setTextView(R.id.bfcp_send_jitter, bfcpStream.getVideoSendJitter());

		this.setTextView(R.id.bfcp_receive_delay,
				bfcpStream.getVideoRecvDelay());
		this.setTextView(R.id.bfcp_send_delay, bfcpStream.getVideoSendDelay());

	}

	/**
	 * Any positive receive bit rate, audio or video, refreshes the shared last-packet time that
	 * the timer's timeout check reads. Exceptions are ignored, so a failing query lets the timeout
	 * keep running.
	 */
	private void checkReceiveData() {
		// 判断是否有音视频数据接收的码流
		if (sdk != null) {
			try {
				VideoStreamInfo videoStreamInfo = sdk.getMediaInfo()
						.getVideoStreamInfo();
				AudioStreamInfo audioStreamInfo = sdk.getMediaInfo()
						.getAudioStreamInfo();
				if (audioStreamInfo.getRecvBitRate() > 0
						|| videoStreamInfo.getVideoRecvBitRate() > 0) {
					myApp.mLastPacketTimeMillis = System.currentTimeMillis();
				}
			} catch (Exception e1) {
			}

		}
	}

	/**
	 * Fetches the running meetings off the main thread, then picks the one this call belongs to.
	 * The three parameters arrive in the order displayMeetingControl sends them.
	 */
	private class InvokeSearchMeetingsTask extends
			AsyncTask<String, Void, ArrayList<MeetingModel>> {

		private String mMeetingNumber;
		private String mMeetingAddress;
		private String mParticipantAddr;

		@Override
		protected ArrayList<MeetingModel> doInBackground(String... params) {

			ArrayList<MeetingModel> arrGoingMeetings = null;

			// The server is queried only when EMeetingAPIHelper holds a non-empty session id.
			// Otherwise a not-logged-in message is stored and null is returned, which leaves
			// mMeeting null.
			if (!EMeetingAPIHelper.getJSessionID().equals("")) {
				// params[0] is the far-end display name, but it is stored in mMeetingNumber;
				// params[1] is the far-end number, stored in mMeetingAddress.
				mMeetingNumber = params[0];
				mMeetingAddress = params[1];
				mParticipantAddr = params[2];
				try {
					arrGoingMeetings = EMeetingAPIHelper.getGoingMeeting();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.i("CCI", "从服务器刷新了进行中的会议列表");
			} else {
				EMeetingAPIHelper
						.setResponseMsg(getString(R.string.err_not_login));
			}
			return arrGoingMeetings;

		}

		@Override
		protected void onPostExecute(ArrayList<MeetingModel> meetings) {
			// Cleared on every result, so a meeting that has ended disappears on the next lookup.
			mMeeting = null;
			if (meetings != null) {
				outer: for (MeetingModel m : meetings) {
					String vmrAddr = m.getVMRModel().getVMRAddress();
					String vmrNumber = m.getVMRModel().getVMRNumber();
					String vmrAlias = m.getVMRModel().getVMRAlias();
					// An empty alias falls back to the VMR number. For example, with alias empty
					// and number "8001", a far-end number "8001@host" matches through startsWith.
					if (vmrAlias == null || vmrAlias.equals(""))
						vmrAlias = vmrNumber;

					// A meeting matches when its VMR address or number equals the far-end name or
					// number, ignoring case, or when the far-end number starts with the alias. It
					// is kept only if the user's own address is among its participants; the
					// labeled break keeps the first such meeting.
					if (vmrAddr.equalsIgnoreCase(mMeetingNumber)
							|| vmrNumber.equalsIgnoreCase(mMeetingNumber)
							|| vmrAddr.equalsIgnoreCase(mMeetingAddress)
							|| vmrNumber.equalsIgnoreCase(mMeetingAddress)
							|| mMeetingAddress.startsWith(vmrAlias)) {
						for (ContactModel c : m.getParticipantList()) {
							if (Utils.isSameAddress(c.getAddress(),
									mParticipantAddr)) {
								mMeeting = m;
								break outer;
							}
						}
					}
				}
			}
			// 更新
			meetingControlText
					.setVisibility(mMeeting == null ? View.INVISIBLE
							: View.VISIBLE);

		}
	}

}
