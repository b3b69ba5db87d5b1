/*
 * Names the Intent actions for call-event broadcasts. CCICallLogic sets one of these strings as an
 * Intent's action and sends it through LocalBroadcastManager, so a receiver in the same process
 * must register an IntentFilter with the same string. Actions match by exact string, so a changed
 * value must be changed on both sides.
 */
package com.pelmenix.sipsdk;

public interface CCIBroadcastConstant {
    public static final String CCI_BC_ON_INVITE_FAILURE= "com.pelmenix.sipphone.onInviteFailure";
    public static final String CCI_BC_ON_INVITE_INCOMING = "com.pelmenix.sipphone.onInviteIncoming";
    public static final String CCI_BC_ON_INVITE_CLOSED = "com.pelmenix.sipphone.onInviteClosed";
    public static final String CCI_BC_ON_INVITE_RINGING = "com.pelmenix.sipphone.onInviteRinging";
    public static final String CCI_BC_ON_INVITE_ANSWERED = "com.pelmenix.sipphone.onInviteAnswered";
    public static final String CCI_BC_ON_INVITE_CONNECTED = "com.pelmenix.sipphone.onInviteConnected";
    public static final String CCI_BC_ON_INVITE_UPDATEREQUEST= "com.pelmenix.sipphone.onInviteUpdateRequest";
    public static final String CCI_BC_ON_INVITE_UPDATED= "com.pelmenix.sipphone.onInviteUpdated";

    /**
     * CCICallLogic sends both data-video actions with a SessionBean under the "SESSION" extra, and
     * that bean holds only the call ID.
     */
    public static final String CCI_BC_ON_DATA_VIDEOBEGIN= "com.pelmenix.sipphone.onDataVideoBegin";
    public static final String CCI_BC_ON_DATA_VIDEOEND= "com.pelmenix.sipphone.onDataVideoEnd";

    /**
     * The camera-change broadcast carries no extras.
     */
    public static final String CCI_BC_ON_VIDEO_CAMERACHANGE= "com.pelmenix.sipphone.onVideoCameraChange";
    public static final String CCI_BC_ON_VIDEO_RAWCALLBACK= "com.pelmenix.sipphone.onVideoRawCallback";
}
