/*
 * Shows the members of one contact group in a letter-indexed list. The user can filter them by
 * name or initial letters, tap one to start a call, and change the group's membership. The list is
 * the same object as EMeetingAPIHelper.listoftempcontact. Added or reselected members are written
 * into it, sorted, and sent to the server by a background edit-group task. Delete mode swaps the
 * add-menu button for a finish button, and each row the adapter deletes is reported to the server
 * by its own task. The adapter is only built on resume, so filtering and sidebar touches do
 * nothing until then.
 */
package com.pelmenix.sipphone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmenix.sipphone.UI.SlideListView;
import com.pelmenix.sipphone.contact.CharacterParser;
import com.pelmenix.sipphone.contact.ClearEditText;
import com.pelmenix.sipphone.contact.ContactGroupModel;
import com.pelmenix.sipphone.contact.ContactModel;
import com.pelmenix.sipphone.contact.PinyinComparator;
import com.pelmenix.sipphone.contact.SideBar;
import com.pelmenix.sipphone.contact.SortAdapter;
import com.pelmenix.sipphone.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ContactsMemberActivity extends Activity implements android.view.View.OnClickListener,AdapterView.OnItemClickListener{
	/**
	 * Request codes shared by startActivityForResult and onActivityResult: adding one contact uses
	 * 1 and reselecting the member set uses 0.
	 */
	private  static int ENUM_ADDMEMBER=1;
	private  static int ENUM_MODIFYMEMBER=0;
	ImageView returnButton;
	SlideListView contactListView;
	ArrayList<ContactModel> contactList;
	TextView noContactText;
	
	private ImageView addmenuButton;
	private TextView finishButton;
	private PopupWindow popupWindow;
	/**
	 * Read from the launching intent; it decides whether the add-menu button is shown at start.
	 */
	private boolean showModifyMenu;
	/**
	 * The group whose members are shown; its id, name and description go with every save, and its
	 * id goes with every single-member delete.
	 */
	private ContactGroupModel group;
	public ContactSortAdapter getAdapter() {
		return adapter;
	}
	private SideBar sideBar;
	private TextView dialog;
	ContactSortAdapter adapter;
	private ClearEditText clearEditText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		Utils.showTransparentStatusbar(this);
		
		this.setContentView(R.layout.activity_contactsmember); 
		
		// If the intent carries no extras, showModifyMenu stays false and group stays null.
		try{
			Intent intent=getIntent();
			Bundle bundle=intent.getExtras();
			if(bundle!=null)
			{
				showModifyMenu=bundle.getBoolean(this.getString(R.string.KEY_SHOWMODIFYMENU));
				group=(ContactGroupModel) bundle.getSerializable(this.getString(R.string.KEY_GROUPDATA));
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		addmenuButton=(ImageView)findViewById(R.id.addMenuimage);
		addmenuButton.setVisibility(showModifyMenu?View.VISIBLE:View.GONE);
		addmenuButton.setOnClickListener(this);
		
		finishButton=(TextView)findViewById(R.id.contactsmember_finishButton);
		finishButton.setOnClickListener(this);
		
		// Assigns a reference, not a copy, so every add, clear or sort below also changes the
		// helper's static list.
		contactList=EMeetingAPIHelper.listoftempcontact;
		
		returnButton=(ImageView)findViewById(R.id.contactsmember_returnButton);
		returnButton.setOnClickListener(this);
		
		contactListView=(SlideListView)this.findViewById(R.id.contactsmember_listview);
		
		noContactText=(TextView)findViewById(R.id.contactsmember_noContact);
		contactListView.setOnItemClickListener(this);
		contactListView.initSlideMode(SlideListView.MOD_FORBID);
		
		sideBar = (SideBar) findViewById(R.id.contactsmember_sidebar);
		dialog = (TextView) findViewById(R.id.contactsmember_dialog);
		sideBar.setTextView(dialog);
		
		//设置右侧SideBar触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			
			@Override
			public void onTouchingLetterChanged(String s) {
				// The sidebar is ignored until the adapter exists and a list is loaded.
				if(adapter!=null && contactList!=null)
				{
					//该字母首次出现的位置
					int position = adapter.getPositionForSection(s.charAt(0));
					// -1 means no contact's section matches the touched letter, so the list jumps
					// to the top instead.
					if(position != -1){
						try {
							contactListView.setSelection(position);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					else
					{
						try {
							contactListView.setSelection(0);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		
		clearEditText = (ClearEditText) findViewById(R.id.contactsmember_filter_edit);
		
		//根据输入框输入值的改变来过滤搜索
		clearEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		super.onCreate(savedInstanceState);
	}
	/**
	 * 按名称或拼音首字母过滤联系人列表
	 * @param filterStr
	 */
	private void filterData(String filterStr)
	{
		ArrayList<ContactModel> filteredList = new ArrayList<ContactModel>();
		// Without a list the adapter is left untouched.
		if(contactList==null)
		{
			return;
		}
		// An empty filter hands the adapter contactList itself, so the full live list is shown
		// again.
		if(TextUtils.isEmpty(filterStr)){
			filteredList = contactList;
		}else{
			filteredList.clear();
			for(ContactModel sortModel : contactList){
				String name = sortModel.getName();
				// The name and the filter are lowercased. For example, "Zhang" becomes "zhang", which
				// the filter "Zh" matches directly or through its initial-letter string.
				name=name.toLowerCase(Locale.getDefault());
				if(name.indexOf(filterStr.toLowerCase(Locale.getDefault())) != -1 || CharacterParser.getSimpleCharsOfString(name).contains(filterStr.toLowerCase(Locale.getDefault())))
				{
					filteredList.add(sortModel);
				}
			}
		}
		if(adapter!=null)
		{
			adapter.updateListView(filteredList);
		}
	}
	@Override
	public void onClick(View v) {
		// Buttons in the popup menu also report here, because showGroupMemberMenu registers this
		// activity as their listener. Each popup action dismisses the menu after starting its
		// work.
		final int id=v.getId(); 
		
		if(id==R.id.contactsmember_returnButton)
		{
			this.finish();
		}
		else if(id==R.id.addMenuimage)
		{
			showGroupMemberMenu();
		}
		else if(id==R.id.newGroupMember)
		{
			showAddGroupMemberActivity();
			hideGroupMemberMenu();
		}
		else if(id==R.id.modifyGroupMember)
		{
			showModifyGroupMemberActivity();
			hideGroupMemberMenu();
		}
		else if(id==R.id.delGroupMember)
		{
			switchDelMode(true);
			hideGroupMemberMenu();
		}
		else if(id==R.id.contactsmember_finishButton)
		{
			switchDelMode(false);
		}
		
	}
	/**
	 * 切换删除状态
	 * @param isDelMode
	 */
	private void switchDelMode(boolean isDelMode)
	{
		// Leaving delete mode always shows the add-menu button, whatever showModifyMenu was at
		// start.
		if(isDelMode)
		{
			addmenuButton.setVisibility(View.GONE);
			finishButton.setVisibility(View.VISIBLE);
		}
		else
		{
			addmenuButton.setVisibility(View.VISIBLE);
			finishButton.setVisibility(View.GONE);
		}
		// The refresh uses the full contactList, so the rows shown are no longer filtered even if
		// filter text is still entered.
		adapter.setDeleteMode(isDelMode);
		adapter.updateListView(contactList);		
	}
	
	private void showGroupMemberMenu()
	{
		View popView = this.getLayoutInflater().inflate(R.layout.layout_groupmember_addmenu,null,false);
		
		// A new popup is built on every open; the last argument makes it focusable.
		popupWindow=new PopupWindow(popView, 
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true); 
		popupWindow.setAnimationStyle(R.style.AnimTools);
		
		Button button=(Button)popView.findViewById(R.id.newGroupMember);
		button.setOnClickListener(this);
		
		button=(Button)popView.findViewById(R.id.modifyGroupMember);
		button.setOnClickListener(this);
		
		button=(Button)popView.findViewById(R.id.delGroupMember);
		button.setOnClickListener(this);
		
		// A touch that reaches the popup's root view closes the menu; returning false leaves the
		// event unconsumed.
		popView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideGroupMemberMenu();
				return false;
			}
		});
		popupWindow.showAsDropDown(addmenuButton, 0, 0);	
	}
	private void hideGroupMemberMenu()
	{
		// Makes hiding a no-op when the menu was never opened or is already closed.
		if (popupWindow!=null&&popupWindow.isShowing()){
			popupWindow.dismiss();
		}		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// For an added contact, the sort letters are set to the lowercased result of
		// CharacterParser.getSimpleCharsOfString on its name, then the list is re-sorted with
		// PinyinComparator. The whole group is saved on RESULT_OK even when no contact came back.
		if(requestCode==ENUM_ADDMEMBER)
		{
			if(resultCode==RESULT_OK)
			{
				Bundle bundle=data.getExtras();
				Object member=bundle.get(this.getString(R.string.KEY_NEWCONTACTDATA));
				if(member!=null)
				{
					ContactModel contactdata=(ContactModel) member;
					String name=CharacterParser.getSimpleCharsOfString(contactdata.getName());
					name=name.toLowerCase(Locale.getDefault());
					contactdata.setSortLetters(name);
					contactList.add(contactdata);
				}
				 // 根据a-z进行排序源数据
				 if(contactList!=null && contactList.size()>0)
				 {
					 PinyinComparator pinyin = new PinyinComparator();
					 Collections.sort(contactList, pinyin); 
				 }
				saveGroupMembers();
			}
		}
		else if(requestCode==ENUM_MODIFYMEMBER)
		{
			if(resultCode==RESULT_OK)
			{
				Bundle bundle=data.getExtras();
				Object members=bundle.get(this.getString(R.string.KEY_SELECTION));
				if(members!=null)
				{
					// The list is cleared and refilled in place, so contactList and the helper's
					// static list stay one object.
					contactList.clear();
					// If the returned value is not an ArrayList, the list stays empty and that
					// empty membership is saved.
					if(members instanceof ArrayList<?>)
					{
						contactList.addAll((ArrayList<ContactModel>)members);
					}
					if(contactList!=null && contactList.size()>0)
					{
						PinyinComparator pinyin = new PinyinComparator();
						Collections.sort(contactList, pinyin); 
					}
					saveGroupMembers();
				}
			}
		}
	}

	private void saveGroupMembers()
	{
	   // Parameters go in the order id, name, description. The task reads contactList itself when
	   // it runs in the background rather than taking a snapshot now.
	   new InvokeEditGroupContactsTask().execute(new String[]{group.getId(),group.getName(),group.getDesc()});
	}
	private void showAddGroupMemberActivity()
	{
		Intent intent = new Intent(this, AddContactActivity.class);
		this.startActivityForResult(intent, ENUM_ADDMEMBER); 
	}
	private void showModifyGroupMemberActivity()
	{
		Intent intent = new Intent(this, SelectMemberActivity.class);
		// The current members are sent as the starting selection; SelectMemberActivity's result
		// comes back under the same key.
		intent.putExtra(this.getString(R.string.KEY_SELECTION), contactList);
		this.startActivityForResult(intent, ENUM_MODIFYMEMBER); 
	}
	private int lvPos=0;
	@Override
	public void onPause() {
		// Stores the first visible row so hideListAndDisplayMessageIfEmpty can scroll back to it
		// on resume.
		lvPos=contactListView.getFirstVisiblePosition();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		try{
			hideListAndDisplayMessageIfEmpty();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void hideListAndDisplayMessageIfEmpty()
	{
		// The adapter is created once, on the first resume that has a list; if the list is null, a
		// null adapter is set.
		if(contactList!=null && adapter==null)
		{
			adapter=new ContactSortAdapter(this, contactList);
		}
		contactListView.setAdapter(adapter);
		// An empty or missing list hides the ListView and shows the no-contact message instead.
		if(contactList==null || contactList.size()==0)
		{
			noContactText.setVisibility(View.VISIBLE);
			contactListView.setVisibility(View.GONE);
		}
		else
		{
			noContactText.setVisibility(View.GONE);
			contactListView.setVisibility(View.VISIBLE);
			if (contactListView.getCount() > 0){
				contactListView.setSelection(lvPos);
			}
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The call is requested by broadcasting the "callto" action with the row's ADDRESS and
		// NAME extras. A null row or any failure is only logged.
		ContactModel contact=(ContactModel) contactListView.getItemAtPosition(position);
		
		try{
			String contactName = contact.getName();
			String contactNumber= contact.getAddress();

			Intent callIntent=new Intent("com.pelmenix.sipphone.callto");
			callIntent.putExtra("ADDRESS", contactNumber);
			callIntent.putExtra("NAME", contactName);
			sendBroadcast(callIntent);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private class InvokeEditGroupContactsTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {

			Boolean ok;
			// An empty session id is treated as not logged in. The not-logged-in message is then
			// stored in the helper for onPostExecute to show.
			if(!EMeetingAPIHelper.getJSessionID().equals(""))
			{
				// This local group shadows the activity's field; it is rebuilt from the parameters
				// plus the current contactList.
				ContactGroupModel group=new ContactGroupModel();
				group.setId(params[0]);
				group.setName(params[1]);
				group.setDesc(params[2]);
				group.setContactList(contactList);
				ok=EMeetingAPIHelper.editGroup(group);
			}
			else
			{
				ok=false;
				EMeetingAPIHelper.setResponseMsg(ContactsMemberActivity.this.getString(R.string.err_not_login));
			}
			return ok;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Log.i("CCI", "修改群组 api执行完成,结果" + result);
			super.onPostExecute(result);
			// On success the adapter is refreshed with the full list. On failure only the helper's
			// response message is shown, and the local list keeps its new contents.
			if (result) {
				try {
					ContactsMemberActivity.this.adapter.updateListView(contactList);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Utils.showTips(EMeetingAPIHelper.getResponseMsg());
			}
		}
	}
	
	private class ContactSortAdapter extends SortAdapter
	{
		public ContactSortAdapter(Context context, List<ContactModel> data) {
			super(context, data);
		}
		@Override
		protected void doDelete(int position)
		{
			try{
				String groupId=group.getId();
				ContactModel contact=(ContactModel) this.getItem(position);
				String contactAddr=contact.getAddress();
				
				new InvokeDeleteGroupContactTask().execute(new String[]{groupId,contactAddr});
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			super.doDelete(position);
		}
	}
	
	private class InvokeDeleteGroupContactTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {

			Boolean ok;
			if(!EMeetingAPIHelper.getJSessionID().equals(""))
			{
				String sGroupID=params[0];
				String delContactAddress=params[1];
				ok=EMeetingAPIHelper.delGroupContact(sGroupID, delContactAddress);
			}
			else
			{
				ok=false;
				EMeetingAPIHelper.setResponseMsg(ContactsMemberActivity.this.getString(R.string.err_not_login));
			}
			return ok;
		
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Log.i("CCI", "删除群组联系人api执行完成,结果" + result);
			// Only success refreshes the list; a failed delete shows no message.
			if (result) {
				ContactsMemberActivity.this.adapter.updateListView(contactList);
			}
			super.onPostExecute(result);
		}
	}
	
}
