/*
 * Runs the login screen of a SIP phone: it checks the typed user name and password, fills the
 * shared UserInfo from the chosen server's ConnInfo and starts registration through MyApplication.
 * The outcome arrives later as a broadcast that AppBroadcastReceiver hands to onLoginSuccess or
 * onLoginFailure, which close the waiting dialog opened on the click. A server spinner, a popup
 * menu for transport and help, and a settings screen all write shared preferences that sipLogin
 * and setServerID read back. onCreate must build the views, then the spinner, then select the
 * server, and only then try the automatic login.
 */
package com.pelmenix.sipphone;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelmenix.sipphone.UI.TimeoutProgressDialog;
import com.pelmenix.sipphone.checkphoneinfo.SystemInfoActivity;
import com.pelmenix.sipphone.update.UpdateConfig;
import com.pelmenix.sipphone.util.ConnInfo;
import com.pelmenix.sipphone.util.ServerUtils;
import com.pelmenix.sipphone.util.UserInfo;
import com.pelmenix.sipphone.util.Utils;
import com.pelmenix.sipsdk.CCISipEnumDefine;
import com.pelmenix.sipsdk.CCISipSdk;

import java.util.ArrayList;

/**
 * Holds view references and two preference stores: configPrefs for SIP settings such as transport,
 * and loginPrefs for remembered credentials, server id and the last version code.
 */
public class LoginActivity extends Activity {
	MyApplication myApp;

	private AppBroadcastReceiver appReceiver;

	EditText etUserName;
	EditText etPassword;
	Spinner spDomain;
	/**
	 * Display names in the same order as the ids in arr_serverid, so one spinner position indexes
	 * both lists.
	 */
	private ArrayList<String> arr_server;
	private ArrayList<String> arr_serverid;

	TextView tvCannotLogin;
	TextView tvLoginStatus;// 登陆提示
	Button btLog;
	CheckBox cbSavePassword;
	ImageView ivLoginSetting; // 登陆设置
	CCISipSdk mSipSdk;
	/**
	 * Request code that onActivityResult matches so it can rebuild the server list after the
	 * settings screen closes.
	 */
	private static int LOGINSETTING_ACTIVITY = 0;
	private SharedPreferences configPrefs; // for SIP
	private SharedPreferences loginPrefs; // for login

	TimeoutProgressDialog progressDialog;

	private ArrayList<ConnInfo> servers;

	private LoginPopupWindow menuWindow;

	/**
	 * Shared by the popup buttons and by the settings and help views on the screen; it closes any
	 * open popup before acting on the chosen item.
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (menuWindow != null) {
				menuWindow.dismiss();
			}
			switch (v.getId()) {
			case R.id.login_setting:
				showLoginSettingActivity();
				break;
			case R.id.login_cannotlogin:
			case R.id.btn_forget_password:
				showForgotPwdActivity();
				break;
			case R.id.btn_UDP:
				int transportUDP = CCISipEnumDefine.ENUM_TRANSPORT_UDP;
				// The transport is saved as a string because sipLogin and LoginPopupWindow parse
				// it back with Integer.valueOf; the in-memory UserInfo is updated too so both
				// copies agree.
				configPrefs.edit()
						.putString(
								getString(R.string.PREF_ACCOUNT_TRANSPORT),
								String.valueOf(transportUDP)).commit();
				myApp.mUserInfo.setTranType(transportUDP);
				break;
			case R.id.btn_TLS:
				int transportTLS = CCISipEnumDefine.ENUM_TRANSPORT_TLS;
				configPrefs.edit()
						.putString(
								getString(R.string.PREF_ACCOUNT_TRANSPORT),
								String.valueOf(transportTLS)).commit();
				myApp.mUserInfo.setTranType(transportTLS);
				break;
			case R.id.btn_TCP:
				int transportTCP = CCISipEnumDefine.ENUM_TRANSPORT_TCP;
				configPrefs.edit()
						.putString(
								getString(R.string.PREF_ACCOUNT_TRANSPORT),
								String.valueOf(transportTCP)).commit();
				myApp.mUserInfo.setTranType(transportTCP);
				break;
			case R.id.btn_systeminfo:
				showSystemInfo();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Maps the chosen position to a server id, applies that server to the application's ConnInfo
	 * and saves the id so setServerID selects it on the next start.
	 */
	class SpinnerOnSelectedListener implements
			android.widget.AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view,
				int position, long id) {
			String serverid = arr_serverid.get(position);
			ServerUtils.setConnInfoByServerId(
					MyApplication.getInstance().mConnInfo, servers, serverid);

			SharedPreferences.Editor editor = loginPrefs.edit();
			editor.putString(getString(R.string.PREF_SIP_SERVERID), serverid);
			editor.commit();

			System.out.println("服务器选择===========>" + serverid);
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {
			System.out.println("服务器选择===========>Nothing");
		}
	}

	/**
	 * Builds the registration request in the shared UserInfo and returns registerToSipServer's
	 * result; a false result means the attempt failed at once, otherwise the answer comes by
	 * broadcast.
	 */
	private ResultClass sipLogin(String username, String password) {
		UserInfo userInfo = myApp.mUserInfo;
		userInfo.setUserName(username);
		userInfo.setUserPwd(password);
		userInfo.setUserDomain(myApp.mConnInfo.getSipDomain());
		userInfo.setSipServer(myApp.mConnInfo.getSipServer());
		// The SIP port is fixed at 5060 whatever the server, and the auth and display names both
		// start as the user name.
		userInfo.setSipPort(5060);
		userInfo.setAuthName(username);
		userInfo.setUserDisplayName(username);

		userInfo.setStunServer("");
		userInfo.setStunPort(3478);
		// UDP:0, TLS:1, TCP: 2。
		try {
			// The stored value is a string, with TLS as the default; a value that cannot be parsed
			// also falls back to TLS.
			String sValue = configPrefs.getString(
					getString(R.string.PREF_ACCOUNT_TRANSPORT),
					String.valueOf(CCISipEnumDefine.ENUM_TRANSPORT_TLS));
			int transvalue = Integer.valueOf(sValue);
			userInfo.setTranType(transvalue);
		} catch (Exception e) {
			userInfo.setTranType(CCISipEnumDefine.ENUM_TRANSPORT_TLS);
		}
		return myApp.registerToSipServer();
	}

	@Override
	protected void onDestroy() {
		// The receiver registered in onCreate must be removed here, or the destroyed activity
		// would stay registered.
		if (appReceiver != null) {
			unregisterReceiver(appReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void showForgotPwdActivity() {
		Intent changepassintent = new Intent(this, ForgetPasswordActivity.class);
		startActivity(changepassintent);
	}

	private void showWaitingDialog() {
		// The dialog closes itself after 60 * 1000 ms, so the screen never stays blocked if no
		// login broadcast arrives.
		progressDialog = TimeoutProgressDialog.createProgressDialog(this, 60 * 1000L, new TimeoutProgressDialog.OnTimeOutListener() {
		
		@Override
		public void onTimeOut(TimeoutProgressDialog dialog) {
			if(dialog!= null)
			{
				try {
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	});
		progressDialog.setTitle(getString(R.string.str_login_title));
		progressDialog.setMessage(getString(R.string.str_login_waiting));
		progressDialog.setIndeterminate(true);
		progressDialog.show();
		// dialog dismissed in onLoginSuccess / onLoginFailure
	}

	/**
	 * Checks the fields in order (user name, password, network), shows the first problem found and
	 * stops; only when all pass does it open the waiting dialog and start registration.
	 */
	private class LoginButtonClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			String strStatus = "";
			tvLoginStatus.setText(strStatus);

			String strUserName = etUserName.getText().toString();
			String strPassword = etPassword.getText().toString();
			if (strUserName.trim().length() == 0) {
				strStatus = getString(R.string.err_username_empty);
				tvLoginStatus.setText(strStatus);
				return;
			} else if (strPassword.trim().length() == 0) {
				strStatus = getString(R.string.err_password_empty);
				tvLoginStatus.setText(strStatus);
				return;
			} else if (!NetworkManager.isConnected(LoginActivity.this)) {
				strStatus = getString(R.string.str_login_failure_network);
				tvLoginStatus.setText(strStatus);
				return;
			}
			showWaitingDialog();
			ResultClass resultclass = sipLogin(strUserName, strPassword);
			// Only an immediate failure is handled here; on success the dialog stays open until a
			// login broadcast arrives.
			if (!resultclass.result) {
				tvLoginStatus.setText(resultclass.message);
				progressDialog.dismiss();
			}
		}

	}

	/**
	 * Clears the stored credentials so a failed login leaves none behind. An errorCode of -1
	 * leaves the status text as it was, 0 shows a generic message, and any other value such as 403
	 * is shown through Utils.changeCodeToString.
	 */
	public void onLoginFailure(int errorCode) {
		myApp.mUserInfo.setUserDisplayName("");
		myApp.mUserInfo.setUserName("");
		myApp.mUserInfo.setUserPwd("");
		if (errorCode != -1) {
			if (errorCode == 0)
				tvLoginStatus.setText(getString(R.string.str_login_failure));
			else
				tvLoginStatus.setText(getString(R.string.str_login_failure_code,
					Utils.changeCodeToString(errorCode)));// 返回各类失败SIP消息号（401,403）
		}
		// 登陆失败后dismiss等待加载dialog
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	
	private class CannotLoginClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The popup is anchored to the bottom edge.
			menuWindow = new LoginPopupWindow(LoginActivity.this, itemsOnClick);
			// 显示窗口
			menuWindow.showAtLocation(
					(View) LoginActivity.this.findViewById(R.id.login_cannotlogin), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
					0, 0); // 设置layout在PopupWindow中显示的位置
		}
	}
	
	/**
	 * Opened for a result so that onActivityResult can reload the servers, which may have been
	 * edited on that screen.
	 */
	protected void showLoginSettingActivity() {
		Intent intent = new Intent(LoginActivity.this, LoginSettingActivity.class);
		startActivityForResult(intent, LOGINSETTING_ACTIVITY);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list is rebuilt whatever the result code, then the saved server id is selected
		// again.
		if (requestCode == LOGINSETTING_ACTIVITY){
			initDomainSpinner();
			setServerID();
		}
	}

	/**
	 * When the box is checked it saves the user name, the encoded password and a timestamp; when
	 * it is not, it wipes them and turns remember-me off. The account lookup then uses both the
	 * user name and the server id, and if no account matches, every stored account is deleted.
	 */
	public void onLoginSuccess() {
		Log.i("CCI", "登录后台服务器成功");
		
		if(cbSavePassword.isChecked()){
			SharedPreferences.Editor editor = loginPrefs.edit();
			editor.putBoolean(
					getString(R.string.PREF_SIP_REMEMBER_ME), true);
			String strUserName = etUserName.getText().toString();
			editor.putString(
					getString(R.string.PREF_SIP_USERNAME), strUserName);
			String strPassword = etPassword.getText().toString();
			try {
				strPassword = Utils.encode(strPassword);
			} catch (Exception e) {
				e.printStackTrace();
			}
			editor.putString(
					getString(R.string.PREF_SIP_USERPASSWORD),
					strPassword);
			editor.putLong(
					getString(R.string.PREF_SIP_PASSSAVEDATE),
					System.currentTimeMillis());
			editor.commit();
		}else{
			SharedPreferences.Editor editor = loginPrefs.edit();
			editor.putBoolean(
					getString(R.string.PREF_SIP_REMEMBER_ME), false);
			editor.putString(
					getString(R.string.PREF_SIP_USERNAME), "");
			editor.putString(
					getString(R.string.PREF_SIP_USERPASSWORD),
					"");
			editor.putLong(
					getString(R.string.PREF_SIP_PASSSAVEDATE),
					0);
			editor.commit();
		}
		String sUser = etUserName.getText().toString();
		AccountDAO dao = new AccountDAO(LoginActivity.this);
		AccountModel model = dao.findAccount(sUser, myApp.mConnInfo.getServerId());
		if(model == null)
		{
			dao.deleteAllAccounts();
		}else{
			myApp.mUserInfo.setUserDisplayName(model.getDisplayName());
		}
		
		// 成功后dismiss等待加载dialog
		Utils.showTips(getString(R.string.str_login_success));
		
		if(progressDialog!= null){
			progressDialog.dismiss();
		}
		Intent mainIntent = new Intent(this, MainActivity.class);
		// Any data URI this activity was opened with is passed on to MainActivity; finish() takes
		// the login screen off the back stack.
		Uri uri = getIntent().getData();
		if (uri != null)
		{
			mainIntent.setData(uri);
		}
		startActivity(mainIntent);
		finish();
	}

	/**
	 * Turns the two login broadcasts into onLoginSuccess or onLoginFailure calls. A failure sent
	 * without ERRORCODE becomes 0, which shows the generic message.
	 */
	class AppBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
		    String action = intent.getAction();
		    if (action == "com.pelmenix.sipphone.loginsuccess"){
		    	LoginActivity.this.onLoginSuccess();
		    }
		    if (action == "com.pelmenix.sipphone.loginfailure") {
		    	int errCode = 0;
		    	try {
		    		errCode = intent.getIntExtra("ERRORCODE", 0);
				} catch (Exception e) {
				}
		    	LoginActivity.this.onLoginFailure(errCode);
		    }
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// 透明状态栏
		Utils.showTransparentStatusbar(this);
		setContentView(R.layout.activity_login);
		
		myApp = (MyApplication) getApplicationContext();
		// 获取SIP发送被设置的属性
		configPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		mSipSdk = myApp.getSipSDK();
		//获取保存在客户端本地的属性
		loginPrefs = getSharedPreferences(getString(R.string.PREF_NAME), Context.MODE_PRIVATE);

		checkAppIsFirstRun();
		// The receiver is registered before autoLoginServer runs, so the result of an automatic
		// login can still reach this activity.
		appReceiver = new AppBroadcastReceiver();
		IntentFilter loginFilter = new IntentFilter();
		loginFilter.addAction("com.pelmenix.sipphone.loginsuccess");
		loginFilter.addAction("com.pelmenix.sipphone.loginfailure");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// On newer releases the receiver is registered as not exported, so only broadcasts
			// from this app reach it.
			registerReceiver(appReceiver, loginFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(appReceiver, loginFilter);
		}

		initViews();
		initDomainSpinner();
		setServerID();

		autoLoginServer();

	}

	/**
	 * When remember-me is on and the intent has no relogin flag, it fills the fields and presses
	 * the login button, so the normal checks still run. If the password cannot be decoded it
	 * becomes empty, and the empty-password message is shown instead of a login.
	 */
	private void autoLoginServer() {
		boolean bRememberPass = loginPrefs.getBoolean(
				getString(R.string.PREF_SIP_REMEMBER_ME), false);
		boolean isReLogin = false;
		if(getIntent().getExtras() != null){
			isReLogin = getIntent().getExtras().getBoolean(getString(R.string.KEY_RELOGIN));
		}
		if (bRememberPass && !isReLogin) {
			String strUserName = loginPrefs.getString(
					getString(R.string.PREF_SIP_USERNAME), "");
			etUserName.setText(strUserName);
			String strPassword = loginPrefs.getString(
					getString(R.string.PREF_SIP_USERPASSWORD), "");
			try {
				strPassword = Utils.decode(strPassword);
			} catch (Exception e) {
				strPassword = "";
			}
			etPassword.setText(strPassword);
			cbSavePassword.setChecked(true);
			// 登陆
			btLog.performClick();
		}
	}

	/**
	 * A stored version code of 0 means no run has saved one yet, so the system-info check screen
	 * opens. The stored code is then raised only when it is lower: with current 12 and stored 0,
	 * the screen shows and 12 is saved; on the next start 12 > 12 is false, so nothing is written.
	 */
	private void checkAppIsFirstRun() {
		int current_vercode = UpdateConfig.getLocalVerCode(this);
		int last_vercode = loginPrefs.getInt(getString(R.string.PREF_VERCODE),
				0);
		if (last_vercode == 0) {
			Log.i("CCI", "第一次启动本应用,启动配置检查界面");
			showSystemInfo();
		}
		if (current_vercode > last_vercode) {
			loginPrefs.edit()
					.putInt(getString(R.string.PREF_VERCODE), current_vercode)
					.commit();
		}
	}

	private void showSystemInfo() {
		Intent intent = new Intent(LoginActivity.this,
				SystemInfoActivity.class);
		startActivity(intent);
	}

	/**
	 * Needs servers and arr_serverid from initDomainSpinner. The saved id goes to ConnInfo even
	 * when it is not in the list; the spinner then falls back to position 0.
	 */
	private void setServerID() {
		String serverid = ConnInfo.DEFAULT_SERVER_ID;
		try {
			serverid = loginPrefs.getString(
					getString(R.string.PREF_SIP_SERVERID),
					ConnInfo.DEFAULT_SERVER_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ServerUtils.setConnInfoByServerId(
				MyApplication.getInstance().mConnInfo, servers, serverid);

		int position = arr_serverid.indexOf(serverid);
		if (position > -1) {
			spDomain.setSelection(position);
		} else {
			// 默认设置
			spDomain.setSelection(0);
		}
	}

	private void initViews() {

		tvCannotLogin = (TextView) findViewById(R.id.login_cannotlogin);
		tvCannotLogin.setOnClickListener(itemsOnClick);
		//设置版本号
		TextView tvVersion = (TextView)findViewById(R.id.login_version);
		try {
			tvVersion.setText(myApp.getVersionName());
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("CCI", "cannot get version name");
		}
		etUserName = (EditText) findViewById(R.id.etUserName);
		etPassword = (EditText) findViewById(R.id.etPassword);
		// The password variation only works when combined with the text class, which is why both
		// flags are set.
		etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
				| InputType.TYPE_CLASS_TEXT);
		tvLoginStatus = (TextView) findViewById(R.id.login_status);
		btLog = (Button) findViewById(R.id.logBT);
		btLog.setOnClickListener(new LoginButtonClick());

		spDomain = (Spinner) findViewById(R.id.spDomain);

		cbSavePassword = (CheckBox) findViewById(R.id.savePasswordCB);
		cbSavePassword.setChecked(false);
		
		ivLoginSetting = (ImageView) findViewById(R.id.login_setting);
		ivLoginSetting.setOnClickListener(itemsOnClick);

	}

	/**
	 * Reloads the stored servers and derives the name and id lists from the same list, which keeps
	 * their indexes aligned for the selection listener.
	 */
	private void initDomainSpinner() {
		ServerUtils su = new ServerUtils();
		su.refreshAllStoredServers();
		servers = su.getAllStoredServers();
		arr_server = ServerUtils.getServerNameArray(servers);
		arr_serverid = ServerUtils.getServerIdArray(servers);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(LoginActivity.this, R.layout.layout_spinner_list_display, arr_server);
		spDomain.setAdapter(adapter);
		adapter.setDropDownViewResource(R.layout.layout_spinner_list_item);
		spDomain.setPrompt("选择服务器");
		spDomain.setOnItemSelectedListener(new SpinnerOnSelectedListener());
	}

	private long exitTime = 0;

	/**
	 * Back must be pressed twice within 2000 ms to quit. With exitTime 0, a press at 10000 ms
	 * shows the tip and stores 10000; a second press at 11500 ms (1500 apart) removes the
	 * registrations, cancels notifications and ends the process. Any other key goes to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsumed = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Utils.showTips(getString(R.string.str_press_back_exit));
				exitTime = System.currentTimeMillis();
			} else {
				myApp.removeRegisters();

				try {
					NotificationManager nm = (NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE );
					nm.cancelAll();
				} catch (Exception e) {
				}
				finish();
				myApp = null;
				System.exit(0);
			}
			isConsumed = true;
		} else {
			isConsumed = super.onKeyDown(keyCode, event);
		}
		return isConsumed;
	}
	
}
