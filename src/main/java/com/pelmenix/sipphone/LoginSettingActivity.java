/*
 * Runs a pre-login settings screen where each tapped row leads to one action: picking a stored SIP
 * server, choosing the transport, entering a private-server key, or opening the system-info and
 * speed-test screens. onClick sends each view id to its handler. The server and transport choices
 * are written to shared preferences from single-choice dialogs. The private-server path refreshes
 * its list on a background thread and only then builds the key dialog on the UI thread. A server
 * choice also passes the application's mConnInfo, with the chosen id, to
 * ServerUtils.setConnInfoByServerId.
 */
package com.pelmenix.sipphone;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmenix.sipphone.checkphoneinfo.SystemInfoActivity;
import com.pelmenix.sipphone.util.ConnInfo;
import com.pelmenix.sipphone.util.ServerUtils;
import com.pelmenix.sipphone.util.Utils;
import com.pelmenix.sipsdk.CCISipEnumDefine;

import java.util.ArrayList;

public class LoginSettingActivity extends Activity implements OnClickListener{

	private TextView returnText;
	private ImageView returnImage;
	
	private RelativeLayout speedTestView;
	private RelativeLayout serverSettingView;
	private RelativeLayout transportView;
	private RelativeLayout privateServerView;
	private RelativeLayout systemCheckView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.showTransparentStatusbar(this);
		setContentView(R.layout.activity_loginsetting);
		initViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Each row is registered with this activity as its listener, so the switch in onClick handles
	 * every tap; a view id missing from the layout would make setOnClickListener throw.
	 */
	private void initViews()
	{
		returnImage = (ImageView)findViewById(R.id.loginsettting_returnImage);
		returnImage.setOnClickListener(this);
		
		returnText = (TextView)findViewById((R.id.loginsettting_returnText));
		returnText.setOnClickListener(this);
		
		serverSettingView = (RelativeLayout)findViewById(R.id.loginsetting_server);
		serverSettingView.setOnClickListener(this);
		
		transportView =  (RelativeLayout)findViewById(R.id.loginsetting_transportInfo);
		transportView.setOnClickListener(this);
		
		privateServerView = (RelativeLayout)findViewById(R.id.loginsetting_privateServerInfo);
		privateServerView.setOnClickListener(this);
		
		systemCheckView = (RelativeLayout)findViewById(R.id.loginsetting_systemcheck);
		systemCheckView.setOnClickListener(this);
		
		speedTestView = (RelativeLayout)findViewById(R.id.loginsetting_speedTest);
		speedTestView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		switch (vId) {
		// The return image and the return text share one case, so either one closes the screen.
		case R.id.loginsettting_returnImage:
		case R.id.loginsettting_returnText:
			closeThisActivity();
			break;
		case R.id.loginsetting_server:
		{
			showSelectServerDialog();
		}
			break;
		case R.id.loginsetting_transportInfo:
		{
			showModifyTransportDialog();
		}
			break;
		case R.id.loginsetting_privateServerInfo:
		{
			showPrivateServerDialog();
		}
			break;
		case R.id.loginsetting_systemcheck:
		{
			showSystemInfo();
		}
			break;
		case R.id.loginsetting_speedTest:
		{	
			showSpeedTestActivity();
		}
			break;
		default:
			break;
		}
	}

	/** Refreshes private servers in the background, then asks for a server key. */
	private class InvokePrivateServerTask extends AsyncTask< Void, Void, Void >
	{
		/**
		 * The same ServerUtils instance is used by both phases, so the list refreshed in
		 * doInBackground is the one read in onPostExecute; each tap creates a new task and so a
		 * new instance.
		 */
		private ServerUtils serverUtils = new ServerUtils();
		@Override
		protected Void doInBackground(Void... params) {
			serverUtils.refreshAllPrivateServers();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void param) {
			// onPostExecute runs on the UI thread, which is why the dialog is built here and not
			// in doInBackground.
			final ArrayList<ConnInfo> privateservers = serverUtils.getAllPrivateServers();
			
			final Dialog dialog = new Dialog(LoginSettingActivity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.layout_privateserver);
			final EditText keyEdit = (EditText)dialog.findViewById(R.id.keyEdit);
			Button positive = (Button)dialog.findViewById(R.id.okButton);
			Button negative = (Button)dialog.findViewById(R.id.cancelButton);
			final TextView hintText = (TextView)dialog.findViewById(R.id.hintText);
			
			positive.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The hint is hidden on every press, so a "wrong key" message from an earlier
					// try does not stay visible after the next attempt.
					hintText.setVisibility(View.INVISIBLE);
					// Input that is only whitespace counts as empty: the field shakes and no
					// lookup is made.
					if ("".equals(keyEdit.getText().toString().trim())) 
					{
						shakeAnimAt(keyEdit);
					}else{
						String keyStr = keyEdit.getText().toString().trim();
						// The key is matched against the list captured when the dialog was built.
						// On a match the connection is saved and the dialog closes. Otherwise the
						// hint is shown and the field shakes, leaving the dialog open for another
						// try.
						ConnInfo conn = ServerUtils.findConnInfoByKey(keyStr, privateservers);
						if (conn != null) 
						{
							Utils.showTips(getString(R.string.str_loginsetting_rightseverkey));
							serverUtils.saveConnInfoToPref(conn);
							dialog.dismiss();
						}else{
							hintText.setVisibility(View.VISIBLE);
							shakeAnimAt(keyEdit);
						}
					}					
				}
			});
			
			negative.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			dialog.show();
		}
	}
	
	private void shakeAnimAt(EditText aEdit)
	{
		Animation shake = AnimationUtils.loadAnimation(this, R.anim.shakeanim);
		aEdit.startAnimation(shake);
	}
	private void showPrivateServerDialog()
	{
		// execute returns at once; the dialog appears only after the refresh finishes.
		new InvokePrivateServerTask().execute();
	}
	
	private void showSelectServerDialog() 
	{
		// The server id lives in the named preference file, while the transport uses the default
		// preferences, so the two settings are stored separately.
		final SharedPreferences sp = getSharedPreferences(getString(R.string.PREF_NAME), MODE_PRIVATE);
		
		final ServerUtils serverUtils = new ServerUtils();
		// The refresh runs before the read, so the names and ids built below come from the same
		// list. The dialog shows names, and the tapped index is mapped back through arr_serverid,
		// so the two lists are used in parallel by position.
		serverUtils.refreshAllStoredServers();
		final ArrayList<ConnInfo> servers = serverUtils.getAllStoredServers();
		final ArrayList<String> arr_server = ServerUtils.getServerNameArray(servers);
		String[] arr_servername = new String[arr_server.size()];
		arr_servername = arr_server.toArray(arr_servername);
		final ArrayList<String> arr_serverid = ServerUtils.getServerIdArray(servers);
		int oldValue = 0;
		try {
			String sValue = sp.getString(getString(R.string.PREF_SIP_SERVERID), ConnInfo.DEFAULT_SERVER_ID);
			// If the stored id is in the list, its position is checked; for ids [a, b, c] with b
			// stored, item 1 is preselected. An unknown id falls back to item 0.
			int position = arr_serverid.indexOf(sValue);
			if(position > -1 )
				oldValue = position;
			else
				oldValue = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		new AlertDialog.Builder(this).setTitle(getString(R.string.PREF_SIP_SERVER_TITLE))
									 .setSingleChoiceItems(arr_servername, oldValue, new DialogInterface.OnClickListener() {
									 
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// which is the row index in the dialog, so it selects the
										// id at the same position.
										String newValue = arr_serverid.get(which);
										try {
											Editor editor = sp.edit();
											editor.putString(getString(R.string.PREF_SIP_SERVERID), newValue);
											editor.apply();
											
											ServerUtils.setConnInfoByServerId(MyApplication.getInstance().mConnInfo, servers,newValue);
										} catch (Exception e) {
											e.printStackTrace();
										}
										dialog.dismiss();
									}
			}).setNegativeButton(getString(R.string.str_cancel), null)
			  .show();
	}
	
	private void showModifyTransportDialog()
	{
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		final String[] arrTrans = getResources().getStringArray(R.array.arr_transport);
		final int[] arrTransValue = getResources().getIntArray(R.array.arr_transport_value);
		// The stored transport value is parsed and used directly as the index of the checked item;
		// if parsing fails, item 1 stays checked.
		int oldValue = 1;
		try {
			// When no value is stored, the TLS enum constant is the default, written as a string
			// to match getString.
			String sValue = prefs.getString(getString(R.string.PREF_ACCOUNT_TRANSPORT), String.valueOf(CCISipEnumDefine.ENUM_TRANSPORT_TLS));
			oldValue = Integer.parseInt(sValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		new AlertDialog.Builder(this).setTitle(getString(R.string.PREF_ACCOUNT_TRANSPORT_TITLE))
									 .setSingleChoiceItems(arrTrans, oldValue, new DialogInterface.OnClickListener() {
		
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The chosen row is mapped to its entry in
										// arr_transport_value and stored as a string, matching how
										// the value is read back above.
										String newValue = String.valueOf(arrTransValue[which]);
										try {
											Editor editor = prefs.edit();
											editor.putString(getString(R.string.PREF_ACCOUNT_TRANSPORT), newValue);
											editor.apply();
										} catch (Exception e) {
											e.printStackTrace();
										}
										dialog.dismiss();
									}
			}).setNegativeButton(getString(R.string.str_cancel), null)
			  .show();
	}
	
	private void closeThisActivity()
	{
		this.finish();
	}
	
	private void showSpeedTestActivity()
	{
		Intent intent = new Intent();
		// SpeedTestActivity is started on top of this screen, so returning from it comes back
		// here.
		intent.setClass(this, SpeedTestActivity.class);
		startActivity(intent);
	}
	private void showSystemInfo()
	{
		Intent intent = new Intent(this,SystemInfoActivity.class);
		startActivity(intent);
	}
}
