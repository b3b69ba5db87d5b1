/*
 * Binds conference participants to rows showing the name, a host mark, message, video and
 * microphone icons and a call/hang-up label, and turns taps on those controls into meeting-control
 * requests. getView looks up the row's views into shared fields through initViews, stamps each
 * clickable view with the row position in setViewTags, and paints the row from the contact's host
 * flag and connection status. onClick reads that tag back to find the contact and dispatches by
 * view id to host changes, mute toggles, call or hang-up, or the message-log and contact-detail
 * screens. Each server request runs in a new AsyncTask that needs a non-empty session id and shows
 * the helper's response message when the request fails.
 */
package com.pelmenix.sipphone.meeting;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.pelmenix.sipphone.EMeetingAPIHelper;
import com.pelmenix.sipphone.MyApplication;
import com.pelmenix.sipphone.R;
import com.pelmenix.sipphone.contact.ContactDetailActivity;
import com.pelmenix.sipphone.contact.ContactModel;
import com.pelmenix.sipphone.sendmessage.MessageLogActivity;
import com.pelmenix.sipphone.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class MeetingContactAdapter extends BaseAdapter implements SectionIndexer, View.OnClickListener {

    private List<ContactModel> list = null;
    /**
     * Views of the row being bound, refilled by initViews on each getView call; onClick does not
     * use them and finds its row through the tag instead.
     */
    private TextView contactnameText,contactStatusText;
    private ImageView sendmessageImage,videoImage,microImage,hostImage,contactdetailImage;
    /**
     * Meeting id read once from the activity at construction and sent as the first parameter of
     * every server request.
     */
    private String mMeetingId = "";
    private MeetingControlActivity mActivity;
    /**
     * When false, the message and video icons are hidden in every row, while the microphone icon
     * stays visible.
     */
    private boolean mIsConductor = true;// 我是否全权主持人
    public MeetingContactAdapter(MeetingControlActivity activity, List<ContactModel> list, boolean isConductor) {
        mActivity = activity;
        mMeetingId = mActivity.getMeetingId();
        this.list = list;
        this.mIsConductor = isConductor;
    }

    public int getCount() {
        return this.list != null ? this.list.size() : 0;
    }

    public Object getItem(int position) {
        return this.list != null ? this.list.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.mActivity).inflate(R.layout.meetingcontactitem, parent,false);
        }
        view = convertView;

        initViews(view);
        // setViewTags uses the fields initViews just filled, so this order is required; the tag is
        // what onClick later turns back into a list index.
        setViewTags(position);

        ContactModel contact = list.get(position);
        // For a null entry the row keeps what the recycled view last showed, apart from the fresh
        // tags.
        if (contact != null) {
            setUIByContactStatus(contact);
        }

        return view;
    }

    private void setViewTags(int position){
        hostImage.setTag(position);
        contactnameText.setTag(position);
        sendmessageImage.setTag(position);
        videoImage.setTag(position);
        microImage.setTag(position);
        contactStatusText.setTag(position);
        contactdetailImage.setTag(position);
    }

    private void setUIByContactStatus(ContactModel contact){
        contactnameText.setText(contact.getName());

        if (contact.isHost()) {
            hostImage.setImageResource(R.drawable.host);
        }else{
            hostImage.setImageResource(R.drawable.none);
        }

        // Connected contacts get enabled icons that follow their mute flags and a red hang-up
        // label; disconnected or failed ones get disabled icons and a blue call label; connecting
        // ones get disabled icons and a blue calling label.
        switch (contact.getConnectStatus()) {
            case csConnected:
                sendmessageImage.setImageResource(R.drawable.sendtext_enabled);

                if(contact.isVideoMute()){
                    videoImage.setImageResource(R.drawable.mutevideo_enabled);
                }else{
                    videoImage.setImageResource(R.drawable.video_enabled);
                }

                if(contact.isMicroMute()){
                    microImage.setImageResource(R.drawable.mutemicro_enabled);
                }else{
                    microImage.setImageResource(R.drawable.micro_enabled);
                }

                contactStatusText.setText(R.string.str_contactstatus_hangup);
                contactStatusText.setTextColor(ContextCompat.getColor(MyApplication.getInstance(),R.color.red));
                break;
            case csDisconnected:
            case csFail:
                sendmessageImage.setImageResource(R.drawable.sendtext_disabled);
                videoImage.setImageResource(R.drawable.video_disabled);
                microImage.setImageResource(R.drawable.micro_disabled);

                contactStatusText.setText(R.string.str_contactstatus_call);
                contactStatusText.setTextColor(ContextCompat.getColor(MyApplication.getInstance(),R.color.blue));
                break;
            case csConnecting:
                sendmessageImage.setImageResource(R.drawable.sendtext_disabled);
                videoImage.setImageResource(R.drawable.video_disabled);
                microImage.setImageResource(R.drawable.micro_disabled);
                contactStatusText.setText(R.string.str_contactstatus_calling);
                contactStatusText.setTextColor(ContextCompat.getColor(MyApplication.getInstance(),R.color.blue));
                break;
        }
    }

    /**
     * Each lookup also registers this adapter as the view's click listener, so every tap in the
     * row arrives at onClick.
     */
    private void initViews(View view){
        hostImage = (ImageView) view.findViewById(R.id.hostImage);
        hostImage.setOnClickListener(this);
        contactnameText = (TextView) view.findViewById(R.id.contactnameText);
        contactnameText.setOnClickListener(this);
        sendmessageImage = (ImageView) view.findViewById(R.id.sendmessageImage);
        sendmessageImage.setOnClickListener(this);
        // Visibility is set again on every bind, since a recycled row keeps whatever was set
        // before.
        sendmessageImage.setVisibility(mIsConductor?View.VISIBLE:View.INVISIBLE);
        videoImage = (ImageView) view.findViewById(R.id.videoImage);
        videoImage.setOnClickListener(this);
        videoImage.setVisibility(mIsConductor?View.VISIBLE:View.INVISIBLE);
        microImage = (ImageView) view.findViewById(R.id.microImage);
        microImage.setOnClickListener(this);
        contactStatusText = (TextView) view.findViewById(R.id.contactStatusText);
        contactStatusText.setOnClickListener(this);
        contactdetailImage = (ImageView) view.findViewById(R.id.contactdetailImage);
        contactdetailImage.setOnClickListener(this);
    }

    /**
     * A null list is stored without notifying the list view; getCount then reports 0 the next time
     * it is asked.
     */
    public void updateListView(List<ContactModel> list) {
        this.list = list;
        if (this.list != null) {
            notifyDataSetChanged();
        }
    }

    public int getSectionForPosition(int position) {
        return 0;
    }

    public int getPositionForSection(int section) {
        return 0;
    }

    public Object[] getSections() {
        return null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The tag is the position stored by setViewTags; the unboxing cast depends on every
        // listened view having gone through getView.
        int pos = (int)v.getTag();

        ContactModel c = list.get(pos);

        switch (id) {
            // A tap on the name or host mark toggles hosting: the current host is cleared through
            // the delete request, and any other contact is made host.
            case R.id.contactnameText:
            case R.id.hostImage:// 主持人
                if (c != null) {
                    boolean isHost = c.isHost();
                    // 设置主持人
                    if (isHost) {
                        setHost("");
                    } else {
                        setHost(c.getAddress());
                    }
                }
                break;
            case R.id.sendmessageImage:// 短消息
                // Only a connected contact opens the message log.
                if (c != null && c.getConnectStatus() != ContactModel.ConnectStatus.csConnected) break;
                showMessageLogActivity(c);
                break;
            case R.id.videoImage:// 视频
                if (c == null) break;
                // Video and microphone toggles are ignored unless the contact is connected.
                if (c.getConnectStatus() != ContactModel.ConnectStatus.csConnected) break;
                switchVideo(c);
                break;
            case R.id.microImage:// 音频
                if (c == null) break;
                if (c.getConnectStatus() != ContactModel.ConnectStatus.csConnected) break;
                switchMicro(c);
                break;
            case R.id.contactStatusText:// 呼叫 ， 挂机
                if (c != null) {
                    callOrHangup(c, v);
                }
                break;
            case R.id.contactdetailImage:// 联系人详情
                if (c != null) {
                    showContactDetail(c);
                }
                break;
        }
    }

    // 呼叫 ， 挂机
    private void callOrHangup(ContactModel c, View statusText) {
        // A connected contact is hung up and a disconnected or failed one is called. The label is
        // disabled until the task's onPostExecute enables it again, which blocks repeat taps while
        // a request is out. A connecting contact matches no case, so nothing is sent and the label
        // stays enabled.
        switch (c.getConnectStatus()) {
            case csConnected:
                statusText.setEnabled(false);
                new InvokeHangupTask(statusText).execute(mMeetingId, c.getAddress());
                break;
            case csDisconnected:
            case csFail:
                statusText.setEnabled(false);
                new InvokeCallTask(statusText).execute(mMeetingId, c.getAddress());
                break;
        }
    }

    // 音频
    private void switchMicro(ContactModel c) {
        // Example: for a contact whose microphone is unmuted, mute becomes true, the model is
        // marked muted at once, and a one-element list goes out with true; on failure the task
        // sets the flag back to false.
        ArrayList<ContactModel> contactlist = new ArrayList<ContactModel>();
        boolean mute = false;
        if (!c.isMicroMute()) {
            mute =true;
        }
        // The model is updated before the request is sent, and set back if the request fails.
        c.setAudioMute(mute);
        contactlist.add(c);
        new InvokeMuteAudioTask().execute(mMeetingId, contactlist, mute);
    }
    // 视频
    private void switchVideo(ContactModel c) {
        // Unlike the microphone toggle, the model is left unchanged here; the request asks for the
        // opposite of the current video-mute flag.
        new InvokeMuteVideoTask().execute(mMeetingId, c.getAddress(), (!c.isVideoMute()));
    }

    // 返回与某个联系人的消息记录界面
    private void showMessageLogActivity(ContactModel c) {
        Intent intent = new Intent(mActivity, MessageLogActivity.class);
        // The message log receives the meeting id and the contact under keys read from string
        // resources.
        intent.putExtra(MyApplication.getInstance().getString(R.string.KEY_MEETINGID), mMeetingId);
        intent.putExtra(MyApplication.getInstance().getString(R.string.KEY_CONTACT), c);
        mActivity.startActivity(intent);
    }

    // 设置主持人
    private void setHost(String hostAddr) {
        // An empty address means clear the host; any other address names the new host.
        if (hostAddr.equalsIgnoreCase("")) {
            new InvokeDelMeetingHostTask().execute(mMeetingId);
        } else {
            new InvokeSetMeetingHostTask().execute(mMeetingId, hostAddr);
        }
    }

    // 显示联系人详细信息
    private void showContactDetail(ContactModel c) {
        if (c == null) return;
        Intent intent = new Intent(mActivity, ContactDetailActivity.class);
        intent.putExtra(MyApplication.getInstance().getString(R.string.KEY_CONTACT), c);
        intent.putExtra("SHOWCALLBUTTON", false);// 不显示呼叫按钮
        intent.putExtra("SHOWEDITBUTTON", false);// 不显示编辑按钮
        mActivity.startActivity(intent);
    }

     // 删除会议主持人
    private class InvokeDelMeetingHostTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            boolean b = false;
            // With no session id nothing is sent, the not-logged-in text is stored for the tip and
            // false is returned.
            if (!EMeetingAPIHelper.getJSessionID().equals("")) {
                String strMeetingId = params[0];
                try {
                    b = EMeetingAPIHelper.delMeetingHost(strMeetingId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                EMeetingAPIHelper.setResponseMsg(MyApplication.getInstance().getString(R.string.err_not_login));
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // onPostExecute runs on the UI thread, so the tip can be shown here; the text is
            // either the not-logged-in message stored above or whatever message the helper holds
            // after the failed call.
            if (!success) {
                Utils.showTips(EMeetingAPIHelper.getResponseMsg());
            }
        }
    }
    // 设置会议主持人
    private class InvokeSetMeetingHostTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            boolean b = false;
            // Same session check as the delete task; the params are the meeting id followed by the
            // new host's address.
            if (!EMeetingAPIHelper.getJSessionID().equals("")) {
                String strMeetingId = params[0];
                String strHostAddr = params[1];
                try {
                    b = EMeetingAPIHelper.setMeetingHost(strMeetingId, strHostAddr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                EMeetingAPIHelper.setResponseMsg(MyApplication.getInstance().getString(R.string.err_not_login));
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (!success) {
                Utils.showTips(EMeetingAPIHelper.getResponseMsg());
            }
        }
    }

    // 服务器端挂机
    private class InvokeHangupTask extends AsyncTask<Object, Void, Boolean> {
        /**
         * Address of the contact being hung up, kept on the task once doInBackground has read it.
         */
        private String strAddr = "";
        /**
         * The status label that callOrHangup disabled, held so it can be enabled again when the
         * request ends.
         */
        private final View statusText;

        InvokeHangupTask(View statusText) {
            this.statusText = statusText;
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            boolean b = false;
            if (!EMeetingAPIHelper.getJSessionID().equals("")) {
                // Both params arrive as Object and are cast back to String: the meeting id, then
                // the contact address.
                String strMeetingId = (String) params[0];
                strAddr = (String) params[1];
                try {
                    b = EMeetingAPIHelper.serverHangUp(strMeetingId, strAddr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                EMeetingAPIHelper.setResponseMsg(MyApplication.getInstance().getString(R.string.err_not_login));
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Enables the label whatever the result, undoing the disable in callOrHangup.
            statusText.setEnabled(true);

            if (!success) {
                Utils.showTips(EMeetingAPIHelper.getResponseMsg());
            }
        }
    }

    // 服务器端呼叫
    private class InvokeCallTask extends AsyncTask<Object, Void, Boolean> {
        private final View statusText;

        InvokeCallTask(View statusText) {
            this.statusText = statusText;
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            boolean b = false;
            if (!EMeetingAPIHelper.getJSessionID().equals("")) {
                String strMeetingId = (String) params[0];
                String strAddr = (String) params[1];
                try {
                    b = EMeetingAPIHelper.serverCall(strMeetingId, strAddr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                EMeetingAPIHelper.setResponseMsg(MyApplication.getInstance().getString(R.string.err_not_login));
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Re-enables the label disabled by callOrHangup, whether the call succeeded or not.
            statusText.setEnabled(true);

            if (!success) {
                Utils.showTips(EMeetingAPIHelper.getResponseMsg());
            }
        }
    }

    // 视频静音，非静音
    private class InvokeMuteVideoTask extends AsyncTask<Object, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Object... params) {
            boolean b = false;
            if (!EMeetingAPIHelper.getJSessionID().equals("")) {
                String strMeetingId = (String) params[0];
                String strAddr = (String) params[1];
                // The third parameter arrives boxed and is unboxed here; it is the video-mute
                // state being requested.
                boolean bMute = (boolean) params[2];
                try {
                    b = EMeetingAPIHelper.muteParticipantVideo(strMeetingId, strAddr, bMute);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                EMeetingAPIHelper.setResponseMsg(MyApplication.getInstance().getString(R.string.err_not_login));
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (!success) {
                Utils.showTips(EMeetingAPIHelper.getResponseMsg());
            }
        }
    }

    // 音频静音，非静音
    private class InvokeMuteAudioTask extends AsyncTask<Object, Void, Boolean> {
        /**
         * The contacts and the requested state are kept on the task so that onPostExecute can undo
         * the model change.
         */
        private ArrayList<ContactModel> contacts;
        private boolean mute;

        @Override
        protected Boolean doInBackground(Object... params) {
            boolean b = false;
            // These are read before the session check, so the rollback in onPostExecute also works
            // when no request is sent.
            contacts = (ArrayList<ContactModel>) params[1];
            mute = (boolean) params[2];
            if (!EMeetingAPIHelper.getJSessionID().equals("")) {
                String strMeetingId = (String) params[0];
                try {
                    b = EMeetingAPIHelper.muteParticipantAudio(strMeetingId, contacts, mute);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                EMeetingAPIHelper.setResponseMsg(MyApplication.getInstance().getString(R.string.err_not_login));
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (!success) {
                // the server kept the old state: so does the model
                for (ContactModel c : contacts) {
                    c.setAudioMute(!mute);
                }
                Utils.showTips(EMeetingAPIHelper.getResponseMsg());
            }
        }
    }
}
