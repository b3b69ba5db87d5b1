/*
 * Turns call-engine callbacks into local broadcasts. Most handlers read the SessionBean from the
 * Call, put it under the "SESSION" extra of an Intent whose action comes from
 * CCIBroadcastConstant, and send it through one LocalBroadcastManager tied to the SDK's
 * Application. Events that supply only a call ID get a new SessionBean holding just that ID. Call
 * endings become either a closed broadcast or a failure broadcast, and a failure carries a SIP
 * response code from changeErrorToCode. setFastBandwidth works the other way, writing a bandwidth
 * and BFCP setting into the CallManager held by SpaceService.
 */
package com.pelmenix.sipsdk;

import android.app.Application;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.pelmenix.sipsdk.service.SpaceService;
import com.huawei.esdk.te.call.Call;
import com.huawei.esdk.te.call.CallLogic;
import com.huawei.esdk.te.call.CallNotification;
import com.huawei.service.ServiceProxy;
import com.huawei.voip.CallManager;
import com.huawei.voip.data.CameraViewRefresh;
import com.huawei.voip.data.SessionBean;
import com.huawei.voip.data.VOIPConfigParamsData;

public class CCICallLogic extends CallLogic implements CallNotification {

    private Application myApp;
    /**
     * Broadcasts sent through this manager reach only receivers registered with it in this
     * process. sendBroadcast queues them for the main thread instead of delivering them during the
     * callback.
     */
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Package-private, so only code in com.pelmenix.sipsdk can build it. CCISipSdk.getInstance()
     * must already return an instance that holds its Application.
     */
    CCICallLogic(ServiceProxy service) {
        super(service);
        myApp= CCISipSdk.getInstance().getApplication();
        mLocalBroadcastManager= LocalBroadcastManager.getInstance(myApp);
    }

    @Override
    public void onCallComing(Call call) {
        SessionBean session= call.getValue();
        Intent intent= new Intent(CCIBroadcastConstant.CCI_BC_ON_INVITE_INCOMING);
        intent.putExtra("SESSION", session);
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCallAddVideo(Call call) {
        SessionBean session= call.getValue();
        Intent intent= new Intent(CCIBroadcastConstant.CCI_BC_ON_INVITE_UPDATEREQUEST);
        intent.putExtra("SESSION", session);
        // Adding video and removing video share the update-request action. The boolean "VIDEO"
        // extra tells a receiver which one happened: true here, false in onCallDelViedo.
        intent.putExtra("VIDEO", true);
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCallDelViedo(Call call) {
        SessionBean session= call.getValue();
        Intent intent= new Intent(CCIBroadcastConstant.CCI_BC_ON_INVITE_UPDATEREQUEST);
        intent.putExtra("SESSION", session);
        intent.putExtra("VIDEO", false);
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCallViedoResult(Call call) {

    }

    //
    // Maps the release reason reported by the call to a SIP response code
    //
    private int changeErrorToCode(String error) {
        // Starts at 400, so any reason not matched below ends as 400. The constants call equals,
        // so a null reason also gives 400 without throwing. For example, "busy" gives 486 and
        // "no-answer" gives 408.
        int errorCode= 400;
        if(CCIRespReason.busy.equals(error)) {
            errorCode= 486;
        }
        else if(CCIRespReason.cancelled.equals(error)) {
            errorCode= 487;
        }
        else if(CCIRespReason.notfound.equals(error)) {
            errorCode= 404;
        }
        else if(CCIRespReason.forbidden.equals(error)) {
            errorCode= 403;
        }
        else if(CCIRespReason.reject.equals(error)) {
            errorCode= 603;
        }
        else if(CCIRespReason.networkfailure.equals(error)) {
            errorCode= 400;
        }
        else if(CCIRespReason.noanswer.equals(error)) {
            errorCode= 408;
        }
        else if(CCIRespReason.tempunvailable.equals(error)) {
            errorCode= 480;
        }
        else if(CCIRespReason.medianotacceptable.equals(error)) {
            errorCode= 488;
        }
        else if(CCIRespReason.voipunavailable.equals(error)) {
            errorCode= 400;
        }
        else {
            errorCode= 400;
        }
        
        return errorCode;
    }

    @Override
    public void onCallend(Call call) {
        SessionBean session= call.getValue();
        // equals is called on this reason, so a null release reason throws here.
        String reason= session.getReleaseReason();
        // Only the callfailed reason counts as a normal close. Any other reason is reported as a
        // failure. For example, "cancelled" is sent with REASON "cancelled" and REASONCODE 487.
        if(!reason.equals(CCIRespReason.callfailed)) {
            int errorCode= changeErrorToCode(reason);
            Intent intent= new Intent(CCIBroadcastConstant.CCI_BC_ON_INVITE_FAILURE);
            intent.putExtra("SESSION", session);
            intent.putExtra("REASON", reason);
            intent.putExtra("REASONCODE", errorCode);
            mLocalBroadcastManager.sendBroadcast(intent);
        }
        else {
            // The closed broadcast carries only the session, with no reason or code.
            Intent intent= new Intent(CCIBroadcastConstant.CCI_BC_ON_INVITE_CLOSED);
            intent.putExtra("SESSION", session);
            mLocalBroadcastManager.sendBroadcast(intent);
        }
    }

    @Override
    public void onSessionModified(Call call) {
        SessionBean session= call.getValue();
        Intent intent= new Intent(CCIBroadcastConstant.CCI_BC_ON_INVITE_UPDATED);
        intent.putExtra("SESSION", session);
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    public void onCallRefreshView(CameraViewRefresh cameraViewRefresh) {
        // The CameraViewRefresh argument is not forwarded, so receivers learn only that the camera
        // view changed.
        Intent intent= new Intent(CCIBroadcastConstant.CCI_BC_ON_VIDEO_CAMERACHANGE);
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCallDestroy(Call call) {
        ;
    }

    @Override
    public void onDataReady(int type, int state) {
        ;
    }

    @Override
    public void onRingBack(Call call) {
        SessionBean session= call.getValue();
        Intent intent= new Intent(CCIBroadcastConstant.CCI_BC_ON_INVITE_RINGING);
        intent.putExtra("SESSION", session);
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCallConnect(Call call) {
        SessionBean session= call.getValue();
        Intent intent= new Intent(CCIBroadcastConstant.CCI_BC_ON_INVITE_CONNECTED);
        intent.putExtra("SESSION", session);
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    /*
     * onDataReceiving(接收数据共享开始)
     */
    @Override
    public void onDataReceiving(String callId) {
        Intent intent= new Intent(CCIBroadcastConstant.CCI_BC_ON_DATA_VIDEOBEGIN);
        // Only a call ID arrives here, so a new bean is built to keep the "SESSION" extra the same
        // type as in the other broadcasts. Every field except the call ID keeps the bean's
        // default.
        SessionBean session= new SessionBean();
        session.setCallID(callId);
        intent.putExtra("SESSION", session);
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    /*
     * onDataStopped(接收数据共享结束)
     */
    @Override
    public void onDataStopped(String callId) {
        Intent intent= new Intent(CCIBroadcastConstant.CCI_BC_ON_DATA_VIDEOEND);
        SessionBean session= new SessionBean();
        session.setCallID(callId);
        intent.putExtra("SESSION", session);
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    /*
     * 设置快速带宽，带宽为64时关闭BFCP
     */
    @Override
    public boolean setFastBandwidth(int  bw){
        // Stays false, with nothing changed, when SpaceService has no CallManager or the manager
        // has no VoIP config.
        boolean flag= false;
      	// getService() must return a non-null service, because its field is read directly.
      	CallManager callManager = SpaceService.getService().callManager;
      	if (callManager!=null){
             	VOIPConfigParamsData config = callManager.getVoipConfig();
          	if (config!=null){
             	// Any value other than 64, such as 512, turns BFCP back on, so a later call with a
             	// larger bandwidth undoes an earlier 64.
             	if (64 == bw){
                 	config.setIsBfcpEnable(false);
              	}else{
                 	config.setIsBfcpEnable(true);
              	}
             	// All config fields are set before the CallManager calls that follow. The same bw
             	// goes to CT, call bandwidth and the video data parameters.
             	config.setCT(bw);
             	config.setCallBandWidth(bw);
             	callManager.setIsEnableBfcp();
             	callManager.setCT(bw);
             	callManager.setVideoDataParam(bw);
             	flag = true;
          }
      }
      return flag;
    }
}
