/*
 * Collects a display name, account name, password and server choice for a new account, checks them
 * against the accounts already stored, and hands the result back to the caller instead of saving
 * it. onCreate fills the server spinner and loads the stored accounts before any click can be
 * handled, so onClick can find the server id by spinner position and test for duplicates. On
 * success the new AccountModel travels back in the result Intent under the KEY_ACCOUNT extra with
 * RESULT_OK, while cancel returns RESULT_CANCELED with no data.
 */
package com.pelmenix.sipphone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelmenix.sipphone.util.ConnInfo;
import com.pelmenix.sipphone.util.ServerUtils;
import com.pelmenix.sipphone.util.Utils;

import java.util.ArrayList;

public class AddAccountActivity extends Activity implements View.OnClickListener {
	private EditText displaynameEdit;
	private EditText nameEdit;
	private EditText passwordEdit;
	private Spinner serverSpinner;
	/**
	 * Filled from the same server list as arr_serverid in initDomainSpinner, so index i of both
	 * lists refers to the same server; onClick relies on that pairing.
	 */
	private ArrayList<String> arr_server;
	private ArrayList<String> arr_serverid;
	private TextView saveText;
	private TextView cancelText;
	private TextView hintText;
	/**
	 * Snapshot of the stored accounts, loaded once in onCreate; both duplicate checks read it.
	 */
	private ArrayList<AccountModel> accountList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Utils.showTransparentStatusbar(this);
		setContentView(R.layout.activity_addaccount);
		hintText = (TextView) this.findViewById(R.id.addaccount_hintText);

		saveText = (TextView) this.findViewById(R.id.addaccount_finishText);
		saveText.setOnClickListener(this);
		cancelText = (TextView) this.findViewById(R.id.addaccount_cancelText);
		cancelText.setOnClickListener(this);

		displaynameEdit = (EditText) this
				.findViewById(R.id.addaccount_displayname_edit);

		nameEdit = (EditText) this.findViewById(R.id.addaccount_name_edit);
		passwordEdit = (EditText) this
				.findViewById(R.id.addaccount_password_edit);
		serverSpinner = (Spinner) this.findViewById(R.id.addaccount_server_spinner);
		// Both calls must finish before onClick runs, because it reads the spinner lists and
		// accountList.
		initDomainSpinner();
		populateAccountList();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		// Checks run in a fixed order and stop at the first failure, leaving one message in
		// hintText: empty display name, duplicate display name, empty account name, empty
		// password, no server selected, then the same account on the same server.
		if (v.getId() == R.id.addaccount_finishText) {
			if (displaynameEdit.getText().toString().trim().length() == 0) {
				hintText.setText(getString(R.string.str_cannotempty,
						getString(R.string.str_account_displayname)));
				return;
			}
			if (existsDisplayName(displaynameEdit.getText().toString())) {
				hintText.setText(getString(R.string.str_exists,
						getString(R.string.str_account_displayname)));
				return;
			}
			if (nameEdit.getText().toString().trim().length() == 0) {
				hintText.setText(getString(R.string.str_cannotempty,
						getString(R.string.str_account_name)));
				return;
			}
			if (passwordEdit.getText().toString().trim().length() == 0) {
				hintText.setText(getString(R.string.str_cannotempty,
						getString(R.string.str_account_password)));
				return;
			}
			if (serverSpinner.getSelectedItem() == null) {
				hintText.setText(getString(R.string.str_cannotempty,
						getString(R.string.str_account_server)));
				return;
			}

			// 选择的项目
			int pos = serverSpinner.getSelectedItemPosition();
			// The spinner position indexes arr_serverid because the adapter was built from the
			// parallel arr_server list.
			String aId = arr_serverid.get(pos);

			if (existsAccount(nameEdit.getText().toString().trim(), aId)) {
				hintText.setText(getString(R.string.str_exists,
						getString(R.string.str_account_name)));
				return;
			}

			Intent intent = new Intent();
			String displayname = displaynameEdit.getText().toString().trim();
			String accountname = nameEdit.getText().toString().trim();
			// The password is kept untrimmed, unlike the two names, although the empty check above
			// used its trimmed text.
			String password = passwordEdit.getText().toString();
			AccountModel account = new AccountModel(displayname, accountname,
					password, aId, false);
			intent.putExtra(this.getString(R.string.KEY_ACCOUNT), account);
			AddAccountActivity.this.setResult(RESULT_OK, intent);
			finish();
		}

		if (v.getId() == R.id.addaccount_cancelText) {
			AddAccountActivity.this.setResult(RESULT_CANCELED, null);
			finish();
		}

	}

	/**
	 * Returns true when a stored account has both the same name and the same server id, compared
	 * case-insensitively; for example "Alice" on server "3" matches a stored "alice" on "3" but
	 * not on "4". An empty accountList gives false.
	 */
	private boolean existsAccount(String name, String sid) {
		boolean b = false;

		for (AccountModel model : accountList) {
			// 帐号加服务器相同即视为已存在
			if ((model.getAccount().equalsIgnoreCase(name))
					&& (model.getServerId().equalsIgnoreCase(sid))) {
				b = true;
				break;
			}
		}
		return b;
	}
	
	/**
	 * Case-insensitive match of the display name against each stored account, stopping at the
	 * first hit; an empty list gives false.
	 */
	private boolean existsDisplayName(String displayName){
		boolean bexists = false;
		for (AccountModel am : this.accountList) {
			if(am.getDisplayName().equalsIgnoreCase(displayName)){
				bexists = true;
				break;
			}
		}
		return bexists;
	}

	private void populateAccountList() {
		AccountDAO dao = new AccountDAO(this);
		accountList = dao.getAllAccounts();
	}

	/**
	 * Refreshes the stored servers first, then derives the parallel name and id lists from one
	 * list so their positions line up; only the names reach the adapter.
	 */
	private void initDomainSpinner() {
		ServerUtils sUtils = new ServerUtils();
		sUtils.refreshAllStoredServers();

		ArrayList<ConnInfo> servers = sUtils.getAllStoredServers();

		arr_server = ServerUtils.getServerNameArray(servers);
		arr_serverid = ServerUtils.getServerIdArray(servers);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.layout_spinner_list_display, arr_server);
		serverSpinner.setAdapter(adapter);
		adapter.setDropDownViewResource(R.layout.layout_spinner_list_item);
		serverSpinner.setPrompt("选择服务器");

		// 添加事件Spinner事件监听
		serverSpinner.setOnItemSelectedListener(new SpinnerOnSelectedListener());
	}

	/**
	 * Selection events are received but ignored; onClick reads the current selection directly.
	 */
	class SpinnerOnSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position,
				long l) {
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
}
