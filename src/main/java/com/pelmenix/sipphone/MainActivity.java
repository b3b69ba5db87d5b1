/*
 * Hosts the app's main screen: a bottom tab bar whose clicks swap meeting, contact, dial and
 * settings fragments into one content container, plus a status strip that lets the user retry SIP
 * registration. onCreate sends the user to LoginActivity when the application reports no SIP
 * login. Otherwise it forwards any call URI from the launch intent as a call broadcast, and
 * onNewIntent does the same for later intents. A receiver registered in onCreate and removed in
 * onDestroy lets other components toggle the status strip, clear the dial address, switch to the
 * dial tab or close this screen. Contact sub-activities are started for a result so the personal
 * contact list can be refreshed, and a second back press within two seconds logs out and ends the
 * process.
 */
package com.pelmenix.sipphone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmenix.sipphone.contact.ContactDetailActivity;
import com.pelmenix.sipphone.contact.ContactModel;
import com.pelmenix.sipphone.update.UpdateManager;
import com.pelmenix.sipphone.util.Session;
import com.pelmenix.sipphone.util.Utils;
import com.pelmenix.sipsdk.CCISipSdk;

/**
 * Acts as the single click listener for every tab and for the status strip, dispatching on the
 * clicked view's id.
 */
public class MainActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Request codes for startActivityForResult; onActivityResult refreshes the personal contact
	 * list for any of these three when the result is RESULT_OK.
	 */
	private static int ENUM_ADDCONTACT = 1;
	
	private static int ENUM_EDITCONTACT= 2;
	
	private static int ENUM_CONTACTDETAIL = 3;
	
	
	/**
	 * Created and registered near the end of onCreate; the null check in onDestroy covers the
	 * early finish path where onCreate returns before registering it.
	 */
	AppBroadcastReceiver appReceiver;
	
	private ImageView configImage;
	
	private View configLayout;

	private View contactLayout;
	
	private ImageView contactImage;

	private TextView configText;

	private TextView contactText;
	
	private ImageView historyImage;

	private View historyLayout;
	
	private ImageView meetingImage;
	
	private View meetingLayout;
	
	private TextView historyText;

	private TextView meetingText;
	
	private ImageView dialImage;

	private View dialLayout;

	private TextView dialText;
	
	Context mContext;
	
	private View statusLayout;
	
	MyApplication myApp;
	CCISipSdk sdk;
	final int MENU_QUIT = 0;
	/**
	 * Tag of the fragment now shown in the content container. The load methods skip the
	 * transaction when the requested tag already matches, so tapping the active tab again does not
	 * push a duplicate back-stack entry; starting empty means the first load always commits.
	 */
	String mSelectedTag = "";
	
	/**
	 * Fragments are created lazily on first use and then kept, so switching back to a tab reuses
	 * the same instance.
	 */
	ContactFragment contactFragment= null;
	DialFragment dialFragment = null;
	SettingsFragment settingsFragment= null;
	MeetingsFragment meetingsFragment = null;
	View contentView = null;
	
	@Override
	protected void onDestroy() {
		if (appReceiver != null) {
			unregisterReceiver(appReceiver);
		}
		super.onDestroy();
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When a launcher MAIN intent creates a second instance on top of an existing task, this
		// instance finishes at once instead of building another main screen.
		if (!isTaskRoot()) {
			Intent intent = getIntent();
			String intentAction = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
				Log.w("CCI", "这是安卓的BUG：呼叫起来了两次界面"
						+ "Main Activity is not the root.  Finishing Main Activity instead of launching.");
				finish();
				return;
			}
		}
		
		Utils.showTransparentStatusbar(this);
		
		setContentView(R.layout.activity_main);

		int id=this.getTaskId();
		Log.i("i","MainActivity任务id是--" + id);
		
		// The cast throws ClassCastException unless the application object is a MyApplication.
		myApp = (MyApplication) getApplicationContext();
		sdk = myApp.getSipSDK();
		
		mContext = this;
		contentView = findViewById(R.id.content);
		
		initViews();
		
		// The launch URI is copied onto the login intent so a call request is not lost when login
		// is still needed.
		if (!myApp.isSIPLogined()) {
			Intent intent = new Intent(this,LoginActivity.class);
			// 呼叫处理
			Uri uri = getIntent().getData();
			if (uri != null)
				intent.setData(uri);
			startActivity(intent);
			finish();
		} else {
			// 呼叫处理
			doExtCall(getIntent());

		}
		
        // Meetings is the initial tab, and the status strip starts hidden as if registered until a
        // loginfailure broadcast shows it.
        loadMeetingsFragment();

		setStatusBar(RegistrationStatus.connected);
		
		appReceiver = new AppBroadcastReceiver();
		// Only these five actions reach AppBroadcastReceiver; each is handled by its own check in
		// onReceive.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.pelmenix.sipphone.loginsuccess");
		filter.addAction("com.pelmenix.sipphone.loginfailure");
		filter.addAction("com.pelmenix.sipphone.clearaddress");
		filter.addAction("com.pelmenix.sipphone.showdialfragment");
		filter.addAction("com.pelmenix.sipphone.closemain");
		registerReceiver(appReceiver, filter);
		
		//自动检验更新
        UpdateManager um = new UpdateManager(this, true);
        um.execute();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		
		super.onNewIntent(intent);
		doExtCall(intent);
	}

	private void doExtCall(Intent intent) {

		Log.i("doExtCall","调用了doExtCall");
		Uri uri = intent.getData();
		if (uri != null) {
			String extCallNumber = uri.getAuthority();
			if (extCallNumber != null && extCallNumber.length() > 0) {
				Intent intentBroadcast = new Intent("com.pelmenix.sipphone.callto");
				intentBroadcast.putExtra("ADDRESS", extCallNumber);
				sendBroadcast(intentBroadcast);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
        // Reloads the current user's call log from the database each time the screen returns to
        // the foreground, so entries recorded while away are shown.
        String userName = myApp.mUserInfo.getUserName();
        CallLogManager.restoreFromDB(this, userName);	
        
	}
	
	@Override
	protected void onPause() {
		super.onPause();

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ENUM_ADDCONTACT || requestCode == ENUM_EDITCONTACT
				|| requestCode == ENUM_CONTACTDETAIL)
			if (resultCode == RESULT_OK) {
				refreshPersonalContactList();
			}
	}
	

	/**
	 * Pushes EMeetingAPIHelper.listofpersonalcontact into the contact adapter; this does nothing
	 * if the contact tab has never been opened or its adapter is not yet built.
	 */
	private void refreshPersonalContactList() {
		if (contactFragment != null)
			if (contactFragment.getAdapter() != null)
				contactFragment.getAdapter().updateListView(
						EMeetingAPIHelper.listofpersonalcontact);
		
	}
	
	/**
	 *  创建联系人
	 */
	void loadContactFragment() {
		contactImage.setImageResource(R.drawable.contact_selected);
		contactText.setTextColor(ContextCompat.getColor(this, R.color.blue));
		if (!mSelectedTag.equalsIgnoreCase(getString(R.string.KEY_CONTACT))) {
			if (contactFragment == null)
				contactFragment = new ContactFragment();
			// replace plus addToBackStack lets loadPriorFragment's popBackStack return to the
			// previous tab. commitAllowingStateLoss avoids the IllegalStateException a plain
			// commit throws after state is saved, since this can be reached from a broadcast.
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.content, contactFragment, "CONTACT");
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
			mSelectedTag = "CONTACT";
		}
	}
	
	/**
	 *  创建拨号盘
	 */
	private void loadDialFragment() {
		dialImage.setImageResource(R.drawable.dial_selected);
		dialText.setTextColor(ContextCompat.getColor(this, R.color.blue));
		if (!mSelectedTag.equalsIgnoreCase("DIAL")) {
			if (dialFragment == null)
				dialFragment = new DialFragment();
			// Same transaction pattern as the contact tab; also reached from the showdialfragment
			// broadcast.
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.content, dialFragment, "DIAL");
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
			mSelectedTag = "DIAL";
		}
	}
	
	/**
	 *  创建会议
	 */
	private void loadMeetingsFragment() {
		meetingImage.setImageResource(R.drawable.meeting_selected);
		meetingText.setTextColor(ContextCompat.getColor(this, R.color.blue));
		if (!mSelectedTag.equalsIgnoreCase("MEETINGS")) {
			if (meetingsFragment == null)
				meetingsFragment = new MeetingsFragment();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.content, meetingsFragment, "MEETINGS");
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
			mSelectedTag = "MEETINGS";
		}
	}
	
	/**
	 *  创建配置
	 */
	void loadSettingsFragment() {
		configImage.setImageResource(R.drawable.config_selected);
		configText.setTextColor(ContextCompat.getColor(this, R.color.blue));
		if (!mSelectedTag.equalsIgnoreCase("CONFIG")) {
			if (settingsFragment == null)
				settingsFragment = new SettingsFragment();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.content, settingsFragment, "CONFIG");
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
			mSelectedTag = "CONFIG";
		}
	}

	/**
	 * Reverts the most recent fragment transaction recorded on the back stack.
	 */
	void loadPriorFragment() {
		getFragmentManager().popBackStack();
	}
	
	void loadAboutActivity() {
		Intent intent = new Intent(this, AboutActivity.class);
		startActivity(intent);
	}
	
	void loadEditContactActivity(ContactModel contact) {
		Intent intent = new Intent(this, EditContactActivity.class);
		intent.putExtra(getString(R.string.KEY_CONTACT), contact);
		startActivityForResult(intent, ENUM_EDITCONTACT);
	}
	
	void loadAddContactActivity() {
		Intent intent = new Intent(this, AddContactActivity.class);
		startActivityForResult(intent, ENUM_ADDCONTACT);
	}
	
	/**
	 * A null contact is ignored. The call button is always requested, while the edit button is
	 * shown only when readOnly is false.
	 */
	void showContactDetail(ContactModel contact, boolean readOnly) {
		if (contact != null) {
			Intent intent = new Intent(this, ContactDetailActivity.class);
			intent.putExtra(getString(R.string.KEY_CONTACT), contact);
			intent.putExtra("SHOWCALLBUTTON", true);
			intent.putExtra("SHOWEDITBUTTON", !readOnly);
			startActivityForResult(intent, ENUM_CONTACTDETAIL);
		}
	}
	
	void loadChangePasswordActivity() {
		Intent intent = new Intent(this, ChangePasswordActivity.class);
		startActivity(intent);
	}
	
	public void loadHistoryDetailActivity(String sipUri, CallLog log) {
		Intent intent = new Intent(this, HistoryDetailActivity.class);
		intent.putExtra("URL", sipUri);
		intent.putExtra("LOG", log);
		startActivity(intent);
	}
	
	private void initViews() {
		historyLayout = findViewById(R.id.history_layout);
		meetingLayout = findViewById(R.id.meeting_layout);
		contactLayout = findViewById(R.id.contact_layout);
		dialLayout = findViewById(R.id.dial_layout);
		configLayout = findViewById(R.id.config_layout);
		statusLayout = findViewById(R.id.status_layout);

		historyImage = (ImageView) findViewById(R.id.history_image);
		meetingImage = (ImageView) findViewById(R.id.meeting_image);
		contactImage = (ImageView) findViewById(R.id.contact_image);
		dialImage = (ImageView) findViewById(R.id.dial_image);
		configImage = (ImageView) findViewById(R.id.config_image);
		historyText = (TextView) findViewById(R.id.history_text);
		meetingText = (TextView) findViewById(R.id.meeting_text);
		contactText = (TextView) findViewById(R.id.contact_text);
		dialText = (TextView) findViewById(R.id.dial_text);
		configText = (TextView) findViewById(R.id.config_text);
		// All tabs and the status strip route to onClick, which tells them apart by view id.
		historyLayout.setOnClickListener(this);
		meetingLayout.setOnClickListener(this);
		contactLayout.setOnClickListener(this);
		dialLayout.setOnClickListener(this);
		configLayout.setOnClickListener(this);
		statusLayout.setOnClickListener(this);
	}
	
	/*
	 * 
	 * 单击事件的处理函数
	 */
	@Override
	public void onClick(View v) {
		// Tab icons and labels are disabled while the switch runs, and the finally block
		// re-enables them even if a load throws.
		setMenuEnabled(false);
		try {
		switch (v.getId()) {
		case R.id.meeting_layout:
			clearSelection();
			loadMeetingsFragment();
			break;
		case R.id.contact_layout:
			clearSelection();
			loadContactFragment();
			break;
		case R.id.dial_layout:
			clearSelection();
			loadDialFragment();
			break;
		case R.id.history_layout:
			clearSelection();
			break;
		case R.id.config_layout:
			clearSelection();
			loadSettingsFragment();
			break;
		// Retries registration and hides the strip at once; a later loginfailure broadcast makes
		// it visible again through setStatusBar.
		case R.id.status_layout:
			Log.i("CCI", "用户点击重新注册");
			try {
				myApp.registerToSipServer();
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			statusLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}}
		finally {
			setMenuEnabled(true);
		}
	}
	
	private void setMenuEnabled(boolean enabled) {
		historyImage.setEnabled(enabled);
		historyText.setEnabled(enabled);
		meetingImage.setEnabled(enabled);
		meetingText.setEnabled(enabled);
		contactImage.setEnabled(enabled);
		contactText.setEnabled(enabled);
		configImage.setEnabled(enabled);
		configText.setEnabled(enabled);
		dialImage.setEnabled(enabled);
		dialText.setEnabled(enabled);
	}
	
	/**
	 * 清除所有选中状态。
	 */
	private void clearSelection() {
		historyImage.setImageResource(R.drawable.history_unselected);
		historyText.setTextColor(ContextCompat.getColor(this, R.color.darkgray));
		meetingImage.setImageResource(R.drawable.meeting_unselected);
		meetingText.setTextColor(ContextCompat.getColor(this, R.color.darkgray));
		contactImage.setImageResource(R.drawable.contact_unselected);
		contactText.setTextColor(ContextCompat.getColor(this, R.color.darkgray));
		configImage.setImageResource(R.drawable.config_unselected);
		configText.setTextColor(ContextCompat.getColor(this, R.color.darkgray));
		dialImage.setImageResource(R.drawable.dial_unselected);
		dialText.setTextColor(ContextCompat.getColor(this, R.color.darkgray));
	}
	
	/**
	 * connected and inprogress hide the retry strip; error and disconnected show it.
	 */
	public void setStatusBar(RegistrationStatus status) {
		switch (status) {
		case connected:
		case inprogress:
			statusLayout.setVisibility(View.GONE);
			break;
		case error:
		case disconnected:
			statusLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 退出系统
	 */
	private void quit() {
		// Any active call is ended before logout, rejected with SIP status 486 (Busy Here) if
		// still ringing or hung up if connected, and only then are the session reset and the login
		// flag cleared.
		if (myApp.isSIPLogined()) {
			// 如果登录了sip,要登出
			Session session = myApp.getCurrentSession();
			if (myApp.isRecevingCallStatus())
				sdk.rejectCall(myApp.getCurSessionId(), 486);
			else if (myApp.isInCallStatus())
				sdk.hangUp(myApp.getCurSessionId());
			
			session.reset();
			myApp.setSIPLogined(false);
			
			myApp.getSipSDK().logout();
		}
		
		myApp.removeRegisters();
		
		// A failure to cancel notifications is swallowed so that exit still proceeds.
		try {
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			manager.cancelAll();
		} catch (Exception e) {
		}
		finish();
		myApp = null;
		// Terminates the whole process, so nothing after finish relies on the normal activity
		// lifecycle.
		System.exit(0);
	}
	
	/**
	 * Time of the last back press that showed the exit tip; starting at 0 makes the first press
	 * always show the tip.
	 */
	private long exitTime = 0;
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result=true;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: a press at t=10000 ms shows the tip and stores 10000; a press at 11500 ms
			// (1500 ms later) quits, while one at 12500 ms (2500 ms later) only shows the tip
			// again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Utils.showTips(getString(R.string.str_press_back_exit));
				exitTime = System.currentTimeMillis();
			} else {
				quit();
			}
		} else {
			// Keys other than a back key-down fall through to the default handling, and its result
			// is returned.
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	
	/**
	 * Registered without a handler, so onReceive runs on the main thread and may touch views
	 * directly. Each action is tested separately.
	 */
	class AppBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.pelmenix.sipphone.loginsuccess".equals(action)) {
				setStatusBar(RegistrationStatus.connected);
			}
			if ("com.pelmenix.sipphone.loginfailure".equals(action)) {
				setStatusBar(RegistrationStatus.disconnected);
			}
			if ("com.pelmenix.sipphone.clearaddress".equals(action)) {
				// Both the fragment and its view must exist, because the fragment may have been
				// created but not yet given a view.
				if (MainActivity.this.dialFragment != null
						&& MainActivity.this.dialFragment.getView() != null) {
					((EditText) MainActivity.this.dialFragment.getView()
							.findViewById(R.id.etsipaddress))
							.setText(R.string.str_empty);
				}
			}
			if ("com.pelmenix.sipphone.showdialfragment".equals(action)) {
				clearSelection();
				loadDialFragment();
			}
			// Closes only this screen; unlike quit, this path does not log out or end the process.
			if ("com.pelmenix.sipphone.closemain".equals(action)) {
				finish();
			}
		}
	}
}
