package com.pelmenix.sipsdk;

/**
 * Callbacks for SIP events. The method names mirror the CCIBroadcastConstant actions, such as
 * onInviteRinging for CCI_BC_ON_INVITE_RINGING. Any method added here must be added to every
 * implementation.
 */
public interface OnCCISIPEvent {

    /**
     * The two registration callbacks take a user instead of a call ID, because they concern the
     * account, not one call.
     */
    public void onRegisterSuccess(String user, int response);
    public void onRegisterFailure(String user, int response);

    /*
     * onInviteFailure(呼叫失败)
     * callId     呼通标识
     */
    public void onInviteFailure(String callID, String reason, int code);

    /*
     * onInviteIncoming(呼叫呼入)
     * LocalName                     本地名称
     * LocalUri                       本地SIP号码
     * RemoteName                   远端名称
     * RemoteUri                     远端SIP号码
     * sdp                         远端sdp
     * callId                         callid
     * CallStatus                   当前呼叫状态
     * videoCap                      本次会话是否支持视频
     * audioCap                     本次会话是否支持音频
     */
    public void onInviteIncoming(String LocalName, String LocalUri, String RemoteName, String RemoteUri, String sdp, String callId, String CallStatus, boolean VideoCap, boolean AudioCap);

    /*
     * onInviteRinging(正在回铃)
     * callId     呼通标识
     */
    public void onInviteRinging(String callId, String reasonString, int reasonCode);

    /*
     * onInviteClosed(成功挂断)
     * callId     呼通标识
     */
    public void onInviteClosed(String callId);

    /*
     * onInviteAnswered(呼叫应答)
     * callId        呼通标识
     * FromUri      from地址信息
     * ToUri        to地址信息
     * sdp          sdp远端全部连接信息
     * callId1        callid
     * CallStatus    当前呼叫状态
     * videoCap      本次会话是否支持视频
     * audioCap     本次会话是否支持音频
     */
    public void onInviteAnswered(String callId,  String FromUri, String ToUri,  String tempValueFT,  String sdp,
     		 String callId1, String CallStatus, boolean VideoCap, boolean AudioCap);

    /*
     * onInviteConnected(呼通建立)
     * callId     呼通标识
     */
    public void onInviteConnected(String callId);

    /*
     * onInviteUpdateRequest(收到视频)
     * callId     呼通标识
     * VideoCap    本次会话是否支持视频
     */
    public void onInviteUpdateRequest(String callId, boolean VideoCap);

    /*
     * onInviteUpdated(建立视频)
     * callId        呼通标识
     * LocalUri    本端联系地址
     * RemoteUri	  对端联系地址
     * VideoCap    当前是否视频
     * AudioCap	    当前是否语音	
     */
    public void onInviteUpdated(String callId, String LocalUri, String RemoteUri, boolean VideoCap, boolean AudioCap);

    /*
     * onDataVideoBegin(接收共享)
     * callId        呼通标识
     */
    public void onDataVideoBegin(String callId);

    /*
     * onDataVideoEnd(接收共享结束)
     * callId        呼通标识
     */
    public void onDataVideoEnd(String callId);

    /*
     * onVideoRawCallback(视频回调)
     * callId        callId
     * videoType     视频类型
 	 * width		 视频宽；
 	 * height		 视频高；
     * framePtr      数据；
     * timeStamp     当前时间戳。
     */
    public void onVideoRawCallback(String callId, int videoType, int width, int height,
    		byte[] framePtr, int timeStamp);

}
