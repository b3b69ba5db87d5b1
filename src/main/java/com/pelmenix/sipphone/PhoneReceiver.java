/*
 * Pauses the SIP call around cellular calls. An outgoing cellular call or an off-hook state marks
 * the app as in a GSM call and mutes the microphone and speaker of an active SIP call. An idle
 * state clears that mark and restores audio from the user's saved settings in mAvControl, while a
 * ringing state is only logged.
 */
package com.pelmenix.sipphone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.pelmenix.sipphone.util.Session;

public class PhoneReceiver extends BroadcastReceiver {

    /**
     * Mutes both directions only when a session exists and the app is in call status.
     */
    private void holdCall() {
        MyApplication myApp = MyApplication.getInstance();

        Session tempSession = myApp.getCurrentSession();
        if (tempSession != null) {
            if (myApp.isInCallStatus()) {
                Log.i("CCI", "电话通话，mute");
                myApp.getSipSDK().muteMicrophone(true);
                myApp.getSipSDK().muteSpeaker(true);
            }
        }
    }

    private void unholdCall() {
        MyApplication myApp = MyApplication.getInstance();

        Session tempSession = myApp.getCurrentSession();
        if (tempSession != null) {
            if (myApp.isInCallStatus()) {
                Log.i("CCI", "电话通话结束，unmute");

                // Only what the user had on is restored: a microphone the user muted stays muted.
                // The speaker is unmuted and the loudspeaker switched on only when the speaker is
                // enabled; otherwise it stays muted from holdCall.
                if (!myApp.mAvControl.isMicMuted) {
                    myApp.getSipSDK().muteMicrophone(false);
                }

                if (myApp.mAvControl.isSpeakerEnabled) {
                    myApp.getSipSDK().muteSpeaker(false);
                    myApp.getSipSDK().setLoudspeakerStatus(true);
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("CCI", "电话状态变化 action:" + intent.getAction());

        if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            MyApplication.getInstance().setIsInGSMCall(true);
            holdCall();
        } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
                Log.i("CCI", "电话状态变化 EXTRA_STATE_RINGING");
            } else if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE)) {
                Log.i("CCI", "电话状态变化 EXTRA_STATE_IDLE");
                MyApplication.getInstance().setIsInGSMCall(false);
                unholdCall();
            } else if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                Log.i("CCI", "电话状态变化 EXTRA_STATE_OFFHOOK");
                MyApplication.getInstance().setIsInGSMCall(true);
                holdCall();
            }
        }
    }
}
