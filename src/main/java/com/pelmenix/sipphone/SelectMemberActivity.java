/*
 * Lets the user pick a set of contacts from three trees (enterprise departments, contact groups
 * and personal contacts) or from a server search, and hands the picked list back to the caller.
 * The selection lives in arrSelectionContacts: a horizontal strip and the finish button's count
 * show it, and the finish button returns it under KEY_SELECTION. Each load runs in an AsyncTask
 * that checks for a session with EMeetingAPIHelper, fetches in doInBackground and adds tree nodes
 * in onPostExecute. A handler loop refreshes presence icons every few seconds until onDestroy.
 * Select marks and status icons are kept in step across all trees by walking them and matching
 * contact addresses without regard to case.
 */
package com.pelmenix.sipphone;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmenix.sipphone.UI.AndroidTreeView.AndroidTreeView;
import com.pelmenix.sipphone.UI.AndroidTreeView.TreeNode;
import com.pelmenix.sipphone.UI.HorizontalListView;
import com.pelmenix.sipphone.contact.CharacterParser;
import com.pelmenix.sipphone.contact.ClearEditText;
import com.pelmenix.sipphone.contact.ContactGroupModel;
import com.pelmenix.sipphone.contact.ContactModel;
import com.pelmenix.sipphone.contact.DepartmentModel;
import com.pelmenix.sipphone.contact.SortAdapter;
import com.pelmenix.sipphone.util.Utils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * One onClick serves every clickable view and dispatches on the view id; one onItemClick serves
 * both the selected strip and the search results and dispatches on the parent view.
 */
public class SelectMemberActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Request code for the add-contact screen; onActivityResult compares against it.
     */
    private static int ENUM_ADDMEMBER = 0;
    /**
     * Poll interval in milliseconds: 3 * 1000 = 3000, so status is fetched about every three
     * seconds.
     */
    private static int MS_TIMER_REFRESH = 3 * 1000;
    private ImageView returnImage;
    private TextView returnText;
    private TextView finishText;
    private RelativeLayout entContactsContainerLayout;
    private RelativeLayout grpContactsContainerLayout;
    private RelativeLayout perContactsContainerLayout;
    private TextView addContactText;
    private Button searchButton;
    private ClearEditText searchEdit;
    private RelativeLayout contactsLayout;
    private RelativeLayout searchLayout;
    private LinearLayout searchcontactLayout;
    private ListView searchContactsList;
    private HorizontalListView selectedList;
    private SelectedMemberAdapter selectedListAdapter;
    private AndroidTreeView entContactsTreeview;
    private TreeNode rootEntContactsNode;
    private AndroidTreeView grpContactsTreeview;
    private TreeNode rootGrpContactsNode;
    private AndroidTreeView perContactsTreeview;
    private TreeNode rootPerContactsNode;
    private ProgressDialog proDialog;
    private TreeNode topGroupNode;
    private TreeNode topEntNode;
    /**
     * The current selection. getIntentData may replace it with the caller's list, and that must
     * happen before initViews, because the strip adapter is built over this exact list object and
     * would not see a later replacement.
     */
    private ArrayList<ContactModel> arrSelectionContacts = new ArrayList<ContactModel>();
    /**
     * Stays null until the first non-empty search returns results; InvokeSearchContactsTask
     * creates it then.
     */
    private SortAdapter contactAdapter;
    /**
     * Created with the activity, so runnables posted here run on the main thread.
     */
    private final Handler handler=new Handler();
    /**
     * Kept in a field so removeRefreshTask can take the same instance off the handler.
     */
    private Runnable refreshstatusRunnable;

    @Override
    public void onPause(){

        // Status polling keeps running while the activity is paused; only onDestroy stops it.
        super.onPause();
    }

    private void removeRefreshTask(){

        try {
            Log.i("CCI", "停止刷新人员状态");
            // This removes only pending posts of the runnable; a status task that has already
            // started still completes.
            handler.removeCallbacks(refreshstatusRunnable);
        }catch (Exception e){
           e.printStackTrace();
        }
    }

    @Override
    public void onDestroy(){

        // Stops the poll loop before teardown so no further status task is scheduled against this
        // activity.
        removeRefreshTask();
        super.onDestroy();
    }

    // Polls the contact status every MS_TIMER_REFRESH ms until removed in onDestroy.
    private void refreshContactStatusData() {

        refreshstatusRunnable = new Runnable() {
            @Override
            public void run() {
                new InvokeRefreshContactsStatusTask().execute(new String[]{});
                // Each run starts one status fetch and then reposts itself, which keeps the loop
                // going until the callback is removed.
                handler.postDelayed(this, MS_TIMER_REFRESH);
            }
        };
        // The first run is a direct call, so the first status fetch starts at once instead of
        // after 3000 ms.
        refreshstatusRunnable.run();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Reacts only to the add-contact request finishing with RESULT_OK; any other result just
        // falls through to super.
        if((requestCode == ENUM_ADDMEMBER) && (resultCode == Activity.RESULT_OK)){

            Bundle bundle = data.getExtras();
            Object newContact = bundle.get(getString(R.string.KEY_NEWCONTACTDATA));
            if(newContact != null){
                ContactModel contactdata = (ContactModel)newContact;

                // The new contact goes straight into the selection, so it counts as picked as soon
                // as the user returns.
                arrSelectionContacts.add(contactdata);

                refreshSelectedListView();

                // Rebuilds the personal tree and refetches its contacts, so the new contact shows
                // up. Each row reads its selected state from arrSelectionContacts when its view is
                // created.
                createPerContactsTreeView();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Utils.showTransparentStatusbar(SelectMemberActivity.this);

        setContentView(R.layout.activity_selectmember);

        // The order matters here. Intent data comes before initViews because the strip adapter
        // binds to the list. initViews comes before the trees because it looks up their
        // containers. The trees come before polling because the status walk starts from their root
        // and top nodes.
        getIntentData();

        initViews();
        createEntContactsTreeView();
        createGrpContactsTreeView();
        createPerContactsTreeView();

        refreshContactStatusData();

        super.onCreate(savedInstanceState);
    }

    private void createGrpContactsTreeView(){

        // The group tree has a fixed top node, and the loaded groups are attached beneath it.
        rootGrpContactsNode = TreeNode.root();

        grpContactsTreeview = new AndroidTreeView(this, rootGrpContactsNode);
        grpContactsTreeview.setDefaultContainerStyle(R.style.TreeNodeStyle);
        grpContactsTreeview.setDefaultViewHolder(IconTreeItemHolder.class);
        // The shared click listener acts only on department items, so clicking a group fetches
        // nothing.
        grpContactsTreeview.setDefaultNodeClickListener(nodeClickListener);
        grpContactsContainerLayout.addView(grpContactsTreeview.getView());

        IconTreeItem nodeItem = new IconTreeItem();
        nodeItem.text = this.getString(R.string.str_selectgroup);
        nodeItem.icon = R.drawable.contactgroup;
        nodeItem.isDepart = false;
        nodeItem.isGroup = true;
        // Stored in a field because the group task, checkTreenode and setStatusAtTreenode all
        // start from this node.
        topGroupNode = new TreeNode(nodeItem).setViewHolder(new IconTreeItemHolder(this));
        grpContactsTreeview.addNode(rootGrpContactsNode, topGroupNode);

        refreshGroupContactData();
    }

    private void getIntentData(){

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The initial selection comes from the launching intent. A value that is not an ArrayList
        // is ignored and the empty list remains. The cast is unchecked, so the elements are taken
        // to be ContactModel.
        Object selection = bundle.get(getString(R.string.KEY_SELECTION));
        if(selection != null){
            if(selection instanceof ArrayList){
                arrSelectionContacts = (ArrayList<ContactModel>)selection;
            }
        }
    }

    /**
     * Unlike the other two builders, this one can run more than once (from onCreate and from
     * onActivityResult). It sets no click listener, and its contacts hang directly off the root.
     */
    private void createPerContactsTreeView(){

        rootPerContactsNode = TreeNode.root();

        perContactsTreeview = new AndroidTreeView(this, rootPerContactsNode);
        perContactsTreeview.setDefaultContainerStyle(R.style.TreeNodeStyle);
        perContactsTreeview.setDefaultViewHolder(IconTreeItemHolder.class);
        // Clearing the container first makes a rebuild replace the old tree view instead of
        // stacking a second one under it.
        perContactsContainerLayout.removeAllViews();
        perContactsContainerLayout.addView(perContactsTreeview.getView());

        refreshPersonalContactData();
    }

    private void refreshPersonalContactData(){

        try{
            // The try/catch covers only exceptions thrown by execute on this thread; failures
            // inside the task are handled in the task itself.
            new InvokeRefreshContactsTask().execute(new String[]{});
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void refreshGroupContactData(){

        try{
            // The task receives the top group node as the parent for the groups it loads.
            new InvokeRefreshContactGroupTask(topGroupNode).execute(new String[]{});
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initViews() {

        returnImage = (ImageView)findViewById(R.id.selectgroupmember_returnImage);
        returnImage.setOnClickListener(this);
        returnText = (TextView)findViewById(R.id.selectgroupmember_returnText);
        returnText.setOnClickListener(this);
        finishText = (TextView)findViewById(R.id.selectgroupmember_finishButton);
        finishText.setOnClickListener(this);
        // finishText has just been assigned, so the label can show the starting count. For
        // example, two preselected contacts give the str_OK text followed by "(2)".
        setFinishButtonText();

        entContactsContainerLayout = (RelativeLayout)findViewById(R.id.selectgroupmember_entcontainerview);
        grpContactsContainerLayout = (RelativeLayout)findViewById(R.id.selectgroupmember_grpcontainerview);
        perContactsContainerLayout = (RelativeLayout)findViewById(R.id.selectgroupmember_percontainerview);
        addContactText = (TextView)findViewById(R.id.selectgroupmember_addContactButton);
        addContactText.setOnClickListener(this);
        selectedList = (HorizontalListView)findViewById(R.id.selectgroupmember_selectedList);
        selectedListAdapter = new SelectedMemberAdapter(SelectMemberActivity.this,arrSelectionContacts);
        selectedList.setAdapter(selectedListAdapter);
        selectedList.setOnItemClickListener(this);
        searchButton = (Button)findViewById(R.id.selectgroupmember_searchButton);
        searchButton.setOnClickListener(this);

        contactsLayout = (RelativeLayout)findViewById(R.id.selectgroupmember_contactsLayout);
        searchLayout = (RelativeLayout)findViewById(R.id.selectgroupmember_searchLayout);
        searchLayout.setOnClickListener(this);
        searchcontactLayout = (LinearLayout)findViewById(R.id.selectgroupmember_contactLayout);
        searchcontactLayout.setOnClickListener(this);

        searchContactsList = (ListView)findViewById(R.id.selectgroupmember_contactList);
        // contactAdapter is still null at this point, so the search list has no adapter until a
        // search first returns results.
        searchContactsList.setAdapter(contactAdapter);
        searchContactsList.setOnItemClickListener(this);
        searchEdit = (ClearEditText)findViewById(R.id.selectgroupmember_filterEdit);
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s,
                                          int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s,
                                      int start, int before, int count) {

                String str = s.toString();
                // Each text change starts a new search with the whole current text. Nothing
                // cancels earlier searches, so the list shows whichever result is delivered last.
                new InvokeSearchContactsTask().execute(new String[]{str});
            }
        });

        // The screen opens on the trees, with the search panel hidden.
        hideSearchLayout();
    }

    private void createEntContactsTreeView(){

        // This is the only place the waiting dialog is shown, yet all three load tasks dismiss it.
        // The first task to finish closes it and nulls the field, and the others skip it through
        // their null check.
        showWaitingDialog();

        rootEntContactsNode = TreeNode.root();

        entContactsTreeview = new AndroidTreeView(this, rootEntContactsNode);
        entContactsTreeview.setDefaultContainerStyle(R.style.TreeNodeStyle);
        entContactsTreeview.setDefaultViewHolder(IconTreeItemHolder.class);
        entContactsTreeview.setDefaultNodeClickListener(nodeClickListener);
        entContactsContainerLayout.addView(entContactsTreeview.getView());

        // The top department node starts with no text and a zero count;
        // InvokeRefreshDepartmentsTask fills in its name and count once the top level loads.
        IconTreeItem nodeItem = new IconTreeItem();
        nodeItem.icon = R.drawable.organize;
        nodeItem.isDepart = true;
        nodeItem.isGroup = false;
        topEntNode = new TreeNode(nodeItem).setViewHolder(new IconTreeItemHolder(this));
        entContactsTreeview.addNode(rootEntContactsNode, topEntNode);

        refreshTopEntContactData();
    }

    private void refreshTopEntContactData(){

        try{
            // An empty id tells the department task to fetch the top level and relabel the top
            // node.
            new InvokeRefreshDepartmentsTask(topEntNode).execute(new String[]{""});
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void showWaitingDialog(){

        proDialog = new ProgressDialog(this);
        proDialog.setTitle(getString(R.string.str_getContacts_title));
        proDialog.setMessage(getString(R.string.str_getContacts_waiting));
        proDialog.setIndeterminate(true);
        // Cancelable, so the user can dismiss it before any task finishes.
        proDialog.setCancelable(true);
        proDialog.show();
    }

    /**
     * Loads one level of the enterprise tree under parentNode. An empty id fetches the top
     * departments, and any other id fetches that department's sub-departments.
     */
    private class InvokeRefreshDepartmentsTask extends AsyncTask<String, Void, ArrayList<DepartmentModel> > {

        private TreeNode parentNode;
        /**
         * Written in doInBackground and read in onPostExecute. AsyncTask makes values set in the
         * background step visible to the UI-thread step.
         */
        private boolean isBuildTopNode;
        private InvokeRefreshDepartmentsTask(TreeNode aParentNode) {
            parentNode = aParentNode;
        }
        protected ArrayList<DepartmentModel> doInBackground(String... params) {

            ArrayList<DepartmentModel> departments = null;
            // Without a session id, no request is made. A not-logged-in message is recorded and
            // null is returned, so onPostExecute adds no departments.
            if (!EMeetingAPIHelper.getJSessionID().equals("")) {
                String sDepartId = params[0];
                if(sDepartId.equals("")){
                    isBuildTopNode = true;
                    departments = EMeetingAPIHelper.getTopDepartments();
                }else{
                    isBuildTopNode = false;
                    departments = EMeetingAPIHelper.getSubDepartments(sDepartId);
                }
                Log.i("CCI", "从服务器刷新了部门以及部门人员数据");
            } else {
                EMeetingAPIHelper.setResponseMsg(getString(R.string.err_not_login));
            }
            return departments;
        }

        @Override
        protected void onPostExecute(ArrayList<DepartmentModel> departments) {

            try{
                // Contacts are read from the shared EMeetingAPIHelper.listofdepartcontact, not
                // from departments. They are added ahead of the department nodes.
                for (ContactModel contact : EMeetingAPIHelper.listofdepartcontact){

                    TreeNode child = newContactNode(contact.getName(), contact.getAddress());
                    entContactsTreeview.addNode(parentNode, child);
                }

                if(departments != null){
                    for (DepartmentModel depart : departments){

                        // Each department becomes a lazily filled node: its id becomes nodeId,
                        // which nodeClickListener later uses to fetch the department's children.
                        TreeNode child = newDepartNode(depart.getName(), depart.getId(), depart.getCount());
                        entContactsTreeview.addNode(parentNode, child);
                    }
                }
                if(isBuildTopNode){

                    // The top node's view already exists, built before any data arrived, so its
                    // name and count are written straight into that view instead of into the item.
                    TextView nameView = (TextView)parentNode.getViewHolder().getView().findViewById(R.id.departtreenode_value);
                    nameView.setText(EMeetingAPIHelper.TopDepartName);
                    TextView countView = (TextView)parentNode.getViewHolder().getView().findViewById(R.id.departtreenode_count);
                    countView.setText(getString(R.string.str_contact_count,EMeetingAPIHelper.TopDepartCount));
                }
                Log.i("CCI", "完成填充树节点：部门以及部门人员");
            }catch (Exception e){
                e.printStackTrace();
            }

            if(rootEntContactsNode.getChildren().size() == 0){
                entContactsContainerLayout.setVisibility(View.GONE);
            }else{
                entContactsContainerLayout.setVisibility(View.VISIBLE);
            }

            // Whichever load task finishes first closes the shared dialog.
            if(proDialog != null){
                proDialog.dismiss();
                proDialog = null;
            }
        }
    }

    /**
     * Loads all groups with their members into EMeetingAPIHelper.listofgroup. Without a session,
     * that shared list is set to an empty list, so no groups are added.
     */
    private class InvokeRefreshContactGroupTask extends AsyncTask<String, Void, ArrayList<ContactGroupModel> > {

        private TreeNode parentNode;
        private InvokeRefreshContactGroupTask(TreeNode aParentNode) {
            parentNode = aParentNode;
        }
        protected ArrayList<ContactGroupModel> doInBackground(String... params) {

            if (!EMeetingAPIHelper.getJSessionID().equals("")) {
                EMeetingAPIHelper.listofgroup = EMeetingAPIHelper.getContactGroupAndMember();
                Log.i("CCI", "从服务器刷新了群组数据");
            } else {
                EMeetingAPIHelper.listofgroup = new ArrayList<ContactGroupModel>();
            }
            return EMeetingAPIHelper.listofgroup;
        }

        @Override
        protected void onPostExecute(ArrayList<ContactGroupModel> groups) {

            try{

                if(groups != null){
                    // Walks the shared list, which doInBackground set to the same list it
                    // returned.
                    for (ContactGroupModel group : EMeetingAPIHelper.listofgroup){

                        TreeNode child = newGroupNode(group.getName(), group.getId(), group.getCount());
                        grpContactsTreeview.addNode(parentNode, child);

                        // The members become contact rows nested under their group node, so the
                        // mark and status walks that start at topGroupNode reach them.
                        for(ContactModel contact : group.getContactList()) {

                            TreeNode contactNode = newContactNode(contact.getName(), contact.getAddress());
                            perContactsTreeview.addNode(child, contactNode);
                        }
                    }
                }
                Log.i("CCI", "完成填充树节点：群组");
            }catch (Exception e){
                e.printStackTrace();
            }

            if(rootGrpContactsNode.getChildren().size() == 0){
                grpContactsContainerLayout.setVisibility(View.GONE);
            }else{
                grpContactsContainerLayout.setVisibility(View.VISIBLE);
            }

            if(proDialog != null){
                proDialog.dismiss();
                proDialog = null;
            }
        }
    }


    /**
     * Fetches the personal address book into the shared EMeetingAPIHelper.listofpersonalcontact.
     * Without a session, it returns a fresh empty list and leaves the shared one as it was.
     */
    private class InvokeRefreshContactsTask extends AsyncTask<String, Void, ArrayList<ContactModel> > {

        protected ArrayList<ContactModel> doInBackground(String... params) {

            ArrayList<ContactModel> listofpersonalcontact;
            if (!EMeetingAPIHelper.getJSessionID().equals("")) {

                Log.i("CCI", "从服务器刷新了个人通讯录数据");
                EMeetingAPIHelper.listofpersonalcontact = EMeetingAPIHelper.getPersonalContacts();
                listofpersonalcontact = EMeetingAPIHelper.listofpersonalcontact;
            } else {
                EMeetingAPIHelper.setResponseMsg(getString(R.string.err_not_login));
                listofpersonalcontact = new ArrayList<ContactModel>();
            }
            return listofpersonalcontact;
        }

        @Override
        protected void onPostExecute(ArrayList<ContactModel> contacts) {

            try{
                if(contacts != null){
                    // Walks the shared list, not the argument; the two are the same object only
                    // when the fetch ran.
                    for (ContactModel contact : EMeetingAPIHelper.listofpersonalcontact){

                        TreeNode child = newContactNode(contact.getName(), contact.getAddress());
                        // Personal contacts sit directly under the root, with no top node between
                        // them.
                        perContactsTreeview.addNode(rootPerContactsNode, child);
                    }
                }
                Log.i("CCI", "完成填充树节点：个人联系人");
            }catch (Exception e){
                e.printStackTrace();
            }
            if(rootPerContactsNode.getChildren().size() == 0){
                perContactsContainerLayout.setVisibility(View.GONE);
            }else{
                perContactsContainerLayout.setVisibility(View.VISIBLE);
            }
            if(proDialog != null){
                proDialog.dismiss();
                proDialog = null;
            }
        }
    }

    /**
     * Fetches the status of all contacts for the poll loop. It returns null when there is no
     * session, and onPostExecute then leaves the icons alone.
     */
    private class InvokeRefreshContactsStatusTask extends AsyncTask<String, Void, ArrayList<ContactModel> > {

        protected ArrayList<ContactModel> doInBackground(String... params) {

            ArrayList<ContactModel> arrContacts = null;
            if (!EMeetingAPIHelper.getJSessionID().equals("")) {

                arrContacts = EMeetingAPIHelper.getAllContactsStatus();
                Log.i("CCI", "从服务器刷新了通讯录状态数据");
            } else {
                EMeetingAPIHelper.setResponseMsg(getString(R.string.err_not_login));
            }
            return arrContacts;
         }

        @Override
        protected void onPostExecute(ArrayList<ContactModel> statuses) {

            try{
                if(statuses != null){
                    // Applies the fetched statuses to the contact rows in all three trees.
                    setStatusAtTreenode(statuses);

                }
                Log.i("CCI", "完成填充树节点：个人联系人");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Lazy loading for departments. A department node with no children fetches its
     * sub-departments, using item.nodeId, when clicked. Once filled, later clicks fetch nothing. A
     * department whose fetch adds nothing stays empty and fetches again on every click.
     */
    private  TreeNode.TreeNodeClickListener nodeClickListener = new TreeNode.TreeNodeClickListener() {
        @Override
        public void onClick(TreeNode node, Object value) {

            IconTreeItem item = (IconTreeItem) value;
            if(item.isDepart){
                if(node.size() == 0){
                    new InvokeRefreshDepartmentsTask(node).execute(new String[]{item.nodeId});
                }
            }
        }
    };

    class InvokeSearchContactsTask extends AsyncTask<String, Void, ArrayList<ContactModel>> {

        /**
         * Saved in doInBackground so onPostExecute can tell a blank query from one that found
         * nothing.
         */
        private String keywords = "";

        protected ArrayList<ContactModel> doInBackground(String... params) {

            ArrayList<ContactModel> list = null;
            keywords = params[0];
            if (!EMeetingAPIHelper.getJSessionID().equals("")) {
                Log.i("CCI", "从服务器搜索了通讯录数据");
                // Blank or whitespace-only text never reaches the server, and list stays null.
                if (keywords.trim().length() > 0)
                    list = EMeetingAPIHelper.getSearchContacts(keywords);
            } else {
                EMeetingAPIHelper.setResponseMsg(getString(R.string.err_not_login));
            }
            return list;
        }

        protected void onPostExecute(ArrayList<ContactModel> results) {
            try {
                // For example, text of "  " trims to empty, and the results list is emptied
                // instead of being left showing the previous search.
                if (keywords.trim().length() == 0) {

                    if(contactAdapter != null){
                        contactAdapter.updateListView(new ArrayList<ContactModel>());
                    }
                } else {

                    // The adapter is created on the first non-null results. The next check then
                    // loads those same results into it, and later searches only update it.
                    if ((contactAdapter == null) && (results != null)) {
                        contactAdapter = new SortAdapter(SelectMemberActivity.this, results);
                        searchContactsList.setAdapter(contactAdapter);
                    }
                    if ((contactAdapter != null) && (results != null)) {
                        contactAdapter.updateListView(results);
                    }
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the row view for an IconTreeItem. isDepart picks the department layout, isGroup picks
     * the group layout, and otherwise the row is a selectable contact.
     */
    class IconTreeItemHolder extends TreeNode.BaseNodeViewHolder<IconTreeItem> {
        /**
         * The expand arrow of department and group rows. Contact rows never set it, so toggle does
         * nothing for them.
         */
        private ImageView ivDetail;

        public IconTreeItemHolder(Context context) {
            super(context);
        }

        @Override
        public View createNodeView(TreeNode node, final IconTreeItem value) {

            LayoutInflater inflater = LayoutInflater.from(context);
            View view;
            if(value.isDepart){

                view = inflater.inflate(R.layout.layout_selectmember_departtreenode, null, false);
                TextView tvValue = (TextView) view.findViewById(R.id.departtreenode_value);
                tvValue.setText(value.text);
                ImageView ivIcon = (ImageView) view.findViewById(R.id.departtreenode_icon);
                ivIcon.setImageResource(value.icon);
                ivDetail = (ImageView) view.findViewById(R.id.departtreenode_detail);
                TextView tvCount = (TextView)view.findViewById(R.id.departtreenode_count);
                tvCount.setText(getString(R.string.str_contact_count, value.count));
            }else if(value.isGroup){

                view = inflater.inflate(R.layout.layout_selectmember_grouptreenode, null, false);
                TextView tvValue = (TextView) view.findViewById(R.id.grouptreenode_value);
                tvValue.setText(value.text);
                ImageView ivIcon = (ImageView) view.findViewById(R.id.grouptreenode_icon);
                ivIcon.setImageResource(value.icon);
                ivDetail = (ImageView) view.findViewById(R.id.grouptreenode_detail);
                TextView tvCount = (TextView)view.findViewById(R.id.grouptreenode_count);
                // Group rows show a member count only when their level is above 1; other group
                // rows get the str_empty text.
                if(node.getLevel() > 1){
                    tvCount.setText(getString(R.string.str_contact_count, value.count));
                }else{
                    tvCount.setText(getString(R.string.str_empty));
                }
            }else{
                view = inflater.inflate(R.layout.layout_selectmember_departtreecontactitem, null, false);
                TextView tvName = (TextView) view.findViewById(R.id.ccicontactname);
                tvName.setText(value.text);
                ImageView ivIcon = (ImageView) view.findViewById(R.id.cciContactpicture);
                ivIcon.setImageResource(value.icon);
                TextView tvAddress = (TextView) view.findViewById(R.id.ccicontactaddress);
                // For contact rows, nodeId holds the address, which is shown under the name.
                tvAddress.setText(value.nodeId);
                String address = value.nodeId;
                String keyName = value.text;
                // Builds a ContactModel from the node: the address lower-cased in the default
                // locale, the name, and sort letters from CharacterParser. This model is the tag
                // that the mark and status walks match on.
                final ContactModel contact = new ContactModel();
                contact.setAddress(address.toLowerCase(Locale.getDefault()));
                contact.setName(keyName);
                String pinyinLetter = CharacterParser.getSimpleCharsOfString(contact.getName()).toLowerCase(Locale.getDefault());
                contact.setSortLetters(pinyinLetter);

                ImageView statusImage = (ImageView) view.findViewById(R.id.contactstatusImage);
                // The tag is how setContactStatusInTree finds the contact that this row belongs
                // to.
                statusImage.setTag(contact);

                final ImageView selectedImage = (ImageView)view.findViewById(R.id.ccicontactselectedImage);
                selectedImage.setTag(contact);
                // The row's initial mark reflects the selection at the time the view is built, not
                // later changes, which checkTreenode pushes to it.
                boolean checked = EMeetingAPIHelper.findContact(contact, arrSelectionContacts);
                selectedImage.setImageResource(checked? R.drawable.selected : R.drawable.unselected);
                selectedImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The tag is the same contact object captured above. The click flips its
                        // membership: adding when absent and removing when present.
                        ContactModel c = (ContactModel)v.getTag();
                        if(c != null){
                            boolean selected = EMeetingAPIHelper.findContact(c, arrSelectionContacts);
                            selected = !selected;

                            if(selected){
                                // This re-check keeps the selection free of duplicates.
                                if(!EMeetingAPIHelper.findContact(contact, arrSelectionContacts)){
                                    arrSelectionContacts.add(contact);
                                    refreshSelectedListView();

                                    // Marks every row with this address in all three trees, this
                                    // one included, so a contact listed in both a department and a
                                    // group flips in both places.
                                    checkTreenode(contact.getAddress(), true);
                                }
                            }else{
                                EMeetingAPIHelper.removeContact(contact, arrSelectionContacts);
                                refreshSelectedListView();

                                checkTreenode(contact.getAddress(), false);
                            }

                        }
                    }
                });
                selectedImage.setVisibility(View.VISIBLE);
            }

            return view;
        }

        @Override
        public void toggle(boolean active) {
            if (ivDetail != null) {
                // Switches the arrow between down when active and right when not.
                ivDetail.setImageResource(active ? R.drawable.arrow_state_grey_down : R.drawable.arrow_state_grey_right);
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.selectgroupmember_returnImage:
            case R.id.selectgroupmember_returnText:
                // The back actions return RESULT_CANCELED with no data, so the caller keeps its
                // own selection.
                setResult(Activity.RESULT_CANCELED);
                closeActivity();
                break;
            case R.id.selectgroupmember_finishButton: {

                Intent resultIntent = new Intent();
                // The selection goes back under the same KEY_SELECTION key that getIntentData
                // reads, so a caller can pass it in again on the next launch.
                resultIntent.putExtra(getString(R.string.KEY_SELECTION), arrSelectionContacts);
                setResult(Activity.RESULT_OK, resultIntent);
                closeActivity();
                break;
            }
            case R.id.selectgroupmember_searchButton:

                // The search button toggles between the search panel and the trees.
                if (searchLayout.getVisibility() == View.VISIBLE) {
                    hideSearchLayout();
                } else {
                    showSearchLayout();
                }
                break;
            case R.id.selectgroupmember_searchLayout:

                // Tapping the search panel's own background closes it.
                hideSearchLayout();
                break;

            case R.id.selectgroupmember_addContactButton:

                showAddContactActivity();
                break;

            default:
                break;
        }
    }

    /**
     * The search panel and the contact trees are shown one at a time; these two helpers switch
     * between them.
     */
    private void hideSearchLayout() {

        searchLayout.setVisibility(View.GONE);
        contactsLayout.setVisibility(View.VISIBLE);
    }

    private void showSearchLayout() {

        searchLayout.setVisibility(View.VISIBLE);
        contactsLayout.setVisibility(View.GONE);
    }

    private void showAddContactActivity(){

        Intent intent = new Intent(SelectMemberActivity.this,AddContactActivity.class);
        // The new contact comes back through onActivityResult under this request code.
        startActivityForResult(intent,ENUM_ADDMEMBER);
    }

    private void closeActivity() {

        finish();
    }

    /**
     * Department row with its member count shown through str_contact_count; departID goes into
     * nodeId for the lazy sub-department fetch.
     */
    private TreeNode newDepartNode(String text, String departID,int count) {

        IconTreeItem nodeItem = new IconTreeItem();
        nodeItem.text = text;
        nodeItem.icon = R.drawable.organize;
        nodeItem.count = count;
        nodeItem.nodeId = departID;
        nodeItem.isDepart = true;
        nodeItem.isGroup = false;

        TreeNode node = new TreeNode(nodeItem).setViewHolder(new IconTreeItemHolder(this));
        return node;
    }

    /**
     * Contact row; the address is kept in nodeId, where the row holder reads it for display and
     * matching.
     */
    private TreeNode newContactNode(String name, String address) {

        IconTreeItem nodeItem = new IconTreeItem();
        nodeItem.text = name;
        nodeItem.icon = R.drawable.contacts;
        nodeItem.nodeId = address;
        nodeItem.isDepart = false;
        nodeItem.isGroup = false;

        TreeNode node = new TreeNode(nodeItem).setViewHolder(new IconTreeItemHolder(this));
        return node;
    }

    /**
     * Group row; its id goes into nodeId, and its count is shown when the row sits deep enough.
     */
    private TreeNode newGroupNode(String name, String id, int count) {

        IconTreeItem nodeItem = new IconTreeItem();
        nodeItem.text = name;
        nodeItem.icon = R.drawable.contactgroup;
        nodeItem.nodeId = id;
        nodeItem.isDepart = false;
        nodeItem.isGroup = true;
        nodeItem.count = count;
        TreeNode node = new TreeNode(nodeItem).setViewHolder(new IconTreeItemHolder(this));
        return node;
    }

    /**
     * Payload carried by each tree node. When isDepart and isGroup are both false, the node is a
     * contact. nodeId holds a department id, a group id or a contact address, depending on the
     * kind.
     */
    class IconTreeItem {
        public int icon;
        public String text;
        public int count;
        public boolean isDepart;
        public boolean isGroup;
        public String nodeId;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if(parent == selectedList){

            // The position indexes arrSelectionContacts directly, because the strip adapter was
            // built on that same list.
            ContactModel contact = arrSelectionContacts.get(position);
            if(contact != null){
                EMeetingAPIHelper.removeContact(contact, arrSelectionContacts);
                // The trees are unmarked before the strip refreshes, so the row icons and the
                // strip agree again.
                checkTreenode(contact.getAddress(), false);
                refreshSelectedListView();
            }
        }else if(parent == searchContactsList){

            // A pick from the search results is added to the selection unless it is there already,
            // its tree rows are marked, and the search panel closes.
            ContactModel contact = (ContactModel)contactAdapter.getItem(position);
            if(contact != null){
                if(!EMeetingAPIHelper.findContact(contact, arrSelectionContacts)){
                    arrSelectionContacts.add(contact);
                }
                checkTreenode(contact.getAddress(), true);
                refreshSelectedListView();
                hideSearchLayout();
            }
        }
    }

    private void refreshSelectedListView(){

        // Call this after any change to arrSelectionContacts, so the strip and the finish count
        // stay in step with it.
        selectedListAdapter.notifyDataSetChanged();
        setFinishButtonText();
    }

    private void checkTreenode(String address, boolean checked){

        // The personal tree is walked from its root, while the enterprise and group trees are
        // walked from their top nodes.
        checkTreeNodeInTree(address, rootPerContactsNode, checked);
        checkTreeNodeInTree(address, topEntNode, checked);
        checkTreeNodeInTree(address, topGroupNode, checked);
    }

    /**
     * Depth-first walk over every descendant of rootNode. Department and group rows have no select
     * image and are skipped by the null check. Each node's exception is caught, so one failing row
     * does not stop the walk.
     */
    private void checkTreeNodeInTree(String address, TreeNode rootNode, boolean checked){

        for (TreeNode node: rootNode.getChildren())
        {
            try{
                ImageView selectedImage = (ImageView)node.getViewHolder().getView().findViewById(R.id.ccicontactselectedImage);
                if(selectedImage != null){

                    ContactModel contact = (ContactModel)selectedImage.getTag();
                    // The comparison ignores case because the tags hold lower-cased addresses
                    // while callers may pass addresses as received.
                    if((contact != null) && contact.getAddress().equalsIgnoreCase(address)){

                        if(!checked){
                            selectedImage.setImageResource(R.drawable.unselected);
                        }else{
                            selectedImage.setImageResource(R.drawable.selected);
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            if(node.getChildren().size() > 0){
                checkTreeNodeInTree(address, node, checked);
            }
        }
    }

    private void setStatusAtTreenode(ArrayList<ContactModel> contactList){

        setContactStatusInTree(rootPerContactsNode, contactList);
        setContactStatusInTree(topEntNode, contactList);
        setContactStatusInTree(topGroupNode, contactList);
    }

    /**
     * Same depth-first walk as checkTreeNodeInTree, but for status icons. For each contact row,
     * the whole status list is scanned, and every entry with the same address (ignoring case) sets
     * the icon, so the last match wins. Rows with no matching entry keep their current icon.
     */
    private void setContactStatusInTree(TreeNode rootNode, ArrayList<ContactModel> contactList){

        for (TreeNode node: rootNode.getChildren()) {
            try {
                ImageView statusImage = (ImageView)node.getViewHolder().getView().findViewById(R.id.contactstatusImage);
                if (statusImage != null) {

                    ContactModel contact = (ContactModel) statusImage.getTag();
                    if (contact != null) {

                        for (ContactModel item : contactList){

                            if(item.getAddress().equalsIgnoreCase(contact.getAddress())){

                                // dsOnline shows the online icon, dsConnected and dsConnecting
                                // share the connected icon, and any other state shows the unknown
                                // icon.
                                switch (item.getDeviceStatus()){
                                    case dsOnline:
                                        statusImage.setImageResource(R.drawable.status_online);
                                        break;
                                    case dsConnected:
                                    case dsConnecting:
                                        statusImage.setImageResource(R.drawable.status_connected);
                                        break;
                                    default:
                                        statusImage.setImageResource(R.drawable.status_unknown);
                                        break;
                                }
                            }
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            if (node.getChildren().size() > 0) {
                setContactStatusInTree(node, contactList);
            }
        }
    }

    private void setFinishButtonText(){

        // A null list counts as zero. The null check on finishText covers any call made before
        // initViews looks it up.
        int i = (arrSelectionContacts == null ? 0 : arrSelectionContacts.size());
        String sText = getString(R.string.str_OK) +"("+i+")";
        if(finishText != null){
            finishText.setText(sText);
        }
    }
}
