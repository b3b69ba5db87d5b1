/*
 * Lists the saved SIP accounts and lets the user switch the session to one, add one through
 * AddAccountActivity, or delete one in edit mode. Accounts are read from AccountDAO into
 * accountList, which the adapter holds by reference, so removals made in the adapter change
 * accountList before it is written back whole. A switch copies the chosen account into the
 * application's UserInfo and ConnInfo and asks for SIP registration. The outcome arrives later as
 * a loginsuccess or loginfailure broadcast, and failure puts the previous account back.
 */
package com.pelmenix.sipphone;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmenix.sipphone.UI.TimeoutProgressDialog;
import com.pelmenix.sipphone.util.ConnInfo;
import com.pelmenix.sipphone.util.ServerUtils;
import com.pelmenix.sipphone.util.UserInfo;
import com.pelmenix.sipphone.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AccountActivity extends Activity implements View.OnClickListener {
	/**
	 * Account rows in display order; the same list object the adapter reads and the one
	 * saveAccountList writes to the database.
	 */
	private ArrayList<AccountModel> accountList;
	/**
	 * When true, rows show a delete icon instead of the check mark; set by switchEditMode and read
	 * in getView.
	 */
	private boolean mIsEditMode;

	private ImageView addImage;
	private TextView addText;
	private TextView editText;
	private TextView finishText;
	private ListView listView;
	private AccountAdapter adapter;
	private TimeoutProgressDialog progressDialog;
	private AppBroadcastReceiver appReceiver;

	/**
	 * Stored server entries, used to turn a server id into connection settings and to show server
	 * names in the rows.
	 */
	private ArrayList<ConnInfo> servers;

	private SharedPreferences loginPrefs;
	/** The session's account before a switch, until the switch's registration reports back. */
	private AccountModel previousAccount;

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		unregisterBroadcastReceiver();
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Utils.showTransparentStatusbar(this);
		setContentView(R.layout.activity_account);
		initViews();

		populateAccountList();
		updateListview();
		
		populateServerList();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes accountList directly, because the adapter shows that same list.
				AccountModel c = accountList.get(position);
				switchToAccount(c);
			}

		});

		// The receiver stays registered until onDestroy, so switch results are handled while this
		// screen exists.
		registerBroadcastReceiver();
	}
	private void populateServerList() {
		ServerUtils serverUtils = new ServerUtils();
		serverUtils.refreshAllStoredServers();
		servers = serverUtils.getAllStoredServers();
	}
	private void registerBroadcastReceiver() {
		appReceiver = new AppBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.pelmenix.sipphone.loginsuccess");
		filter.addAction("com.pelmenix.sipphone.loginfailure");
		registerReceiver(appReceiver, filter);
	}

	private void unregisterBroadcastReceiver() {
		if (appReceiver != null)
			unregisterReceiver(appReceiver);
	}

	private void switchToAccount(AccountModel c) {

		MyApplication myApp = MyApplication.getInstance();
		UserInfo userInfo = myApp.mUserInfo;
		// Snapshot of the current session, kept so restorePreviousAccount can undo the switch if
		// registration is refused or fails.
		previousAccount = new AccountModel(userInfo.getUserDisplayName(), userInfo.getUserName(),
				userInfo.getUserPassword(), myApp.mConnInfo.getServerId(), true);
		
		userInfo.setUserName(c.getAccount());
		userInfo.setAuthName(c.getAccount());
		userInfo.setUserDisplayName(c.getDisplayName());
		userInfo.setUserPwd(c.getPassword());

		ServerUtils.setConnInfoByServerId(MyApplication.getInstance().mConnInfo, this.servers, c.getServerId());
		
		// Domain and SIP server are read back from ConnInfo after setConnInfoByServerId, so they
		// follow the chosen server id.
		userInfo.setUserDomain(myApp.mConnInfo.getSipDomain());
		userInfo.setSipServer(myApp.mConnInfo.getSipServer());

		// Drops the static personal contact list so the previous account's list is no longer held
		// there.
		EMeetingAPIHelper.listofpersonalcontact = null;
		
        // The waiting dialog is dismissed by onLoginSuccess or onLoginFailure, or by its own
        // 60-second timeout.
        showWaitingDialog(); 
        ResultClass resultClass = MyApplication.getInstance().registerToSipServer();
		// The check mark and the auto-login prefs change when the registration request is taken.
		// When it is refused, or its registration fails later, the previous account comes back.
		if (resultClass.result ) {
			setAccountChecked(c);
			saveAutoLoginAccount(c.getAccount(), c.getPassword(),c.getServerId());
			updateListview();
		} else {
			Utils.showTips(resultClass.message);
			restorePreviousAccount();
		}
	}

	/**
	 * Puts the session, the check mark and the auto-login prefs back on the account that was
	 * active before a failed switch, if it is still in the list.
	 */
	private void restorePreviousAccount() {
		// Matches on account name and server id ignoring case; if several rows match, the last one
		// wins. Example: previous 'Bob' on server 'S1' matches a row 'bob' / 's1'.
		AccountModel p = null;
		for (AccountModel model : accountList) {
			if (previousAccount != null && model.getAccount().equalsIgnoreCase(previousAccount.getAccount())
					&& model.getServerId().equalsIgnoreCase(previousAccount.getServerId())) {
				p = model;
			}
		}
		// Cleared before the match is used, so a second failure report finds nothing to restore
		// and returns early.
		previousAccount = null;
		// When the previous account is no longer in the list, the session keeps the settings of
		// the account that failed.
		if (p == null) {
			return;
		}
		MyApplication myApp = MyApplication.getInstance();
		UserInfo userInfo = myApp.mUserInfo;
		userInfo.setUserName(p.getAccount());
		userInfo.setAuthName(p.getAccount());
		userInfo.setUserDisplayName(p.getDisplayName());
		userInfo.setUserPwd(p.getPassword());
		ServerUtils.setConnInfoByServerId(myApp.mConnInfo, this.servers, p.getServerId());
		userInfo.setUserDomain(myApp.mConnInfo.getSipDomain());
		userInfo.setSipServer(myApp.mConnInfo.getSipServer());
		setAccountChecked(p);
		saveAutoLoginAccount(p.getAccount(), p.getPassword(), p.getServerId());
		updateListview();
	}
	/**
	 * Clears the flag on every model in accountList, then sets it on the chosen one. The flag
	 * drives deletion and what saveAccountList stores; row check marks come from the session
	 * instead.
	 */
	private void setAccountChecked(AccountModel selectedItem) {
		// set all to false
		Iterator<AccountModel> iterator = accountList.iterator();
		while (iterator.hasNext()) {
			AccountModel model = iterator.next();
			model.setChecked(false);
		}
		selectedItem.setChecked(true);
	}

	/**
	 * Rewrites the whole ACCOUNT table from accountList in one transaction, so in-memory additions
	 * and removals are saved together.
	 */
	protected void saveAccountList() {		
		AccountDAO dao = new AccountDAO(this);
		dao.saveAllAccounts(accountList);
	}
	/**
	 * Stores the account used for automatic login: remember-me on, user name, encoded password,
	 * the save time in milliseconds and the server id, written synchronously by commit.
	 */
	protected void saveAutoLoginAccount(String name, String password, String serverId) {
		this.loginPrefs = getSharedPreferences(getString(R.string.PREF_NAME), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = loginPrefs.edit();

		editor.putBoolean(this.getString(R.string.PREF_SIP_REMEMBER_ME), true);
		editor.putString(this.getString(R.string.PREF_SIP_USERNAME), name);
		String strPassword = password;

		try {
			strPassword = Utils.encode(strPassword);
		} catch (Exception e) {
			e.printStackTrace();
		}

		editor.putString(this.getString(R.string.PREF_SIP_USERPASSWORD), strPassword);
		editor.putLong(this.getString(R.string.PREF_SIP_PASSSAVEDATE), System.currentTimeMillis());
		editor.putString(this.getString(R.string.PREF_SIP_SERVERID), serverId);

		editor.commit();
	}

	/**
	 * Creates the adapter on the first call; later calls hand it accountList again and redraw,
	 * which also refreshes check marks after a session change.
	 */
	private void updateListview() {

		if (this.adapter == null) {
			this.adapter = new AccountAdapter(this, this.accountList);
			this.listView.setAdapter(this.adapter);
		}
		this.adapter.updateListView(this.accountList);

	}

	private void populateAccountList() {
		AccountDAO dao = new AccountDAO(this);
		accountList = dao.getAllAccounts();
		// With an empty table, seeds it with the session's current account marked checked and
		// makes that the auto-login account, so the list starts with at least one row.
		if (accountList.size() == 0) {
			MyApplication myApp = MyApplication.getInstance();
			AccountModel item = new AccountModel(myApp.mUserInfo.getUserDisplayName(), myApp.mUserInfo.getUserName(), myApp.mUserInfo.getUserPassword(), myApp.mConnInfo.getServerId(), true);
			dao.insertAccount(item);

			this.accountList.add(item);
			
			saveAutoLoginAccount(item.getAccount(), item.getPassword(), item.getServerId());
		} 
	}

	private void initViews() {
		View returnImage = findViewById(R.id.account_returnImage);
		returnImage.setOnClickListener(this);

		View returnText = findViewById(R.id.account_returnText);
		returnText.setOnClickListener(this);

		addImage = (ImageView) findViewById(R.id.account_addImage);
		addImage.setOnClickListener(this);

		addText = (TextView) findViewById(R.id.account_addText);
		addText.setOnClickListener(this);

		editText = (TextView) findViewById(R.id.account_editText);
		editText.setOnClickListener(this);

		finishText = (TextView) findViewById(R.id.account_finishText);
		finishText.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.account_List);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.account_returnImage:
		case R.id.account_returnText: {
			closeThisActivity();
			break;
		}
		// A redraw is needed because getView picks between the check and delete icons from
		// mIsEditMode.
		case R.id.account_editText: {
			switchEditMode(true);
			updateListview();
			break;
		}
		case R.id.account_finishText: {
			switchEditMode(false);
			updateListview();
			break;
		}
		case R.id.account_addImage:
		case R.id.account_addText: {
			showAddAccountActivity();
			break;
		}
		default: {
			break;
		}
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK return adds a row; the whole list is then rewritten to the database,
		// and the view refreshes either way.
		if (resultCode == RESULT_OK) {
			final Bundle extras = data.getExtras();
			// The account arrives as an extra under KEY_ACCOUNT; when that key is absent, get
			// returns null and nothing is added.
			AccountModel account = (AccountModel) extras.get(this.getString(R.string.KEY_ACCOUNT));
			if (account != null) {
				accountList.add(account);
				saveAccountList();				
			}
			updateListview();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	private void showAddAccountActivity() {
		Intent intent = new Intent(this, AddAccountActivity.class);
		this.startActivityForResult(intent, 0);

	}

	private void switchEditMode(boolean b) {
		this.mIsEditMode = b;
		editText.setVisibility(b ? View.GONE : View.VISIBLE);
		finishText.setVisibility(b ? View.VISIBLE : View.GONE);

	}

	private void closeThisActivity() {
		finish();
	}
	public void onLoginSuccess() {
		// Clearing previousAccount ends the switch, so a later failure report finds nothing to
		// roll back.
		previousAccount = null;
		Utils.showTips(getString(R.string.str_account_switch_success));
		if (progressDialog != null)
			progressDialog.dismiss();
	}
	private void showWaitingDialog() {
		// 60000 ms timeout; when it fires, the dialog is only dismissed and the session is left as
		// it is.
		progressDialog = TimeoutProgressDialog.createProgressDialog(AccountActivity.this, 60000, 
            new TimeoutProgressDialog.OnTimeOutListener() {
                @Override
                public void onTimeOut(TimeoutProgressDialog dialog) {
                	if(dialog != null){
                		try {
                			dialog.dismiss();
                		} catch (Exception e) {
                			e.printStackTrace();
                		}
                	}
                }
            } );

		progressDialog.setTitle(getString(R.string.str_login_title));
		progressDialog.setMessage(getString(R.string.str_login_waiting));
		progressDialog.setIndeterminate(true);
		progressDialog.show();
	}

	public void onLoginFailure(int errCode) {
		// Rolls back to the account saved before the switch, then closes the dialog. errCode is 0
		// when the broadcast has no ERRORCODE extra or reading it throws.
		Utils.showTips(getString(R.string.str_account_switch_failure, Utils.changeCodeToString(errCode)));
		restorePreviousAccount();

		if (progressDialog != null)
			progressDialog.dismiss();
	}

	/**
	 * Routes the two login broadcasts to onLoginSuccess or onLoginFailure; with registerReceiver
	 * and no handler, onReceive runs on the main thread.
	 */
	class AppBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.pelmenix.sipphone.loginsuccess".equals(action)) {
				AccountActivity.this.onLoginSuccess();
			}
			if ("com.pelmenix.sipphone.loginfailure".equals(action)) {				
				int errCode = 0;
				try {
					errCode = intent.getIntExtra("ERRORCODE", 0);
				} catch (Exception e) {
					
				}
				AccountActivity.this.onLoginFailure(errCode);
			}
		}
	}

	/**
	 * Draws the account rows and handles the delete icon. It holds the activity's accountList
	 * itself, so removing from it here also removes from the activity's list.
	 */
	class AccountAdapter extends BaseAdapter implements View.OnClickListener {
		private Context mContext;
		private List<AccountModel> list;

		public AccountAdapter(Context context, ArrayList<AccountModel> list) {
			this.mContext = context;
			this.list = list;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(this.mContext);
				convertView = inflater.inflate(R.layout.layout_account_item,
						parent, false);
			}
			TextView displaynameText = (TextView) convertView
					.findViewById(R.id.account_displaynameText);
			TextView accountText = (TextView) convertView
					.findViewById(R.id.account_accountText);
			TextView serverText = (TextView) convertView
					.findViewById(R.id.account_serverText);
			ImageView checkImage = (ImageView) convertView
					.findViewById(R.id.account_checkImage);
			ImageView deleteImage = (ImageView) convertView
					.findViewById(R.id.account_deleteImage);

			// The row position is stored on the delete icon so onClick knows which row to remove;
			// it is set on every bind because convertView is recycled.
			deleteImage.setTag(position);
			deleteImage.setOnClickListener(this);

			displaynameText.setText(this.list.get(position).getDisplayName());
			accountText.setText(this.list.get(position).getAccount());


			// Server names and ids are parallel lists built from servers; the name shown is the
			// one at the id's index, or the raw id when the id is absent. Example: id 's2' at
			// index 1 shows the name at index 1.
			ArrayList<String> arr_server = ServerUtils.getServerNameArray(AccountActivity.this.servers);
			ArrayList<String> arr_serverid = ServerUtils.getServerIdArray(AccountActivity.this.servers);

			String serverId = this.list.get(position).getServerId();
			int pos = arr_serverid.indexOf(serverId);
			serverText.setText(pos > -1 ? arr_server.get(pos) : serverId);
			
			boolean checked = false;
			// A row is checked when both its account and its server id equal the session's,
			// ignoring case; any exception, such as a null value, leaves it unchecked.
			try {
				checked = MyApplication.getInstance().mUserInfo.getUserName().equalsIgnoreCase(this.list.get(position).getAccount())
						&& MyApplication.getInstance().mConnInfo.getServerId().equalsIgnoreCase(this.list.get(position).getServerId());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// For the checked row, a session password that differs from the stored one is copied
			// into the model and saved with updateAccount, keyed by the row's ID.
			if (checked && !MyApplication.getInstance().mUserInfo.getUserPassword().equals(this.list.get(position).getPassword())) {
				AccountModel c = accountList.get(position);
				c.setPassword(MyApplication.getInstance().mUserInfo.getUserPassword());
				AccountDAO dao = new AccountDAO(AccountActivity.this);
				dao.updateAccount(c);
			}
			checkImage.setImageResource(checked ? R.drawable.radiobutton_checked_blue	: R.drawable.radiobutton_unchecked);

			if (AccountActivity.this.mIsEditMode) {
				checkImage.setVisibility(View.GONE);
				deleteImage.setVisibility(View.VISIBLE);
			} else {
				checkImage.setVisibility(View.VISIBLE);
				deleteImage.setVisibility(View.GONE);
			}

			return convertView;
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.account_deleteImage) {
				// The last remaining account cannot be deleted; a tip is shown instead.
				if(this.list.size()>1) {
					int position = (Integer) v.getTag();
					// Deleting the row whose stored flag is checked moves the session to the first
					// remaining row through a full registration switch.
					boolean needswitch = this.list.get(position).isChecked();
					this.list.remove(position);
					if(needswitch && this.list.size()>0) {
						AccountActivity.this.switchToAccount(this.list.get(0));
					}
					// Saved after the removal and any switch, so the rewritten table carries the
					// updated checked flags.
					AccountActivity.this.saveAccountList();
					AccountActivity.this.updateListview();
				} else {
					Utils.showTips(AccountActivity.this.getString(R.string.str_account_keepOneAccount));
				}
			}
		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public Object getItem(int position) {
			return this.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Swaps in the list and redraws; a null list is stored, but no redraw is requested.
		 */
		public void updateListView(ArrayList<AccountModel> list) {
			this.list = list;

			if (list != null) {
				notifyDataSetChanged();
			}
		}

	}

}
