/*
 * Shows the far-end number of the current call behind an incoming or outgoing label, then tries to
 * show a contact name beside it. onResume starts SearchContactsTask with the number's address; the
 * task runs the server contact search when a session id is present and, back on the UI thread,
 * shows the first result whose address matches and stores that name on the current session. With
 * no match or no results the name label is hidden.
 */
package com.pelmenix.sipphone;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmenix.sipphone.contact.ContactModel;
import com.pelmenix.sipphone.util.Session;
import com.pelmenix.sipphone.util.Utils;

import java.util.ArrayList;

/**
 * 呼出通话页面
 * 
 * 
 */
public class CallOutFragment extends Fragment {
	/**
	 * Empty until onCreateView copies it from the current session, and stays empty if there is
	 * none.
	 */
	private String callNumber = "";
	private TextView contactNameView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Log.i("CCI", "CallOutFragment.onCreateView");
		View myView = inflater.inflate(R.layout.calloutfragment, container, false);
		TextView tvCallNumber = (TextView) myView.findViewById(R.id.tvCallNumber);
		contactNameView = (TextView) myView.findViewById(R.id.outgoing_name_to_contact);

		// Defaults to the outgoing label when there is no current session.
		boolean isCallin = false;
		Session curSession = MyApplication.getInstance().getCurrentSession();
		if(curSession != null){
			isCallin = curSession.getCallDirection() == CallDirection.Incoming;
			callNumber = curSession.getFarEndNumber();
		}
		
		if(isCallin){
			tvCallNumber.setText(this.getString(R.string.str_call_callin) + callNumber);
		} else {
			tvCallNumber.setText(this.getString(R.string.str_call_callout) + callNumber);
		}
		
		
		return myView;
	}

	@Override
	public void onDestroyView() {
		Log.i("CCI", "CallOutFragment.onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		try{
			// Any exception while building the address or starting the task is printed and the
			// name lookup is skipped.
			SipAddress sipAddress = new SipAddress(this.callNumber);
			String strAddress = sipAddress.getAddress();
			// 按对方地址查找联系人名称
			new SearchContactsTask().execute(strAddress);
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 按号码搜索通讯录联系人
	 * 
	 * 
	 */
	private class SearchContactsTask extends
			AsyncTask<String, Void, ArrayList<ContactModel>> {
		/**
		 * Keeps the normalized search key so onPostExecute can compare the results against it.
		 */
		private String keywords = "";

		// 后台运行任务
		@Override
		protected ArrayList<ContactModel> doInBackground(String... params) {
			keywords = params[0];
			// 如果是省略域名的号码，先进行处理
			if(!keywords.contains("@")){
				keywords = keywords + "@" + MyApplication.getInstance().mConnInfo.getSipDomain();
			}
			ArrayList<ContactModel> result = null;
			// An empty session id means not logged in: the result stays null and only the response
			// message is set.
			if (!EMeetingAPIHelper.getJSessionID().equals("")) {
				Log.i("CCI", "从服务器搜索了通讯录数据");
				result = EMeetingAPIHelper.getSearchContacts(keywords);
			} else {
				//未登录
				EMeetingAPIHelper
						.setResponseMsg(CallOutFragment.this
								.getString(R.string.err_not_login));
			}
			return result;
		}

		// 前台处理
		@Override
		protected void onPostExecute(ArrayList<ContactModel> contacts) {
			try {
				// A null list comes from the not-logged-in path and only hides the label, leaving
				// its text as it was.
				if (contacts != null) {
					if (contacts.size() > 0) {
						boolean matched = false;
						for (ContactModel cm : contacts) {
							//判断是否是同一个地址
							if(!Utils.isSameAddress(keywords, cm.getAddress())){
								continue; // 不是同一地址
							}
							String strDisplayName = cm.getName();
							
							contactNameView.setText(CallOutFragment.this
									.getString(R.string.str_incoming_name_to_contact, strDisplayName));
							contactNameView.setVisibility(View.VISIBLE);
							
							// Also records the name on the current session, so later readers of
							// that session see it.
							MyApplication.getInstance().getCurrentSession().setFarEndDisplayName(strDisplayName);
							
							matched = true;
							break;
						}
						if(!matched){
							//隐藏联系人名称标签
							contactNameView.setVisibility(View.INVISIBLE);
							contactNameView.setText(
									CallOutFragment.this.getString(R.string.str_incoming_name_to_contact_notfound));
						}
					} else {
						//隐藏联系人名称标签
						contactNameView.setVisibility(View.INVISIBLE);
						contactNameView.setText(
								CallOutFragment.this.getString(R.string.str_incoming_name_to_contact_notfound));
					}
				} else {
					//隐藏联系人名称标签
					contactNameView.setVisibility(View.INVISIBLE);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
