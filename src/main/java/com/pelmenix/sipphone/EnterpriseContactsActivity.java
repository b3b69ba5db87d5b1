/*
 * Shows the company directory as an expandable tree of departments and their contacts, fetched
 * from the server one level at a time. createTreeView builds an empty root and starts a department
 * request for the top level. Each finished request adds department nodes and then contact nodes
 * under the node it was created for. Tapping a department that has no children yet starts the
 * request for that department, so branches load on first open, and tapping a contact opens its
 * detail screen. A progress dialog held in proDialog covers the first load and the top-node
 * contact load, and the task that finishes dismisses it.
 */
package com.pelmenix.sipphone;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmenix.sipphone.UI.AndroidTreeView.AndroidTreeView;
import com.pelmenix.sipphone.UI.AndroidTreeView.TreeNode;
import com.pelmenix.sipphone.contact.ContactDetailActivity;
import com.pelmenix.sipphone.contact.ContactModel;
import com.pelmenix.sipphone.contact.DepartmentModel;
import com.pelmenix.sipphone.util.Utils;

import java.util.ArrayList;

public class EnterpriseContactsActivity extends Activity implements View.OnClickListener {

    private AndroidTreeView tView;
    private TreeNode rootNode;

    private ImageView returnButton;
    private TextView returnText;

    private RelativeLayout containerview;

    private ProgressDialog proDialog = null;
    private TextView noDataView;

    /**
     * Uses IconTreeItem.isDepart to decide whether a tap loads a department or opens a contact.
     */
    private TreeNode.TreeNodeClickListener nodeClickListener = new TreeNode.TreeNodeClickListener() {

        @Override
        public void onClick(TreeNode node, Object value) {
            IconTreeItem item = (IconTreeItem) value;

            if (item.isDepart) {
                if (node.size() == 0) { // 为空的时候 才动态增加
                    // The node with id _TOPNODEID_ opens a contact list on a separate screen
                    // instead of expanding; other ids fetch that department's children into the
                    // tapped node.
                    if (!item.nodeId.equals("_TOPNODEID_"))
                        new InvokeRefreshDepartmentsTask(node).execute(item.nodeId);
                    else {
                        showWaitingDialog();
                        new InvokeRefreshDepartContactsTask().execute(""); // 读取 顶部结点的
                        // 公司顶部人员
                    }
                }
            } else {
                if (containerview.isEnabled()) { // 有效时候 表示第一次点击.
                    // The container's enabled flag doubles as a debounce. It is switched off here
                    // and back on 2000 ms later, so a second contact tap within two seconds opens
                    // nothing.
                    containerview.setEnabled(false);
                    ContactModel contact = item.contactObject;
                    if (contact != null)
                        showContactDetail(contact);

                    Handler handler = new Handler();
                    Runnable enableContainer = new Runnable() {

                        @Override
                        public void run() {
                            containerview.setEnabled(true);
                        }
                    };
                    handler.postDelayed(enableContainer, 2000);
                }
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utils.showTransparentStatusbar(this);

        setContentView(R.layout.activity_enterprisecontacts);
        initViews();
        createTreeView();

        super.onCreate(savedInstanceState);
    }

    private void initViews() {
        returnButton = (ImageView) findViewById(R.id.entcontacts_returnButton);
        returnButton.setOnClickListener(this);
        returnText = (TextView) findViewById(R.id.entcontacts_returnText);
        returnText.setOnClickListener(this);

        containerview = (RelativeLayout) findViewById(R.id.entcontact_containerview);
        noDataView = (TextView) findViewById(R.id.noData);
    }

    /**
     * Value attached to each tree node. nodeId holds the department id for departments and the
     * contact's address for contacts, and for contacts it is also shown as the second line.
     */
    class IconTreeItem {
        public String nodeId;
        public String text;
        public int icon;
        public int count;
        public boolean isDepart;
        public ContactModel contactObject; // 用于详细界面
    }

    /**
     * Builds a node's row from its IconTreeItem: departments get name, icon, member count and an
     * expand arrow, while contacts get name, icon and address.
     */
    class IconTreeItemHolder extends TreeNode.BaseNodeViewHolder<IconTreeItem> {
        private ImageView ivDetail;

        public IconTreeItemHolder(Context context) {
            super(context);
        }

        @Override
        public View createNodeView(TreeNode node, IconTreeItem value) {

            final LayoutInflater inflater = LayoutInflater.from(context);
            View nodeView;
            if (value.isDepart) {
                nodeView = inflater.inflate(R.layout.layout_selectmember_departtreenode, null, false);
                final TextView tvValue = (TextView) nodeView.findViewById(R.id.departtreenode_value);
                tvValue.setText(value.text);

                final ImageView ivIcon = (ImageView) nodeView.findViewById(R.id.departtreenode_icon);
                ivIcon.setImageResource(value.icon);

                // Kept in a field so toggle can switch the arrow; each node has its own holder,
                // and contact rows leave this unset, so toggle does nothing for them.
                ivDetail = (ImageView) nodeView.findViewById(R.id.departtreenode_detail);

                final TextView tvCount = (TextView) nodeView.findViewById(R.id.departtreenode_count);
                tvCount.setText(getString(R.string.str_contact_count, value.count));
            } else {
                nodeView = inflater.inflate(R.layout.layout_selectmember_departtreecontactitem, null, false);
                final TextView tvName = (TextView) nodeView.findViewById(R.id.ccicontactname);
                tvName.setText(value.text);

                final ImageView ivIcon = (ImageView) nodeView.findViewById(R.id.cciContactpicture);
                ivIcon.setImageResource(value.icon);

                final TextView tvAddress = (TextView) nodeView.findViewById(R.id.ccicontactaddress);
                tvAddress.setText(value.nodeId);

            }
            return nodeView;
        }

        @Override
        public void toggle(boolean active) {
            if (ivDetail != null)
                ivDetail.setImageResource(active ? R.drawable.arrow_state_grey_down
                        : R.drawable.arrow_state_grey_right);

        }
    }

    private TreeNode newDepartNode(String text, String departID, int count) {
        IconTreeItem nodeItem = new IconTreeItem();
        nodeItem.text = text;
        nodeItem.icon = R.drawable.organize;
        nodeItem.count = count;
        nodeItem.nodeId = departID;
        nodeItem.isDepart = true;

        TreeNode node = new TreeNode(nodeItem).setViewHolder(new IconTreeItemHolder(this));
        return node;
    }

    /**
     * Contact node without a ContactModel; tapping it opens no detail screen, since contactObject
     * stays null.
     */
    private TreeNode newContactNode(String name, String address) {
        IconTreeItem nodeItem = new IconTreeItem();
        nodeItem.text = name;
        nodeItem.icon = R.drawable.contacts;
        nodeItem.nodeId = address;
        nodeItem.isDepart = false;

        TreeNode node = new TreeNode(nodeItem).setViewHolder(new IconTreeItemHolder(this));
        return node;
    }

    /**
     * Contact node that keeps its ContactModel, which a tap passes to the detail screen.
     */
    private TreeNode newContactNode(ContactModel contact) {
        IconTreeItem nodeItem = new IconTreeItem();
        nodeItem.text = contact.getName();
        nodeItem.icon = R.drawable.contacts;
        nodeItem.nodeId = contact.getAddress();
        nodeItem.isDepart = false;
        nodeItem.contactObject = contact;

        TreeNode node = new TreeNode(nodeItem).setViewHolder(new IconTreeItemHolder(this));
        return node;
    }

    private void createTreeView() {
        showWaitingDialog();
        rootNode = TreeNode.root();

        tView = new AndroidTreeView(this, rootNode);

        tView.setDefaultContainerStyle(R.style.TreeNodeStyle);
        tView.setDefaultViewHolder(IconTreeItemHolder.class);
        tView.setDefaultNodeClickListener(nodeClickListener);

        containerview.addView(tView.getView());

        // The empty string sent to the task selects the top-level departments; the dialog shown
        // above is dismissed in that task's onPostExecute.
        new InvokeRefreshDepartmentsTask(rootNode).execute("");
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

    private void showWaitingDialog() {

        // Each call replaces proDialog with a new dialog; the tasks dismiss whichever one the
        // field holds and then set it to null.
        proDialog = new ProgressDialog(this);
        proDialog.setTitle(getString(R.string.str_getContacts_title));
        proDialog.setMessage(getString(R.string.str_getContacts_waiting));
        proDialog.setIndeterminate(true);
        proDialog.setCancelable(true);
        proDialog.show();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();

        if (i == R.id.entcontacts_returnButton || i == R.id.entcontacts_returnText) {
            closeActivity();
        }
    }

    private void closeActivity() {
        this.finish();
    }

    private void showContactDetail(ContactModel contact) {
        if (contact != null) {
            // Opens the detail screen with calling shown and editing hidden, through the two
            // boolean extras.
            Intent intent = new Intent(this, ContactDetailActivity.class);
            intent.putExtra(getString(R.string.KEY_CONTACT), contact);

            intent.putExtra("SHOWCALLBUTTON", true);
            intent.putExtra("SHOWEDITBUTTON", false);
            startActivity(intent);
        }
    }

    /**
     * Fetches contacts for the given department id and hands them to ContactsMemberActivity
     * through the static EMeetingAPIHelper.listoftempcontact; the intent itself carries only the
     * menu flag.
     */
    @Deprecated
    private class InvokeRefreshDepartContactsTask extends AsyncTask<String,Void,ArrayList<ContactModel>> {

        @Override
        protected ArrayList<ContactModel> doInBackground(String... params) {
            ArrayList<ContactModel> list = null;
            // Without a session id no request is made, the not-logged-in message is stored and
            // null is returned.
            if (!EMeetingAPIHelper.getJSessionID().equals("")) {
                list = EMeetingAPIHelper.getDepartContacts(params[0]);
                Log.i("CCI", "从服务器刷新了部门人员数据");
            }
            else {
                EMeetingAPIHelper.setResponseMsg(getString(R.string.err_not_login));
            }
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<ContactModel> contacts) {
            if (proDialog != null) {
                proDialog.dismiss();
                proDialog = null;
            }
            try {
                Intent intent = new Intent(EnterpriseContactsActivity.this, ContactsMemberActivity.class);
                Bundle extras = new Bundle();
                // A null result becomes an empty list, so the next screen finds an empty list in
                // listoftempcontact rather than null.
                if (contacts != null) {
                    EMeetingAPIHelper.listoftempcontact = contacts;
                } else {
                    EMeetingAPIHelper.listoftempcontact = new ArrayList<>();
                }
                // The member screen is opened with KEY_SHOWMODIFYMENU set to false.
                extras.putBoolean(getString(R.string.KEY_SHOWMODIFYMENU), false);
                intent.putExtras(extras);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Loads one level of the tree under parentNode. That node is fixed when the task is built, so
     * results attach to the node that was tapped even if others are tapped while the request runs.
     */
    private class InvokeRefreshDepartmentsTask extends AsyncTask<String, Void, ArrayList<DepartmentModel>> {
        private TreeNode parentNode;

        private InvokeRefreshDepartmentsTask(TreeNode aParentNode) {
            this.parentNode = aParentNode;
        }

        @Override
        protected ArrayList<DepartmentModel> doInBackground(String... params) {
            ArrayList<DepartmentModel> list = null;
            if (!EMeetingAPIHelper.getJSessionID().equals("")) {
                String sDepartId = params[0];
                // An empty id requests the top departments; any other id requests that
                // department's sub-departments.
                if ("".equals(sDepartId))
                    list = EMeetingAPIHelper.getTopDepartments();
                else
                    list = EMeetingAPIHelper.getSubDepartments(sDepartId);
                Log.i("CCI", "从服务器刷新了部门以及部门人员数据");
            }
            else
                EMeetingAPIHelper.setResponseMsg(getString(R.string.err_not_login));

            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<DepartmentModel> departments) {
            try {

                if (departments != null) {

                    // 先增加子部门==>增加联系人
                    for (DepartmentModel depart : departments) {
                        TreeNode child = newDepartNode(depart.getName(), depart.getId(), depart.getCount());
                        tView.addNode(parentNode, child);
                    }

                    // Contact nodes come from the static EMeetingAPIHelper.listofdepartcontact as
                    // it stands when this runs, not from the task's result. They are added after
                    // the departments.
                    for (ContactModel contact : EMeetingAPIHelper.listofdepartcontact) {
                        TreeNode child = newContactNode(contact);
                        tView.addNode(parentNode, child);
                    }

                }
                Log.i("CCI", "完成填充树节点：部门以及部门人员");

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The empty-state check looks at the root, not parentNode, so the no-data text appears
            // only while the top level has no nodes at all; an empty sub-department does not hide
            // the tree.
            if (rootNode.getChildren().size() == 0) {
                noDataView.setVisibility(View.VISIBLE);
                containerview.setVisibility(View.GONE);
            } else {
                noDataView.setVisibility(View.GONE);
                containerview.setVisibility(View.VISIBLE);
            }

            // Clears the dialog opened by createTreeView; loads started by tapping a department
            // open no dialog, so the null check skips this for them.
            if (proDialog != null) {
                proDialog.dismiss();
                proDialog = null;
            }

        }

    }
}
