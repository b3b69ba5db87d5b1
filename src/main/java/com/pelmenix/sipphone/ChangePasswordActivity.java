/*
 * Lets the logged-in user change their password, checking the three fields locally before
 * ChangePasswordTask calls the server off the UI thread. On success it tears down the whole
 * signed-in state: it ends any ringing or active call, resets the session, clears user info,
 * contacts and the session id, logs out of SIP, wipes the remembered credentials, then opens
 * LoginActivity with the relogin flag and broadcasts for the main screen to close. On failure only
 * the server's response message is shown and the button is enabled again.
 */
package com.pelmenix.sipphone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmenix.sipphone.util.Session;
import com.pelmenix.sipphone.util.Utils;
import com.pelmenix.sipsdk.CCISipSdk;

public class ChangePasswordActivity extends Activity implements View.OnClickListener {
	private EditText oldPasswordEdit = null;
	private EditText newPasswordEdit = null;
	private EditText newPassword2Edit = null;
	private Button changepasswordButton = null;
	private TextView changepasshintText = null;
	private ImageView returnImage = null;
	private TextView returnText;

	/**
	 * Application object set in onCreate; it supplies the user info, SIP SDK and current session
	 * the task works with.
	 */
	MyApplication myApp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.myApp = (MyApplication) this.getApplicationContext();
		Utils.showTransparentStatusbar(this);
		setContentView(R.layout.activity_changepassword);
		returnImage = (ImageView) this.findViewById(R.id.changepassword_returnImage);
		returnImage.setOnClickListener(this);
		returnText = (TextView)this.findViewById(R.id.changepassword_returnText);
		returnText.setOnClickListener(this);
		oldPasswordEdit = (EditText) this.findViewById(R.id.oldpassword);
		newPasswordEdit = (EditText) this.findViewById(R.id.newpassword);
		newPassword2Edit = (EditText) this.findViewById(R.id.newpassword2);
		changepasswordButton = (Button) this.findViewById(R.id.changepasswordButton);
		changepasswordButton.setOnClickListener(this);
		changepasshintText = (TextView) this.findViewById(R.id.changepasshintText);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if ((v.getId() == R.id.changepassword_returnImage)||(v.getId() == R.id.changepassword_returnText)) {
			closethisActivity();
		} else if (v.getId() == R.id.changepasswordButton) {

			// Clears any earlier message so only the outcome of this click is shown.
			changepasshintText.setText(this.getString(R.string.str_empty));

			// Only the first failing check sets a message: empty old password, empty new password,
			// then a confirmation that differs, compared without trimming.
			if (oldPasswordEdit.getText().toString().trim().length() == 0) {
				changepasshintText.setText(this.getString(R.string.str_empty_oldpassword));
			} else if (newPasswordEdit.getText().toString().trim().length() == 0) {
				changepasshintText.setText(this.getString(R.string.str_empty_newpassword));
			} else if (!newPasswordEdit.getText().toString().equals(newPassword2Edit.getText().toString())) {
				changepasshintText.setText(this.getString(R.string.err_newpassword_notmatch));
			} else {
				// Disabled to block repeated submits while a task runs; onPostExecute re-enables it.
				if (myApp.mUserInfo != null) {
					changepasswordButton.setEnabled(false);
					// Both passwords are sent trimmed, so spaces around the new password are not
					// part of it.
					new ChangePasswordTask().execute(
						new String[] {
							oldPasswordEdit.getText().toString().trim(), newPasswordEdit.getText().toString().trim() });
				}
			}
		}
	}

	private void closethisActivity() {
		finish();
	}

	/**
	 * Params are the old password, then the new one; the Boolean result says whether the server
	 * accepted the change.
	 */
	private class ChangePasswordTask extends AsyncTask<String, Boolean, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			String oldpass = params[0];
			String newpass = params[1];

			boolean succeeded = false;
			// Without a session id no request is made; the response message becomes the
			// not-logged-in text and false is returned.
			if (!EMeetingAPIHelper.getJSessionID().equals("")) {
				succeeded = EMeetingAPIHelper.changePassword(oldpass, newpass);
			} else {
				// 未登录
				EMeetingAPIHelper.setResponseMsg(ChangePasswordActivity.this
						.getString(R.string.err_not_login));
			}
			return succeeded;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// 恢复按钮
			super.onPostExecute(result);
			changepasswordButton.setEnabled(true);
			// The helper's response message is shown for both outcomes, with the one-minute notice
			// appended on success.
			String strResp = EMeetingAPIHelper.getResponseMsg();
			if (result) {
				changepasshintText.setText(strResp + ChangePasswordActivity.this.getString(R.string.str_password_changed_in_1_min));
				Utils.showTips(strResp + ChangePasswordActivity.this.getString(R.string.str_password_changed_in_1_min));

				CCISipSdk sdk = myApp.getSipSDK();
				Session session = myApp.getCurrentSession();

				// 结束当前的sip呼叫
				if(myApp.isRecevingCallStatus()){ //来电状态
					sdk.rejectCall(sdk.getCurSessionId(), 486); //486: busy here
				} else if(myApp.isCallingStatus() || myApp.isInCallStatus()){
					// 去电、呼叫中
					myApp.getSipSDK().hangUp(sdk.getCurSessionId());
				}
				// Local call state is reset even when no call was active.
				session.reset();
				myApp.setSIPLogined(false);

				// 清除用户密码信息
				try {
					myApp.mUserInfo.setUserDisplayName("");
					myApp.mUserInfo.setUserName("");
					myApp.mUserInfo.setUserPwd("");
					if (EMeetingAPIHelper.listofpersonalcontact != null) {
						EMeetingAPIHelper.listofpersonalcontact.clear();
					}
					// An empty session id is what the tasks in this code test to treat the user as
					// logged out.
					EMeetingAPIHelper.setJSessionID("");
				} catch (Exception e) {
					e.printStackTrace();
				}

				// 注销登录
				myApp.getSipSDK().logout();

				// 重置用户信息
				SharedPreferences sp = getSharedPreferences(
						getString(R.string.PREF_NAME), Context.MODE_PRIVATE);
				try {
					SharedPreferences.Editor editor = sp.edit();
					// Turns off remember-me and blanks the stored name and password, so the old
					// credentials are not kept in preferences.
					editor.putBoolean(getString(R.string.PREF_SIP_REMEMBER_ME), false);
					editor.putString(getString(R.string.PREF_SIP_USERNAME), "");
					editor.putString(getString(R.string.PREF_SIP_USERPASSWORD), "");
					editor.commit();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// 由登陆界面重连
				Intent intent = new Intent(ChangePasswordActivity.this,
						LoginActivity.class);
				intent.putExtra(
						getString(R.string.KEY_RELOGIN), true);
				ChangePasswordActivity.this
						.startActivity(intent);
				// 关闭本界面
				ChangePasswordActivity.this.finish();
				//关闭主界面
				Intent bc = new Intent("com.pelmenix.sipphone.closemain"); // 创建Intent对象
				// The main screen is closed only through this broadcast action, so a receiver
				// registered for it must do the closing.
				ChangePasswordActivity.this.sendBroadcast(bc);

			} else {
				changepasshintText.setText(strResp);
			}
		}
	}

}
