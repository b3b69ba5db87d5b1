/*
 * Shows the user's meetings in one list that switches between two modes chosen by the filter
 * spinner. Position 0 is current mode: ongoing, scheduled and first-page history meetings,
 * refetched every five seconds by a self-reposting runnable. Any other position is history mode:
 * one fetch of page one, with later pages loaded by ScrollListener as the user scrolls to the end.
 * Both fetches run in AsyncTasks, and their onPostExecute drops any result whose mode no longer
 * matches the spinner, so a late reply cannot replace the other mode's rows. Tapping a row opens
 * its details directly for the creator, or after a host PIN check for anyone else.
 */
package com.pelmenix.sipphone;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelmenix.sipphone.meeting.EditMeetingDetailActivity;
import com.pelmenix.sipphone.meeting.MeetingAdapter;
import com.pelmenix.sipphone.meeting.MeetingDetailActivity;
import com.pelmenix.sipphone.meeting.MeetingFiltertArrayAdapter;
import com.pelmenix.sipphone.meeting.MeetingModel;
import com.pelmenix.sipphone.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;

public class MeetingsFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Runs meetingRunnable over and over; removeRefreshTask takes it off this handler's queue.
     */
    private Handler handler = new Handler();
    /**
     * The most recent repeating refresh job; each refreshMeetingData call replaces it, and
     * removeRefreshTask cancels whichever one this field holds at that moment.
     */
    private Runnable meetingRunnable;
    /**
     * Delay in milliseconds between current-mode refreshes: each run starts a fetch and then
     * reposts itself 5000 ms later.
     */
    private int MS_TIMER_REFRESH = 5000;

    private ImageView addmenuButton;
    private ListView meetingListView;
    /**
     * The adapter that the empty-state check and the scroll paging act on; null makes the next
     * current-mode result build and attach a fresh adapter, and in history mode it is pointed at
     * hisMeetingDataAdapter.
     */
    private MeetingAdapter meetingDataAdapter;

    /**
     * Cached root view, so a second onCreateView returns the same views and the fields set in
     * initViews keep pointing at what is on screen.
     */
    private View meetingFragmentView = null;
    private PopupWindow popupWindow;
    private TextView noDataView;
    private Spinner spFilter;

    /**
     * History-mode adapter; onItemSelected sets it to null so the next history result builds a new
     * one and reattaches it.
     */
    private MeetingAdapter hisMeetingDataAdapter;
    /**
     * Rows shown in history mode: the page-one fetch replaces this list and ScrollListener appends
     * each further page to it.
     */
    private ArrayList<MeetingModel> arrHisMeetings = new ArrayList<MeetingModel>();
    /**
     * Total history record count reported with page one; ScrollListener derives the page count and
     * the end of the list from it, and it stays 0 until the first history fetch succeeds.
     */
    private int mTotalRecord = 0;
    /**
     * Inflated once, when the history adapter is built; it is attached only while a further page
     * is loading and removed when that page arrives or every record is shown.
     */
    private View historyFooterView;//历史会议的脚视图

    /**
     * One page of history meetings together with the server's total record count across all pages.
     */
    public static class HistoryRecords {
        public ArrayList<MeetingModel> records;
        public int recordcount = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflating and wiring happen only on the first call; later calls reuse the cached view
        // and keep the listeners and adapters already attached.
        if (meetingFragmentView == null) {
            meetingFragmentView = inflater.inflate(R.layout.meetingsfragment, container, false);
            initViews(meetingFragmentView);
        }

        return meetingFragmentView;
    }

    private void initViews(View view) {
        addmenuButton = (ImageView) view.findViewById(R.id.addMenuimage);
        addmenuButton.setOnClickListener(this);

        meetingListView = (ListView) view.findViewById(R.id.meetings_listview);
        meetingListView.setOnItemClickListener(this);

        noDataView = (TextView) view.findViewById(R.id.meetings_noData);

        spFilter = (Spinner) view.findViewById(R.id.filterSpinner);
        initFilterSpinner(spFilter);
    }

    private void initFilterSpinner(Spinner spFilter) {
        // The labels come from a string array; onItemSelected treats position 0 as current mode
        // and every other position as history mode.
        ArrayList<String> arr_filter = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.arr_meeting_filter)));

        MeetingFiltertArrayAdapter adapter = new MeetingFiltertArrayAdapter(getActivity(),arr_filter);
        spFilter.setAdapter(adapter);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spFilter.setOnItemSelectedListener(this);
    }

    @Override
    public void onResume() {
        // Only current mode restarts the periodic refresh on resume; a history list is left as it
        // is and is not refetched.
        if (spFilter.getSelectedItemPosition() == 0) {
            refreshMeetingData();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Stops the five-second refresh while the fragment is paused; onResume starts it again if
        // current mode is selected.
        removeRefreshTask();
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // One listener serves the add icon and both popup buttons, telling them apart by view id;
        // choosing a popup entry also closes the popup.
        int viewId = v.getId();
        if (viewId == R.id.addInstantMeetingButton) {
            showAddInstantMeetingActivity();
            this.hideMeetingMenu();
        } else if (viewId == R.id.addDateMeetingButton) {
            showAddDateMeetingActivity();
            this.hideMeetingMenu();
        } else if (viewId == R.id.addMenuimage) {
            showMeetingsPopMenu();
        }
    }

    private void showAddDateMeetingActivity() {
        Intent intent = new Intent(getActivity(), EditMeetingDetailActivity.class);
        // Both add actions open the same edit activity and differ only in the mode extra,
        // scheduled here and instant below.
        intent.putExtra("MEETINGEDITMODE", EditMeetingDetailActivity.EditMeetingMode.NewScheduleMeeting);
        startActivity(intent);
    }

    private void showAddInstantMeetingActivity() {
        Intent intent = new Intent(getActivity(), EditMeetingDetailActivity.class);
        intent.putExtra("MEETINGEDITMODE", EditMeetingDetailActivity.EditMeetingMode.NewInstantMeeting);
        startActivity(intent);
    }

    private void showMeetingsPopMenu() {
        // A new popup is built on every tap of the add icon and kept in popupWindow, so that
        // hideMeetingMenu can close it.
        View popupView = getActivity().getLayoutInflater().inflate(R.layout.layout_meetings_popmenu, null, false);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.AnimTools);

        Button instantMeetingButton = (Button) popupView.findViewById(R.id.addInstantMeetingButton);
        instantMeetingButton.setOnClickListener(this);

        Button dateMeetingButton = (Button) popupView.findViewById(R.id.addDateMeetingButton);
        dateMeetingButton.setOnClickListener(this);

        // Any touch that reaches the popup's own root view closes it; returning false leaves the
        // event unconsumed.
        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideMeetingMenu();

                return false;
            }
        });
        // The popup drops down directly under the add icon, with no offset.
        popupWindow.showAsDropDown(addmenuButton, 0, 0);
    }

    private void hideMeetingMenu() {
        // Does nothing if no popup has been shown yet or the current one is already closed.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private void hideOrShowListView() {
        // The list is shown only when the active adapter exists and holds at least one row;
        // otherwise the no-data text is shown instead, and INVISIBLE keeps each view's layout
        // space.
        boolean bShow = (meetingDataAdapter != null && meetingDataAdapter.getCount() > 0);

        meetingListView.setVisibility(bShow ? View.VISIBLE : View.INVISIBLE);
        noDataView.setVisibility(bShow ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Pushes a new row list into the active adapter and does nothing when either one is null; any
     * exception from the adapter is printed and not passed on.
     */
    private void refreshMeetingUI(ArrayList<MeetingModel> meetings) {
        try {
            if (meetings != null && meetingDataAdapter != null) {
                meetingDataAdapter.updateListView(meetings);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void removeRefreshTask() {
        try {
            handler.removeCallbacks(meetingRunnable);
            Log.i("CCI", "停止从服务器刷新会议列表");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Each run of the runnable starts one fetch and schedules itself again. Calling run directly
     * makes the first fetch start at once instead of after the first delay, and the cycle repeats
     * every MS_TIMER_REFRESH ms until removeRefreshTask.
     */
    private void refreshMeetingData() {
        meetingRunnable = new Runnable() {
            public void run() {
                new InvokeRefreshMeetingsTask().execute();
                handler.postDelayed(this, MS_TIMER_REFRESH);
            }
        };
        meetingRunnable.run();
    }

    /**
     * History mode fetches once with no timer; further pages come only from ScrollListener.
     */
    private void refreshMeetingHistoryData(){
        new InvokeRefreshHisMeetingsTask().execute();
    }
    
    /**
     * 在此方法里完成刷新会议列表的逻辑
     */
    private class InvokeRefreshMeetingsTask extends AsyncTask<Void, Void, ArrayList<MeetingModel>> {
        /**
         * Builds one merged list in the order ongoing, scheduled, then page one of history. Each
         * source has its own try block, so one failing request leaves the rows from the others in
         * the result.
         */
        @Override
        protected ArrayList<MeetingModel> doInBackground(Void... params) {
            ArrayList<MeetingModel> result = new ArrayList<MeetingModel>();

            // With an empty session id no request is made at all: the not-logged-in message is
            // stored and null is returned.
            if (!EMeetingAPIHelper.getJSessionID().equals("")) {
                try {
                    ArrayList<MeetingModel> arrGoingMeetings = EMeetingAPIHelper.getGoingMeeting();
                    if (arrGoingMeetings != null) {
                        result.addAll(arrGoingMeetings);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    ArrayList<MeetingModel> arrDateMeetings = EMeetingAPIHelper.getDateMeeting();
                    if (arrDateMeetings != null) {
                        result.addAll(arrDateMeetings);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Only page one of history is included in current mode; the total record count
                    // returned with it is not used here.
                    ArrayList<MeetingModel> arrHistoryMeetings = EMeetingAPIHelper.getHistoryMeeting(1).records;
                    if (arrHistoryMeetings != null) {
                        result.addAll(arrHistoryMeetings);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.i("CCI", "从服务器刷新了会议列表");
            } else {
                try {
                    EMeetingAPIHelper.setResponseMsg(getString(R.string.err_not_login));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A null result makes onPostExecute clear the rows and show the no-data text.
                result = null;
            }

            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<MeetingModel> meetings) {
            // A result that arrives after the user switched to history mode is dropped, so it
            // cannot replace the history rows.
            if (spFilter.getSelectedItemPosition() != 0) {
                return;
            }
            if (meetings != null) {
                // The first result after entering current mode creates the adapter and attaches
                // it; any history footer still on the list is then removed. Later results only
                // update the existing adapter.
                if (meetingDataAdapter == null) {
                    meetingDataAdapter = new MeetingAdapter(getActivity(), meetings);
                    meetingListView.setAdapter(meetingDataAdapter);
                    if (meetingListView.getFooterViewsCount() > 0){
                        meetingListView.removeFooterView(historyFooterView);
                    }
                }
            } else {
                // An empty list replaces a null result, so the existing rows are cleared and
                // hideOrShowListView shows the no-data text.
                meetings = new ArrayList<MeetingModel>();
            }

            refreshMeetingUI(meetings);

            hideOrShowListView();
        }
    }

    /**
     * 在此方法里完成刷新历史会议的逻辑
     */
    private class InvokeRefreshHisMeetingsTask extends AsyncTask<Void, Void, ArrayList<MeetingModel>> {
        /**
         * Fetches page one of history and stores its records and total in the fragment fields that
         * ScrollListener reads. If the request throws, the earlier arrHisMeetings is returned
         * unchanged.
         */
        @Override
        protected ArrayList<MeetingModel> doInBackground(Void... params) {
            ArrayList<MeetingModel> result;

            if (!EMeetingAPIHelper.getJSessionID().equals("")) {
                try {
                    HistoryRecords hisRecord = EMeetingAPIHelper.getHistoryMeeting(1);
                    arrHisMeetings = hisRecord.records;
                    mTotalRecord = hisRecord.recordcount;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.i("CCI", "从服务器刷新了历史会议列表");
                result = arrHisMeetings;
            } else {
                EMeetingAPIHelper.setResponseMsg(getString(R.string.err_not_login));
                result = null;
            }

            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<MeetingModel> meetings) {
            // A result that arrives after the user switched back to current mode is dropped.
            if (spFilter.getSelectedItemPosition() == 0) {
                return;
            }
            if (meetings != null) {
                // The footer is added before setAdapter and removed just after it, because on
                // older Android versions a ListView accepts footers later only if it had one when
                // its adapter was set; this lets ScrollListener add the loading footer afterwards.
                if (hisMeetingDataAdapter == null) {
                    hisMeetingDataAdapter = new MeetingAdapter(getActivity(), meetings);
                    // Sharing the reference lets hideOrShowListView and ScrollListener's notify
                    // call act on the history adapter.
                    meetingDataAdapter = hisMeetingDataAdapter;
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    historyFooterView = inflater.inflate(R.layout.layout_more_footer, null);
                    meetingListView.addFooterView(historyFooterView);
                    meetingListView.setAdapter(hisMeetingDataAdapter);
                    meetingListView.removeFooterView(historyFooterView);
                }
            } else {
                meetings = new ArrayList<MeetingModel>();
            }

            refreshMeetingUI(meetings);

            hideOrShowListView();
        }
    }

    /**
     * Pages through history as the user scrolls. When the last row becomes visible and more
     * records remain, it works out the next page number, shows the footer, fetches that page on a
     * plain thread and hands the result to handle, which appends it on the main thread.
     */
    public class ScrollListener implements AbsListView.OnScrollListener {
        /**
         * Rows per page, used to turn row counts into page numbers.
         */
        int pagesize = 10;
        int currentpage;
        int nextpage;
        /**
         * Only a starting value: onScroll recomputes it from mTotalRecord on every call.
         */
        int maxpage = 200;
        /**
         * Allows one page request at a time: it is cleared when a request starts and set again
         * only when handle appends the result.
         */
        boolean isFinishLoad = true;
        static final int ENUM_MESSAGE = 123;
        /**
         * Created when onItemSelected builds the listener, so handleMessage runs on that thread
         * and the list is changed there. A page that arrives after a switch back to current mode
         * is ignored; the next history selection builds a new ScrollListener with the flag reset.
         */
        Handler handle = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == ENUM_MESSAGE && spFilter.getSelectedItemPosition() != 0) {
                    // The page is appended to arrHisMeetings and the adapter is told to redraw,
                    // then the loading footer is taken off.
                    arrHisMeetings.addAll((ArrayList<MeetingModel>) msg.obj);
                    meetingDataAdapter.notifyDataSetChanged();
                    if (meetingListView.getFooterViewsCount() > 0)
                        meetingListView.removeFooterView(historyFooterView);
                    isFinishLoad = true;
                }
            }
        };

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Ceiling division: 23 records with 10 per page gives (23 + 9) / 10 = 3 pages.
            maxpage = (mTotalRecord + pagesize - 1) / pagesize;
            // The +1 allows for the footer row: with 23 records and the footer attached,
            // totalItemCount is 24, so the footer is removed. Without the footer, 23 rows still
            // load nothing, because the next page, 4, exceeds maxpage 3.
            if (totalItemCount >= mTotalRecord + 1) {
                meetingListView.removeFooterView(historyFooterView);
            } else {
                // Only reacts once the last row is on screen and the list is not empty.
                if (meetingListView.getLastVisiblePosition() + 1 == totalItemCount && totalItemCount > 0) {
                    // Ceiling of rows over page size: 20 rows gives page 2 and next page 3, while
                    // 23 rows gives page 3 and next page 4.
                    currentpage = (totalItemCount % pagesize) == 0 ? totalItemCount / pagesize : (totalItemCount / pagesize) + 1;
                    nextpage = currentpage + 1;
                    if (nextpage <= maxpage && isFinishLoad) {
                        isFinishLoad = false;
                        meetingListView.addFooterView(historyFooterView);
                        // The request runs off the main thread; only handle touches the list.
                        new Thread(new Runnable() {
                            public void run() {
                                ArrayList<MeetingModel> page = EMeetingAPIHelper.getHistoryMeeting(nextpage).records;
                                handle.sendMessage(handle.obtainMessage(ENUM_MESSAGE, page));
                            }
                        }).start();
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The null check skips any row that has no meeting model behind it.
        MeetingModel meeting = (MeetingModel) parent.getItemAtPosition(position);

        if (meeting != null) {
            // Every other user must enter the meeting's host PIN first; creator and current user
            // are matched by address through Utils.isSameAddress.
            if (Utils.isSameAddress(meeting.getCreateUserAddress(), MyApplication.getInstance().mUserInfo.getUserAddress())) {
                //就是会议创建者就可以直接打开了
                showMeetingDetailActivity(meeting);
            } else {
                showMeetingPasswordDialog(meeting);
            }
        }
    }

    private void showMeetingDetailActivity(MeetingModel meeting) {
        Intent intent = new Intent(getActivity(), MeetingDetailActivity.class);
        // The meeting travels to the detail screen as an extra, under a key taken from a string
        // resource.
        intent.putExtra(getString(R.string.KEY_MEETING), meeting);
        startActivity(intent);
    }

    private void showMeetingPasswordDialog(final MeetingModel meeting) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_password);

        final EditText passEdit = (EditText) dialog.findViewById(R.id.passEdit);

        Button positive = (Button) dialog.findViewById(R.id.okButton);
        Button negative = (Button) dialog.findViewById(R.id.cancelButton);

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed text must equal the host PIN exactly; a wrong entry shakes the field
                // and leaves the dialog open for another try.
                if (meeting.getHostPIN().equals(passEdit.getText().toString())) {
                    dialog.dismiss();

                    showMeetingDetailActivity(meeting);
                } else {
                    shakeAnimAt(passEdit);
                }
            }
        });

        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void shakeAnimAt(EditText passEdit) {
        Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shakeanim);
        passEdit.startAnimation(shake);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Current mode: drop the adapter so the next result rebuilds it, stop any timer, detach
        // scroll paging and start the five-second refresh. History mode: drop the history adapter,
        // stop the timer, install a new ScrollListener with fresh paging state, and fetch page one
        // once.
        if (position == 0) {
            meetingDataAdapter = null;
            removeRefreshTask();
            meetingListView.setOnScrollListener(null);
            refreshMeetingData();
        } else {
            hisMeetingDataAdapter = null;
            removeRefreshTask();
            meetingListView.setOnScrollListener(new ScrollListener());
            refreshMeetingHistoryData();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
