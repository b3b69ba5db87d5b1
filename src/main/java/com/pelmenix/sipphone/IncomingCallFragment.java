/*
 * Shows the incoming-call screen for the current session: it labels the caller, keeps the window
 * awake over the lock screen, rings or vibrates, and counts down to an automatic missed-call
 * rejection. Button clicks and slider callbacks all cancel the countdown first, then call answer
 * or decline. Both of those stop the ringing and act through the SDK on the session's incoming
 * session id. Ringing starts in onResume and is released in onPause. A background contact search
 * on the far-end address can replace the session's display name, which decline later writes into
 * the call log.
 */
package com.pelmenix.sipphone;

import android.app.Activity;
import android.app.Fragment;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelmenix.sipphone.UI.CircleButton;
import com.pelmenix.sipphone.UI.Sliders;
import com.pelmenix.sipphone.contact.ContactModel;
import com.pelmenix.sipphone.util.Session;
import com.pelmenix.sipphone.util.Utils;
import com.pelmenix.sipsdk.CCISipSdk;

import java.util.ArrayList;

/**
 * Hosts the call UI and receives accept/decline from both the two CircleButtons and the Sliders
 * callbacks.
 */
public class IncomingCallFragment extends Fragment implements Sliders.SliderTriggered, View.OnClickListener {
    private String mCallNumber = "";
    private Activity context;
    private TextView mNameView;
    private TextView mInComingView;
    private CircleButton acceptButton;
    private CircleButton declineButton;
    private MyApplication myApp;
    private CCISipSdk sdk;
    /**
     * Created once in onCreateView; every accept or decline path and onDestroyView call cancel on
     * it, so they rely on onCreateView having run.
     */
    private MyCount mCountTimer = null;
    private TextView mNametoContact;
    /**
     * The player and vibrator are non-null only while ringing; stopRingAndVibrate nulls them, so
     * calling it again does nothing.
     */
    private MediaPlayer mp = null;
    private Vibrator vibrator = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.incomingcallfragment, container, false);
        Log.i("CCI", "IncomingCallFragment.onCreateView");
        context = this.getActivity();
        mNameView = (TextView) view.findViewById(R.id.incoming_caller_name);
        mInComingView=(TextView) view.findViewById(R.id.incoming);
        mNametoContact=(TextView) view.findViewById(R.id.incoming_name_to_contact);
        // KEEP_SCREEN_ON | SHOW_WHEN_LOCKED | TURN_SCREEN_ON | DISMISS_KEYGUARD
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        acceptButton = (CircleButton) view.findViewById(R.id.acceptButton);
        acceptButton.setOnClickListener(this);
        declineButton = (CircleButton) view.findViewById(R.id.declineButton);
        declineButton.setOnClickListener(this);
        myApp = (MyApplication) context.getApplicationContext();
        sdk = myApp.getSipSDK();
        // The null check keeps one timer per fragment instance, so recreating the view does not
        // restart the timeout.
        if (mCountTimer == null) {
            int timeIncomingWaiting = myApp.getResources().getInteger(R.integer.TIME_CALL_INCOMINGWAITING);
            // The resource holds seconds: a value of 30 gives 30000 ms, with one tick per second.
            int millis = timeIncomingWaiting * 1000; // 超时后自动挂断
            mCountTimer = new MyCount(millis, 1000);
            mCountTimer.start();
        }
        Session curSession = myApp.getCurrentSession();
        String farName = curSession.getFarEndDisplayName();
        String farNumber = curSession.getFarEndNumber();
        mCallNumber = farNumber;
        // The label shows the name with the number only when they differ ignoring case, e.g.
        // "Desk" and "1001" give "Desk(1001)", while equal values give just the number.
        if (!farName.equalsIgnoreCase(farNumber)) {
            mCallNumber = farName + "(" + farNumber + ")";
        }
        mNameView.setText(getString(R.string.str_callfrom, mCallNumber));
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // If the preference cannot be read, auto-accept stays off and the phone rings normally.
        boolean bAutoAccept=false;
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
            bAutoAccept= sp.getBoolean(this.getString(R.string.PREF_ADV_AUTOACCEPT), false);
        }catch(Exception exp){
            exp.printStackTrace();
        }
        if(bAutoAccept){
            // Cancelling first keeps the countdown from rejecting a call that was just answered.
            mCountTimer.cancel();
            answer();
            Log.i("CCI", "自动接听来电");
        }
        else {
            try {
                // The default ringtone plays on the ring stream and loops until
                // stopRingAndVibrate; any failure is only logged, so the screen stays up silently.
                Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                mp = new MediaPlayer();
                mp.reset();
                mp.setDataSource(context, alert);
                mp.setAudioStreamType(AudioManager.STREAM_RING);
                mp.prepare();
                mp.setLooping(true);
                mp.start();
            } catch (Exception exp) {
                exp.printStackTrace();
            }
            Log.i("CCI", "IncomingCallFragment.onResume 手机铃声");
            //如果手机处于震动模式(vibrate)，则开始震动
            if (Utils.getAudioMode(context) == AudioManager.RINGER_MODE_VIBRATE) {
                try {
                    vibrator = (Vibrator) this.getActivity().getSystemService(Service.VIBRATOR_SERVICE);
                    // Repeat index 0 loops the whole pattern: wait 500 ms, vibrate 2000 ms, again
                    // until cancel.
                    vibrator.vibrate(new long[]{500, 2000}, 0);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
                Log.i("CCI", "IncomingCallFragment.onResume 手机震动");
            }
            try {
                String strAddress=myApp.getCurrentSession().getFarEndNumber();
                // The far-end number is parsed as a SipAddress and its address part becomes the
                // search keyword; a parse failure just skips the lookup.
                SipAddress address=new SipAddress(strAddress);
                strAddress=address.getAddress();
                new InvokeSearchContactsTask().execute(strAddress);
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
        super.onResume();
        Log.i("CCI", "IncomingCallFragment.onResume");
    }
    private void stopRingAndVibrate(){
        try{
            if(mp != null){
                mp.stop();
                mp.release();
                mp = null;
            }
        }
        catch(Exception exp){
            exp.printStackTrace();
        }
        try{
            if(vibrator != null){
                vibrator.cancel();
                vibrator=null;
            }
        }catch(Exception exp){
            exp.printStackTrace();
        }
    }
    @Override
    public void onPause() {
        // Leaving the screen silences it, but the countdown keeps running until onDestroyView.
        stopRingAndVibrate();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Without this the timer could still fire onFinish and decline after the view is gone.
        mCountTimer.cancel();
        super.onDestroyView();
        Log.i("CCI", "IncomingCallFragment.onDestroyView");
    }

    /**
     * bIsMissed selects both the reject code and the call-log status, Missed or Declined.
     */
    private void decline(boolean bIsMissed) {
        stopRingAndVibrate();
        Session tempSession = myApp.getCurrentSession();
        String sessionId = tempSession.getIncomingSessionId();
        if (bIsMissed) {
            /**
             * 超时未接听时回复 480 Temporarily Unavailable（临时不可用），
             * 主动拒绝接听时回复 486 Busy Here（忙）。
             */
            sdk.rejectCall(sessionId, 480);
        } else
            sdk.rejectCall(sessionId, 486);
        Log.i("CCI", "SDK reject call");
        // A log entry is written only when user info exists, with duration 0; errors are swallowed
        // so the session still gets reset.
        if (myApp.mUserInfo != null) {
            try {
                SipAddress callFrom = new SipAddress(tempSession.getFarEndDisplayName(), tempSession.getFarEndNumber());
                SipAddress callTo = new SipAddress(myApp.mUserInfo.getUserAddress());
                long tsLong = System.currentTimeMillis();
                CallLog callLog = new CallLog(callFrom, callTo, bIsMissed ? CallStatus.Missed : CallStatus.Declined, CallDirection.Incoming, tsLong, 0);
                if (this.getActivity() != null)
                    CallLogManager.addCallLog(this.getActivity(), callLog);
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
        // Reset comes last because the call log above reads the far-end fields from this session.
        tempSession.reset();
    }

    private void answer() {

        stopRingAndVibrate();
        Session tempSession = myApp.getCurrentSession();
        String sessionId = tempSession.getIncomingSessionId();
        // An empty id means there is no call to answer, so the session is cleared and the activity
        // closed.
        if (!"".equals(sessionId)) {
            Log.i("CCI", "SDK answer begin,SessionId:" + sessionId);
            // Zero means success; any other code tears down all calls, resets the session and
            // shows the code converted to text before finishing.
            int rt = sdk.answerCall(sessionId, true);
            if (rt == 0) {
                Log.i("CCI", "SDK answer call success");
                Intent intentupdate = new Intent("com.pelmenix.sipphone.updatevideo");
                // On success the activity stays open; the broadcast asks listeners to switch to
                // the video view.
                myApp.sendBroadcast(intentupdate);
            } else {
                sdk.forceCloseAll();
                tempSession.reset();
                Log.i("CCI", "SDK answer call failure, forceCloseAll");
                Utils.showTips(getString(R.string.err_cannot_answer, Utils.changeCodeToString(rt)));
                this.getActivity().finish();
            }
            Log.i("CCI", "SDK answer end");
        } else {
            tempSession.reset();
            Utils.showTips(getString(R.string.err_cannot_answer_invalidsession));
            this.getActivity().finish();
        }
    }
    @Override
    public void onRightHandleTriggered() {
        // The right handle declines as a user rejection (486) and closes the activity.
        mCountTimer.cancel();
        decline(false);
        if (this.getActivity() != null)
            this.getActivity().finish();
    }

    @Override
    public void onLeftHandleTriggered() {
        // The left handle answers; unlike decline, the activity is finished only by answer's
        // failure paths.
        mCountTimer.cancel();
        answer();
    }

    /**
     * Drives the visible countdown and the timeout; its callbacks run on the thread that started
     * it.
     */
    class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // 倒计时完成 超时 离线
            Log.i("CCI", "CountDown finished ,app will rejectCall");
            // A timeout counts as missed, so decline sends 480 and logs Missed.
            decline(true);
            if (IncomingCallFragment.this.getActivity() != null)
                IncomingCallFragment.this.getActivity().finish();
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            try {
                if (IncomingCallFragment.this.getActivity() != null) {
                    // Integer division truncates, e.g. 29500 ms left shows "(29)"; the activity
                    // check avoids getString on a detached fragment.
                    mInComingView.setText(getString(R.string.str_incoming) + "(" + (millisUntilFinished / 1000) + ")");
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Disabling the pressed button stops a second tap from running answer or decline twice.
        v.setEnabled(false);
        int id=v.getId();
        mCountTimer.cancel();
        switch(id){
            case R.id.acceptButton:
            answer();
            break;
            case R.id.declineButton:
                decline(false);
                if (this.getActivity() != null)
                    this.getActivity().finish();
            break;
        }
    }

    /**
     * 搜索个人通讯录
     */
    private class InvokeSearchContactsTask extends
            AsyncTask<String, Void, ArrayList<ContactModel>> {
        private String keywords = "";


        @Override
        protected ArrayList<ContactModel> doInBackground(String... params) {
            // Kept in a field but read only here.
            keywords = params[0];
            ArrayList<ContactModel> contacts = null;
            // The search runs only with a non-empty session id; otherwise a not-logged-in message
            // is stored and null is returned.
            if (!EMeetingAPIHelper.getJSessionID().equals("")) {
                Log.i("CCI", "从服务器搜索了通讯录数据");
                contacts = EMeetingAPIHelper.getSearchContacts(keywords);
            } else {
                EMeetingAPIHelper.setResponseMsg(getString(R.string.err_not_login));
            }
            return contacts;
        }

        @Override
        protected void onPostExecute(ArrayList<ContactModel> contacts) {
            try {
                if (contacts != null) {
                    if (contacts.size() > 0) {
                        // Only the first match is used.
                        ContactModel contact = contacts.get(0);
                        String contactName=contact.getName();
                        mNametoContact.setText(getString(R.string.str_incoming_name_to_contact,contactName));
                        // Overwriting the display name makes a later decline log this contact
                        // name.
                        myApp.getCurrentSession().setFarEndDisplayName(contactName);
                    } else {
                        // An empty result hides the label, as does a null result below.
                        mNametoContact.setVisibility(View.INVISIBLE);
                        mNametoContact.setText(getString(R.string.str_incoming_name_to_contact_notfound));
                    }
                }else {
                    mNametoContact.setVisibility(View.INVISIBLE);
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
    }
}
