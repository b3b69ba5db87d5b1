/*
 * Shows the signed-in user's contact groups as one flat level of nodes under a single tree root.
 * The nodes are rebuilt from EMeetingAPIHelper each time the list is refreshed. Tapping a row or
 * its detail icon opens the group detail screen, and tapping its member count opens the member
 * screen; both use startActivityForResult, and onActivityResult reloads the list when they return.
 * A popup menu offers creating a group or entering delete mode. In delete mode each row shows a
 * delete icon tagged with its own tree node, and a background task removes that node once the
 * delete call reports success. The fetched groups are cached in EMeetingAPIHelper.listofgroup,
 * where opening a group looks them up by id.
 */
package com.pelmenix.sipphone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmenix.sipphone.UI.AndroidTreeView.AndroidTreeView;
import com.pelmenix.sipphone.UI.AndroidTreeView.TreeNode;
import com.pelmenix.sipphone.contact.ContactGroupModel;
import com.pelmenix.sipphone.contact.ContactModel;
import com.pelmenix.sipphone.contact.GroupDetailActivity;
import com.pelmenix.sipphone.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class GroupContactsActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Request codes matched in onActivityResult: returning from the add screen refreshes only on
	 * RESULT_OK, while returning from the member or detail screen refreshes on any result.
	 */
	private final static int ACTIVITY_ADDORDELGROUP = 0;
	private final static int ACTIVITY_CONTACTMEMBER = 1;
	private final static int ACTIVITY_GROUPDETAIL =	2;
	
	private ImageView returnButton;
	private TextView returnText;
	private TextView finishButton;
	private RelativeLayout containerview;
	private ImageView addmenuButton;
	private TextView noDataView;
	
	private TreeNode rootNode;
	private AndroidTreeView tView;
	private PopupWindow popupWindow = null;

	/**
	 * Read by IconTreeItemHolder whenever it builds or returns a row view, to show or hide that
	 * row's delete icon; it is changed only through switchDelMode.
	 */
	private boolean isDeleteMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		Utils.showTransparentStatusbar(this);
		
		this.setContentView(R.layout.activity_groupcontacts);
		
		returnButton = (ImageView) findViewById(R.id.grpcontacts_returnButton);
		returnButton.setOnClickListener(this);
		
		returnText = (TextView) findViewById(R.id.grpcontacts_returnText);
		returnText.setOnClickListener(this);
		

		addmenuButton = (ImageView) findViewById(R.id.addMenuimage);
		addmenuButton.setOnClickListener(this);

		finishButton = (TextView) findViewById(R.id.grpcontacts_finishButton);
		finishButton.setOnClickListener(this);

		containerview = (RelativeLayout) findViewById(R.id.grpcontact_containerview);
		
		noDataView = (TextView) findViewById(R.id.noData);
		
		// Must follow the findViewById calls, because the tree is added into containerview and the
		// first refresh toggles noDataView.
		createTreeView();
		super.onCreate(savedInstanceState);
	}
	
    private void createTreeView() {
        // Parent of every group node; InvokeRefreshContactGroupTask clears and refills its
        // children on each refresh.
        rootNode = TreeNode.root();
        
        tView = new AndroidTreeView(this, rootNode);
        tView.setDefaultContainerStyle(R.style.TreeNodeStyle);
        tView.setDefaultViewHolder(IconTreeItemHolder.class);
        tView.setDefaultNodeClickListener(nodeClickListener);
        containerview.addView(tView.getView());
        
        // The first load starts as soon as the tree exists; nodes appear later, when the task's
        // onPostExecute runs on the UI thread.
        refreshContactGroupList();

    }

    /**
     * Packs a group's name, id and member count into an IconTreeItem with the group icon; the id
     * becomes the tag that onClick reads back from the row's detail and count views.
     */
    private TreeNode newNode(String text,String id, int count){
    	
    	IconTreeItem nodeItem = new IconTreeItem();
    	nodeItem.text = text;
    	nodeItem.icon = R.drawable.contactgroup;
    	nodeItem.count = count;
    	nodeItem.nodeId = id;
    	
    	TreeNode node = new TreeNode(nodeItem).setViewHolder(new IconTreeItemHolder(this));
    	return node;
    }
    
    @Override
	protected void onResume() {
		super.onResume();
	}
    
    @Override
	protected void onPause() {
		super.onPause();
	}
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
	}
    
    
    /**
     * While deleting, the add menu is hidden and the finish button is shown, and the reverse on
     * leaving; the rows are then refreshed so their delete icons follow the new isDeleteMode.
     */
    private void switchDelMode(boolean deletemode){
    	isDeleteMode = deletemode;
    	if(deletemode){
    		addmenuButton.setVisibility(View.GONE);
    		finishButton.setVisibility(View.VISIBLE);
    	}else{
    		addmenuButton.setVisibility(View.VISIBLE);
    		finishButton.setVisibility(View.GONE);
    	}
    	
    	refreshTreeIcon();
    }
    
    private void refreshTreeIcon(){
    	// This is the only step taken to refresh rows after a mode change; delete icon visibility
    	// is applied in IconTreeItemHolder.createNodeView and getView.
    	tView.expandAll();
    	

    }
		
	@Override
	public void onClick(View v) {
		// One listener serves the header buttons, the popup menu buttons and the views of every
		// row. Row views carry their data in tags: the detail and count views hold the group id
		// String, and the delete view holds its TreeNode.
		int id = v.getId();
		
		if(id == R.id.newGroup){
			showAddGroupActivity();
			hideGroupMenu();
		}
		else if(id == R.id.delGroup){
			switchDelMode(true);
			hideGroupMenu();
		}
		else if( id == R.id.grpcontacts_returnButton || id == R.id.grpcontacts_returnText){
			closeActivity();
		}
		else if( id == R.id.addMenuimage){
			showGroupMenu();
		}
		else if(id == R.id.grouptreenode_detail){
			String groupId = (String)v.getTag();
			showGroupDetailActivity(groupId);
		}
		else if(id == R.id.grouptreenode_count){
			// The member count opens the group's members.
			showGroupMemberActivity((String)v.getTag());
		}
		else if(id == R.id.grouptreenode_delete){
			// The tag is the TreeNode itself, so that after the server call the task can remove
			// exactly this node from the tree.
			TreeNode node = (TreeNode)v.getTag();
			String groupId = ((IconTreeItem)node.getValue()).nodeId;
			// Argument order matters: doInBackground casts params[0] to String and params[1] to
			// TreeNode.
			new InvokeDeleteGroupTask().execute(groupId,node);
		}else if(id == R.id.grpcontacts_finishButton){
			switchDelMode(false);
		}
	}

	private void closeActivity(){
		this.finish();
	}
	
	private void hideGroupMenu(){
		if(popupWindow != null && popupWindow.isShowing()){
			popupWindow.dismiss();
		}
	}
	private void showAddGroupActivity(){
		Intent i = new Intent(GroupContactsActivity.this,AddGroupActivity.class);
		startActivityForResult(i,ACTIVITY_ADDORDELGROUP);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// && binds tighter than ||, so this reads (add screen and OK) or member screen or detail
		// screen. For example, a cancelled GroupDetailActivity still refreshes the list, but a
		// cancelled AddGroupActivity does not.
		if(requestCode == ACTIVITY_ADDORDELGROUP && resultCode == RESULT_OK
				|| requestCode == ACTIVITY_CONTACTMEMBER
				|| requestCode == ACTIVITY_GROUPDETAIL){
			refreshContactGroupList();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
    
	private void refreshContactGroupList(){

    	// The task does not read the empty-string argument; it always fills rootNode.
    	new  InvokeRefreshContactGroupTask(rootNode).execute("");

	}
    
	private void showGroupMenu(){
		
		// A new popup is built on every call, and the field keeps the latest one so hideGroupMenu
		// can dismiss it.
		View menuView = getLayoutInflater().inflate(R.layout.layout_group_addmenu, null, false);

		popupWindow = new PopupWindow(menuView,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,true);
		
		popupWindow.setAnimationStyle(R.style.AnimTools);

		Button newGroup = (Button) menuView.findViewById(R.id.newGroup);	
		newGroup.setOnClickListener(this);
		
		Button delGroup = (Button) menuView.findViewById(R.id.delGroup);
		delGroup.setOnClickListener(this);

		// Touches that reach the menu's root view dismiss the popup; returning false leaves the
		// event unconsumed.
		menuView.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				hideGroupMenu();
				return false;
			}
		});
			
		popupWindow.showAsDropDown(addmenuButton, 0, 0);
	}
	
	private void showGroupDetailActivity(String groupId){
		// Looks up the group in the list cached by the last refresh; when the lookup returns null,
		// no screen is opened.
		ContactGroupModel group = EMeetingAPIHelper.findGroupById(groupId, EMeetingAPIHelper.listofgroup);
		if(group != null){
			Intent i = new Intent(this,GroupDetailActivity.class);
			
			Bundle data = new Bundle();
			data.putSerializable(getString(R.string.KEY_GROUPDATA), group);
			i.putExtras(data);
			startActivityForResult(i, ACTIVITY_GROUPDETAIL);
		}
	}
	
	private void showGroupMemberActivity(String groupId){

		Intent i = new Intent(this,ContactsMemberActivity.class);
        
		// Unlike the detail screen, the member screen opens even when the group is not found.
		// Members are handed over through the static listoftempcontact instead of the intent, and
		// an empty list is used when the group is null.
		ContactGroupModel group = EMeetingAPIHelper.findGroupById(groupId, EMeetingAPIHelper.listofgroup);
		
		Bundle data = new Bundle();
		if(group != null){
			EMeetingAPIHelper.listoftempcontact = group.getContactList();
		}else{
			EMeetingAPIHelper.listoftempcontact = new ArrayList<ContactModel>();
		}
		
		data.putBoolean(getString(R.string.KEY_SHOWMODIFYMENU), true);
		data.putSerializable(getString(R.string.KEY_GROUPDATA), group);
		i.putExtras(data);
		startActivityForResult(i, ACTIVITY_CONTACTMEMBER);
		
	}
	
    
	/**
	 * Tapping a row itself behaves like tapping its detail icon.
	 */
	private TreeNode.TreeNodeClickListener nodeClickListener = new TreeNode.TreeNodeClickListener() {
		@Override
		public void onClick(TreeNode node, Object value) {
			
			IconTreeItem item = (IconTreeItem) value;

			String groupId = String.valueOf(item.nodeId);
			
			showGroupDetailActivity(groupId);

		}
	};
    
	/**
	 * Value held by each tree node: the display text, the icon resource, the member count and the
	 * group id used for lookups and deletion.
	 */
	class IconTreeItem {
		public int icon;
		public String text;
		public int count;
		public String nodeId;
	}
	
	class IconTreeItemHolder extends TreeNode.BaseNodeViewHolder<IconTreeItem> {
        public IconTreeItemHolder(Context context) {
            super(context);
        }

        @Override
        public View createNodeView(TreeNode node, IconTreeItem value) {
        	
        	// Builds one row and wires its detail, delete and count views to the activity's
        	// onClick, tagging each with the data that onClick expects.
        	View view = LayoutInflater.from(context).inflate(R.layout.layout_grouptreenode, null, false);
        	
            final TextView tvValue = (TextView) view.findViewById(R.id.grouptreenode_value);
            tvValue.setText(value.text);
            
            final ImageView ivIcon = (ImageView) view.findViewById(R.id.grouptreenode_icon);
            ivIcon.setImageResource(value.icon);
           
            final ImageView ivDetail = (ImageView) view.findViewById(R.id.grouptreenode_detail);
            ivDetail.setOnClickListener(GroupContactsActivity.this);
            ivDetail.setTag(value.nodeId);
            
            final ImageView ivDelete = (ImageView) view.findViewById(R.id.grouptreenode_delete);
            ivDelete.setOnClickListener(GroupContactsActivity.this);
            ivDelete.setTag(node);
            ivDelete.setVisibility(isDeleteMode ? View.VISIBLE:View.GONE);
            
            final TextView tvCount = (TextView) view.findViewById(R.id.grouptreenode_count);
            tvCount.setOnClickListener(GroupContactsActivity.this);
            // The count is formatted through the str_contact_count resource and wrapped in
            // parentheses, e.g. a count of 3 becomes "(" + formatted text + ")".
            tvCount.setText("(" + GroupContactsActivity.this.getString(R.string.str_contact_count,value.count) + ")");  
            tvCount.setTag(value.nodeId);
            return view;
        }

        @Override
        public View getView(){
        	// Reapplies delete icon visibility every time the view is fetched, so a row built
        	// before a mode change still matches the current isDeleteMode.
        	View v = super.getView();
            final ImageView ivDelete = (ImageView) v.findViewById(R.id.grouptreenode_delete);
            ivDelete.setVisibility(isDeleteMode ? View.VISIBLE:View.GONE);
            
            return v;
        }
        
        @Override
        public int getContainerStyle() {
            return R.style.TreeNodeStyle;
        }
    }
	
	@Deprecated
	private class InvokeRefreshDepartContactsTask extends AsyncTask<String, Void, ArrayList<ContactModel>> {
		
		InvokeRefreshDepartContactsTask(){
		}
		
		@Override
		protected ArrayList<ContactModel> doInBackground(String... params) {
			ArrayList<ContactModel> departContacts;
			// An empty session id means no login. In that case an error message is stored and null
			// is returned, so onPostExecute opens nothing.
			if(!EMeetingAPIHelper.getJSessionID().equals("")){
				departContacts = EMeetingAPIHelper.getDepartContacts(params[0]);
				Log.i("CCI", "从服务器刷新了部门人员数据");
			}else{
				EMeetingAPIHelper.setResponseMsg(getString(R.string.err_not_login));
				departContacts = null;
			}
			
			return departContacts;
		}
		
		@Override
		protected void onPostExecute(ArrayList<ContactModel> contacts) {
			if(contacts != null){
				try{
					Intent i = new Intent(GroupContactsActivity.this, ContactsMemberActivity.class);
					Bundle data = new Bundle();
					data.putSerializable("CONTACTDATA", contacts);
					i.putExtras(data);
					startActivity(i);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		
	}
	
	private class InvokeDeleteGroupTask extends AsyncTask<Object,Void,Boolean> {
		
		/**
		 * Set on the background thread and read in onPostExecute; it stays null when not logged
		 * in, but the result is then false, so removeNode is never reached with null.
		 */
		private TreeNode node = null;
		
		@Override
		protected Boolean doInBackground(Object... params) {
			// Defaults to false, so the not-logged-in path leaves the tree unchanged.
			Boolean result = false;
			if(!EMeetingAPIHelper.getJSessionID().equals("")){
				String delID = (String)params[0];
				node = (TreeNode)params[1];
				result = EMeetingAPIHelper.delGroup(delID);
			}
			else{
				EMeetingAPIHelper.setResponseMsg(getString(R.string.err_not_login));					
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			
			Log.i("CCI", "删除api执行完成,结果" + result );
			if(result){
				// Only the tree row is removed here; the cached listofgroup keeps the deleted
				// group until the next refresh.
				tView.removeNode(node);
			}

			super.onPostExecute(result);
		}
		
	}
	
	
	private class InvokeRefreshContactGroupTask extends AsyncTask<String, Void, ArrayList<ContactGroupModel>> {
		
		/**
		 * The only caller passes rootNode.
		 */
		private TreeNode parentNode; //父节点
		
		private InvokeRefreshContactGroupTask(TreeNode aParentNode){
			parentNode = aParentNode;
		}
		@Override
		protected ArrayList<ContactGroupModel> doInBackground(String... params) {
			
			// Without a session the cache is replaced by an empty list, so the tree empties and
			// the no-data view is shown.
			if(!EMeetingAPIHelper.getJSessionID().equals("")){
				EMeetingAPIHelper.listofgroup = EMeetingAPIHelper.getContactGroupAndMember();
				Log.i("CCI", "从服务器刷新了群组数据");
			}else{
				EMeetingAPIHelper.listofgroup = new ArrayList<ContactGroupModel>();
			}
			
			return EMeetingAPIHelper.listofgroup;
			
			
		}
		
		@Override
		protected void onPostExecute(ArrayList<ContactGroupModel> groups) {
			try{
				
				//先删除已经存在于树上的原有子节点
				List<TreeNode> nodes = parentNode.getChildren();
								
				// Walking from the last index down keeps the remaining indexes valid even if
				// removeNode shrinks this same list.
				for(int i = nodes.size()-1;i > -1 ; i--){
					tView.removeNode(nodes.get(i));
				}
				
				//添加从服务器端刷新的数据
				if(groups != null){
					for(ContactGroupModel g : groups){
						TreeNode child = newNode(g.getName(),g.getId(), g.getCount());
						tView.addNode(parentNode, child);
					}
				}

				// rootNode is the same node as parentNode for the only caller, so an empty result
				// swaps the tree for the no-data text.
				if(rootNode.getChildren().size() == 0){
					noDataView.setVisibility(View.VISIBLE);
					containerview.setVisibility(View.GONE);
				}
				else{
					noDataView.setVisibility(View.GONE);
					containerview.setVisibility(View.VISIBLE);
				}

			}catch(Exception e){
				// Any exception is only printed, which leaves the tree as far as it got.
				e.printStackTrace();
			}
		}
		
	}
	
	
}
