/*
 * Shows the user's personal contacts as a sorted, searchable list, with links to the enterprise
 * and group contact screens and a popup for adding a contact or a group. The list data lives in
 * the static EMeetingAPIHelper.listofpersonalcontact, which the adapter and every background task
 * here read and replace. onResume fills it from the local DB or, when that gives nothing, from the
 * server through InvokeRefreshContactsTask, which writes the result back to the DB and rebinds the
 * adapter. Typing either filters locally or runs a server search. Edit and delete come from the
 * long-press menu or swipe buttons, and only contact type 1 may be changed.
 */
package com.pelmenix.sipphone;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmenix.sipphone.UI.PullToRefreshView;
import com.pelmenix.sipphone.UI.SlideListView;
import com.pelmenix.sipphone.contact.CharacterParser;
import com.pelmenix.sipphone.contact.ClearEditText;
import com.pelmenix.sipphone.contact.ContactDAO;
import com.pelmenix.sipphone.contact.ContactModel;
import com.pelmenix.sipphone.contact.SideBar;
import com.pelmenix.sipphone.contact.SortAdapter;
import com.pelmenix.sipphone.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Registers itself as the listener for clicks, list item clicks, pull-to-refresh and swipe
 * buttons, so one onClick switch routes all view clicks by id.
 */
public class ContactFragment extends Fragment implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        PullToRefreshView.OnRefreshListener, SortAdapter.IOnSwipeButtonCallBack {
    /* 快速选联系人 */

    private SideBar sideBar;
    private TextView dialog;// 右侧首字母提示
    /**
     * Created once in hideListAndDisplayMessageIfEmpty, and only after the shared contact list is
     * non-null; it stays null until then.
     */
    private SortAdapter adapter;// 自定义adapter
    private ClearEditText searchEdit;// 过滤器
    // android组件
    private TextView noContactText;// 无联系人message
    private SlideListView lvContactsList;
    private ImageView addContactImage;
    private PullToRefreshView pullRefreshLayout;
    // 菜单
    private static int MENU_EDIT=0;
    private static int MENU_DELETE=1;

    /**
     * The popup most recently built by showContactPopMenu; hideContactPopMenu dismisses only this
     * one.
     */
    private PopupWindow popupWindow;

    /**
     * First visible row saved in onPause and restored by hideListAndDisplayMessageIfEmpty, so the
     * list reopens where the user left it.
     */
    private int lvPos = 0;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms; in this class it is read only by isCacheDataFailure.
     */
    private int CACHE_TIME = 24*60*60*1000;//设定为1天刷新一次
    /**
     * Set in onResume and cleared in onPause, so instance() returns null while the fragment is not
     * in the foreground.
     */
    private static ContactFragment instance;

    /**
     * May return null before the first successful load has created the adapter.
     */
    public SortAdapter getAdapter() {
        return adapter;
    }

    /**
     * 根据关键词过滤
     *
     * @param filterStr 关键词
     */
    private void filterLocalData(String filterStr) {
        // An entry is kept when its lowercased name or address contains the key, or when
        // CharacterParser.getSimpleCharsOfString of the name does; for example the key "li" keeps
        // a contact named "Li Lei".
        ArrayList<ContactModel> filteredList = new ArrayList<>();
        // With no shared list, the adapter is left unchanged.
        if (EMeetingAPIHelper.listofpersonalcontact != null) {
            if (TextUtils.isEmpty(filterStr)) {
                // An empty key shows the shared list object itself, not a copy.
                filteredList = EMeetingAPIHelper.listofpersonalcontact;
            } else {
                filteredList.clear();
                for (ContactModel sortModel : EMeetingAPIHelper.listofpersonalcontact) {
                    String name = sortModel.getName().toLowerCase(Locale.getDefault());
                    String address = sortModel.getAddress().toLowerCase(Locale.getDefault());

                    if (name.indexOf(filterStr) != -1 ||
                            CharacterParser.getSimpleCharsOfString(name).contains(filterStr) ||
                            address.indexOf(filterStr) != -1 ) {
                        filteredList.add(sortModel);
                    }
                }
            }
            if (adapter != null) {
                adapter.updateListView(filteredList);
            }
        }
    }

    private void refreshContactData() {
        try {
            // A new task object is built on each call; failures while starting it are only
            // printed.
            new InvokeRefreshContactsTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化或刷新adapter，同时处理切换界面后的显示。
     */
    private void hideListAndDisplayMessageIfEmpty() {
        //如果为null就new一个新的
        if (EMeetingAPIHelper.listofpersonalcontact != null && this.adapter == null) {
            // The adapter receives the shared list as it is at this moment; later changes reach it
            // through updateListView.
            this.adapter = new SortAdapter(getActivity(), EMeetingAPIHelper.listofpersonalcontact);
            //添加滑动菜单事件的处理
            this.adapter.setIOnSwipeButtonCallBack(this);
        }
        lvContactsList.setAdapter(adapter);//显示数据
        // The message is hidden and the list shown every time, even when the list is empty; if the
        // adapter is still null, setAdapter receives null.
        noContactText.setVisibility(View.GONE);//隐藏提示框
        lvContactsList.setVisibility(View.VISIBLE);//显示列表
        if (lvContactsList.getCount() > 0) {
            lvContactsList.setSelection(lvPos);//根据位置设置焦点
        }
    }
    /**
     * 获取单实例对象
     *
     * @return 单实例
     */
    public static final ContactFragment instance() {
        return instance;
    }
    /**
     * 仅当当前实例存在时返回true
     *
     * @return true or false
     */
    static final boolean isInstantiated() {
        return instance != null;
    }
    /**
     * 切换到添加群组界面
     */
    private void showAddGroupActivity() {
        Intent intent = new Intent(getActivity(),AddGroupActivity.class);
        startActivity(intent);
    }
    /**
     * 切换到企业通讯录界面
     */
    private void showEnterpriseContactsActivity() {
        Intent intent = new Intent(getActivity(),EnterpriseContactsActivity.class);
        startActivity(intent);
    }
    /**
     * 切换到群组通讯录界面
     */
    private void showGroupContactsActivity() {
        Intent intent = new Intent(getActivity(),GroupContactsActivity.class);
        startActivity(intent);
    }
    @Override
    public void onClick(View v) {

        // Several enterprise ids and several group ids each map to the same screen, so a click on
        // any part of that row opens it.
        switch (v.getId()) {
            case R.id.addContactimage:
                showContactPopMenu();
                break;
            case R.id.addContactButton:
                // The two popup buttons open their screen first and then dismiss the popup.
                showAddContactActivity();
                hideContactPopMenu();
                break;
            case R.id.addGroupButton:
                showAddGroupActivity();
                hideContactPopMenu();
                break;
            case R.id.entcontactslayout_img:
            case R.id.entcontactslayout_txt:
            case R.id.entcontactslayout_detail:
            case R.id.entcontactslayout:
                showEnterpriseContactsActivity();
                break;
            case R.id.grpcontactslayout_img:
            case R.id.grpontactslayout_txt:
            case R.id.grpcontactslayout_detail:
            case R.id.grpcontactslayout:
                showGroupContactsActivity();
                break;
            default:
                break;
        }
    }

    /**
     * 切换到pop窗口
     */
    private void showContactPopMenu() {

        View popupView = getActivity().getLayoutInflater().inflate(R.layout.layout_contact_popmenu, null, false);
        // A new focusable window is built on every tap of the add icon; the last argument makes it
        // focusable.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.AnimTools);
        //创建按钮对象
        Button addContactButton = popupView.findViewById(R.id.addContactButton);
        //注册侦听器
        // Bind view
        addContactButton.setOnClickListener(this);
        //创建按钮对象
        Button addGroupButton = popupView.findViewById(R.id.addGroupButton);
        //注册侦听器
        // Bind view
        addGroupButton.setOnClickListener(this);
        // A touch that reaches the popup's root view dismisses it; returning false leaves the
        // event unconsumed.
        popupView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideContactPopMenu();
                return false;
            }
        });
        // The popup opens just below the add icon with no offset.
        popupWindow.showAsDropDown(addContactImage, 0, 0);

    }
    /**
     * 隐藏pop菜单
     */
    private void hideContactPopMenu() {

        if((popupWindow!= null) && (popupWindow.isShowing())) {
            popupWindow.dismiss();
        }
    }
    /**
     * 切换到添加联系人界面
     */
    private void showAddContactActivity() {

        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            mainActivity.loadAddContactActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is inflated without attaching it to the container, because the fragment manager
        // attaches the returned view itself.
        View view = inflater.inflate(R.layout.contactfragment, container, false);

        pullRefreshLayout = view.findViewById(R.id.swipe_refresh);
        pullRefreshLayout.setOnRefreshListener(this);

        // Bind views. 绑定视图对象
        noContactText = view.findViewById(R.id.ccinoContact);
        lvContactsList = view.findViewById(R.id.ccicontactsList);
        lvContactsList.setOnItemClickListener(this);

        //长按菜单
        lvContactsList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // Each row's picture tag marks the contact kind; a tag of "0" gets no menu items,
                // so no menu appears for that row.
                ImageView iv = v.findViewById(R.id.cciContactpicture);
                if (iv != null) {
                    boolean isPublic = iv.getTag().toString().equals("0");
                    if (!isPublic) {
                        menu.setHeaderTitle(getString(R.string.str_personalcontact));//设置标题
                        // add(int groupId, int itemId, int order, CharSequence
                        // title)
                        menu.add(0, MENU_EDIT, 0, getString(R.string.str_editcontact));
                        menu.add(0, MENU_DELETE, 0, getString(R.string.str_deletecontact));
                    }
                }
            }
        });

        // 个人联系人可向右滑出编辑/删除按钮
        lvContactsList.initSlideMode(SlideListView.MOD_RIGHT);
        // A row may slide open only when it has a picture view whose tag is not "0"; returning
        // false blocks the swipe.
        lvContactsList.setOnViewItemTouchCallBack(new SlideListView.IOnViewItemTouchCallBack() {
            @Override
            public boolean onViewItemTouched(View v) {
                ImageView iv = v.findViewById(R.id.cciContactpicture);
                if (iv != null) {
                    boolean isPublic = iv.getTag().toString().equals("0");
                    if (isPublic) {
                        return false;// not allow slide invisible menu
                    }
                    return true;
                }
                return false;// not allow slide invisible menu
            }
        });
        addContactImage = view.findViewById(R.id.addContactimage);
        addContactImage.setOnClickListener(this);


        RelativeLayout entcontactslayout = view.findViewById(R.id.entcontactslayout);
        entcontactslayout.setOnClickListener(this);

        RelativeLayout grpcontactslayout = view.findViewById(R.id.grpcontactslayout);
        grpcontactslayout.setOnClickListener(this);


        sideBar = view.findViewById(R.id.ccisidrbar);
        dialog = view.findViewById(R.id.ccidialog);
        sideBar.setTextView(dialog);

        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // Letter taps are ignored until both the adapter and the shared list exist.
                if ((adapter != null) && (EMeetingAPIHelper.listofpersonalcontact != null)) {
                    // 该字母首次出现的位置
                    int position = adapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        try {
                            lvContactsList.setSelection(position);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            lvContactsList.setSelection(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        // 根据输入框输入值的改变来过滤搜索  
        searchEdit = view.findViewById(R.id.ccifilter_edit);
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String content = s.toString();
                // Empty or whitespace-only text goes to the local filter, which restores the full
                // list; other text starts a new server search task on each change.
                if (content.trim().length() == 0) {
                    filterLocalData(content);
                } else {
                    new InvokeSearchContactsTask().execute(content);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return view;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu position indexes the adapter, so it refers to the list as currently filtered.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final int itemIndex = menuInfo.position;
        final ContactModel contact = (ContactModel) this.adapter.getItem(itemIndex);
        // Contacts of any type but 1 get a tip and the row slides back; returning true consumes
        // the selection.
        if ( contact.getContactType() != 1 ) {// not local contact
            Utils.showTips(getString(R.string.err_cannot_edit_public_contact));
            lvContactsList.slideBack();
            return true;
        }
        // 组0为本界面的联系人菜单
        if (item.getGroupId() == 0) {

            if (item.getItemId() == MENU_EDIT) {
                // do things for edit
                Log.i("CCI", "点击了编辑联系人菜单");
                editContact(contact);
            } else if (item.getItemId() == MENU_DELETE) {
                    // do things for delete
                Log.i("CCI", "点击了删除联系人菜单");
                deleteContact(contact);

            }
        }
        // Edit and delete in group 0 still pass the item on to the base class after acting.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // The Handler uses the calling thread's looper, so the refresh starts 500 ms later on that
        // thread.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshContactData();
            }
        }, 500);

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Reads the row through the list view, so a search or filter result is opened as shown.
        ContactModel contact = (ContactModel) lvContactsList.getItemAtPosition(position);
        showContactDetail(contact);
    }

    /**
     * 显示联系人明细界面
     *
     * @param contact 联系人
     */
    private void showContactDetail(ContactModel contact) {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            // The second argument is true when the search box holds non-blank text.
            mainActivity.showContactDetail(contact, (this.searchEdit.getText().toString().trim().length() > 0));
        }
    }

    /**
     * If pause, we set the singleton instance as null and remember the
     * list position.
     */
    @Override
    public void onPause() {
        instance = null;
        // Must be read before super.onPause while the list view still holds its scroll state.
        lvPos = lvContactsList.getFirstVisiblePosition();//记录位置  
        super.onPause();
    }

    /**
     * When resume, we register the singleton instance and load or refresh the
     * contacts list.
     */
    @Override
    public void onResume() {
        instance = this;//在界面变得可见状态时记录当前实例
        //在恢复时刷新联系人列表
        super.onResume();
        try {
            // Any failure here, such as no attached activity, is printed and the list is left as
            // it was.
            MyApplication myApp = (MyApplication) getActivity().getApplicationContext();
            if (myApp.mUserInfo != null) {
                String userName = myApp.mUserInfo.getUserName();
                // The lowercased user name is the DB key for saving and reading, so both paths
                // must lowercase it the same way.
                if (userName.length() > 0) {
                    userName = userName.toLowerCase(Locale.getDefault());
                }
                // When DB storage is off, the contacts already held in memory are used as they
                // are.
                if (Utils.SAVE_CONTACT_IN_LOCALDB) {
                    EMeetingAPIHelper.listofpersonalcontact = readObjectFromDB(userName);
                }
                // An empty or missing list goes to the server; otherwise the stored list is bound
                // at once with no network call.
                if ((EMeetingAPIHelper.listofpersonalcontact == null) || (EMeetingAPIHelper.listofpersonalcontact.size() == 0)) {
                    refreshContactData();
                } else {
                    hideListAndDisplayMessageIfEmpty();
                    adapter.updateListView(EMeetingAPIHelper.listofpersonalcontact);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存通讯录列表到DB
     *
     * @param list     对应的是通讯录列表
     * @param username 对应的是通讯录的数据的所有者的用户名
     * @return
     */
    public boolean saveObjectToDB(ArrayList<ContactModel> list, String username) {
        ContactDAO contactDao = new ContactDAO(getActivity());

        // Always returns true; the DAO's own outcome is not checked.
        contactDao.saveAllContacts(username, list);

        return true;
    }

    /**
     * 从DB获取联系人列表
     */
    public ArrayList<ContactModel> readObjectFromDB(String username) {
        ContactDAO contactDao = new ContactDAO(getActivity());
        return contactDao.getAllContacts(username);
    }

    /**
     * 保存序列化对象到文件
     *
     * @param ser  序列化的对象
     * @param file 保存到文件名
     * @return 写入状态
     */
    public boolean saveObject(Serializable ser, String file) {
        boolean result = false;
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // MODE_PRIVATE replaces any existing file of this name and limits it to this app.
            fos = getActivity().openFileOutput(file, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(ser);
            oos.flush();
            // Set only after the write and flush succeed, so any exception leaves the result
            // false.
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Both closes ignore every exception, including the null stream left when opening
                // failed.
                oos.close();
            } catch (Exception e) {
            }
            try {
                fos.close();
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * 获取序列化对象缓存
     *
     * @param file 读取文件名
     * @return
     */
    public Serializable readObject(String file) {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = getActivity().openFileInput(file);
            ois = new ObjectInputStream(fis);
            return (Serializable) ois.readObject();
        } catch (FileNotFoundException e) {
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                ois.close();
            } catch (Exception e) {
            }
            try {
                fis.close();
            } catch (Exception e) {
            }
        }
        return null;
    }
    /**
     * 判断缓存数据是否可读
     *
     * @param cachefile 读取文件名
     * @return
     */
    public boolean isCacheDataFailure(String cachefile) {
        boolean failure = false;
        try {
            File data = getActivity().getFileStreamPath(cachefile);
            // True when the file is missing or older than CACHE_TIME; for example a file last
            // written 25 hours ago is 90,000,000 ms old, which is more than 86,400,000, so it
            // counts as stale. Any exception leaves the result false.
            if (data.exists() && (System.currentTimeMillis() - data.lastModified()) > CACHE_TIME)
                failure = true;
            else if (!data.exists())
                failure = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return failure;
    }

    /**
     * 异步加载搜索联系人
     */
    class InvokeSearchContactsTask extends AsyncTask<String, Void, ArrayList<ContactModel>> {
        /**
         * Stored in doInBackground so onPostExecute can tell a blank search from a real one.
         */
        private String keywords = "";
        @Override
        protected ArrayList<ContactModel> doInBackground(String... params) {
            ArrayList<ContactModel> searchContacts = null;
            keywords = params[0];
            // Searches only with non-blank keywords and a non-empty session id; otherwise it
            // records the not-logged-in message and returns null.
            if (keywords.trim().length() > 0 && !EMeetingAPIHelper.getJSessionID().equals("")) {
                Log.i("CCI", "从服务器搜索了通讯录数据");
                searchContacts = EMeetingAPIHelper.getSearchContacts(keywords);
            } else {
                EMeetingAPIHelper.setResponseMsg(getString(R.string.err_not_login));
            }
            return searchContacts;
        }

        @Override
        protected void onPostExecute(ArrayList<ContactModel> result) {
            try {
                //如果搜索框为空，则显示原来的数据，否则显示过滤后的数据。
                if (keywords.trim().length() == 0) {
                    if ((adapter != null) && (EMeetingAPIHelper.listofpersonalcontact != null)) {
                        adapter.updateListView(EMeetingAPIHelper.listofpersonalcontact);
                    }
                } else if (adapter != null) {
                    // A null result, from a failed search or no login, leaves the current list on
                    // screen.
                    if (result != null) {
                        adapter.updateListView(result);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private class InvokeRefreshContactsTask extends AsyncTask<String, Void, ArrayList<ContactModel>> {

        @Override
        protected ArrayList<ContactModel> doInBackground(String... params) {

            // With no session the shared list is not replaced, and whatever it already holds,
            // possibly null, is returned.
            if (EMeetingAPIHelper.getJSessionID().equals("")) {
                EMeetingAPIHelper.setResponseMsg(getString(R.string.err_not_login));
            } else {
                // Replaces the shared list on the background thread; the adapter is only told
                // about it later, in onPostExecute.
                EMeetingAPIHelper.listofpersonalcontact = EMeetingAPIHelper.getPersonalContacts();
                Log.i("CCI", "从服务器刷新了个人通讯录数据");
            }

            return EMeetingAPIHelper.listofpersonalcontact;
        }

        @Override
        protected void onPostExecute(ArrayList<ContactModel> result) {
            try {
                //把刷新的数据存入到本地的数据库中
                MyApplication myApp = (MyApplication) getActivity().getApplicationContext();
                if (myApp.mUserInfo != null) {
                    String userName = myApp.mUserInfo.getUserName();
                    // Saving is skipped when the user name is empty, because it is the DB key.
                    if (userName.length() > 0) {
                        userName = userName.toLowerCase(Locale.getDefault());
                        if (Utils.SAVE_CONTACT_IN_LOCALDB) {
                            saveObjectToDB(result, userName);
                        }
                    }
                }
                // Ends the pull-to-refresh animation before the list is rebuilt.
                pullRefreshLayout.onRefreshComplete();
                // Builds the adapter here if this is the first load that returned data.
                hideListAndDisplayMessageIfEmpty();
                //刷新UI和定位
                if (adapter != null) {
                    adapter.updateListView(EMeetingAPIHelper.listofpersonalcontact);
                }
                // After a refresh the list always scrolls back to the top instead of the saved
                // position.
                if (lvContactsList.getCount() > 0) {
                    //设置联系人页面的当前位置，顶部
                    lvContactsList.setSelection(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 删除contact异步加载类
     */
    private class InvokeDelContactTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // The delete removes the contact from the shared list on the background thread, so
            // the list on screen shows a copy until onPostExecute rebinds it.
            adapter.updateListView(new ArrayList<ContactModel>(EMeetingAPIHelper.listofpersonalcontact));
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // True means delContact was called with a session; its own outcome is not checked.
            boolean result = false;
            if (EMeetingAPIHelper.getJSessionID().equals("")) {

                EMeetingAPIHelper.setResponseMsg(getString(R.string.err_not_login));
            } else {

                String delID = params[0];
                EMeetingAPIHelper.delContact(delID);
                result = true;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.i("CCI", "删除api执行完成,结果" + result);
            // Closes the row's swipe menu whatever the result, then shows the shared list again.
            lvContactsList.slideBack();//slide back to root
            adapter.updateListView(EMeetingAPIHelper.listofpersonalcontact);

            super.onPostExecute(result);
        }
    }

    /**
     * onSwipeButtonClick implemention
     */
    @Override
    public void onSwipeButtonClick(View v, int id) {
        // The id is used as the row position in the adapter, the same way onContextItemSelected
        // uses the menu position.
        final ContactModel contact = (ContactModel) this.adapter.getItem(id);
        // Only contacts of type 1 may be edited or deleted; any other type gets a tip and the row
        // slides back.
        if ( contact.getContactType() != 1 ) {// not local contact
            Utils.showTips(getString(R.string.err_cannot_edit_public_contact));
            lvContactsList.slideBack();
            return ;
        }
        // The two ids are checked separately; a view whose id matches neither is ignored.
        if(v.getId() == R.id.contact_edit) {
            editContact(contact);
        }
        if(v.getId() == R.id.contact_delete) {
            deleteContact(contact);
        }

    }

    /**
     * 编辑联系人
     */
    private void editContact(ContactModel contact) {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            mainActivity.loadEditContactActivity(contact);
        }
    }

    /**
     * 删除联系人
     *
     * @param contact
     */
    private void deleteContact(final ContactModel contact) {
        // Asks for confirmation first; no request is sent unless OK is pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.str_confirm_delcontact));
        builder.setTitle(getString(R.string.app_name));
        builder.setPositiveButton(getString(R.string.str_OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The contact's id is read when OK is pressed and passed to the task as its only
                // parameter.
                String delID = contact.getId();
                try {
                    new InvokeDelContactTask().execute(delID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        builder.setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel also slides the row back, because a swipe may have opened it; after OK
                // the task's onPostExecute does this.
                dialog.dismiss();
                try {
                    lvContactsList.slideBack();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.create().show();
    }
}
