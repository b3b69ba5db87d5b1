// Stand-in for the VoIP SDK (no registry serves it): written from its callers in com.pelmenix.sipsdk; no network, no media.
package com.huawei.esdk.te.call;

import com.huawei.service.ServiceProxy;
import com.huawei.voip.CallManager;
import com.huawei.voip.data.SessionBean;

import object.AudioStreamInfo;
import object.StreamInfo;
import object.VideoStreamInfo;

/**
 * The call state of the engine and the commands on it. There is no network and no media: a dialled
 * call rings until it is hung up, and what the far end does enters through IpCallNotificationImpl.
 * Status: 0 idle, 1 audio call, 2 incoming, 3 calling out, 9 video call.
 */
public class CallLogic {
    public static final int IDLE = 0, TALKING = 1, INCOMING = 2, CALLING = 3, VIDEO = 9;
    private static CallLogic instance = new CallLogic(null);
    private static int lastCallId;
    private final ServiceProxy service;
    private SessionBean current;
    private int status = IDLE;
    private String bfcpStatus = "end";
    private boolean micMuted;
    private boolean speakerMuted;
    private boolean cameraClosed;
    private boolean held;
    private int cameraDegree;
    private int remoteRotation;
    private String lastDtmf = "";

    public CallLogic(ServiceProxy service) {
        this.service = service;
        instance = this;
    }

    public static CallLogic getInstance() {
        return instance;
    }

    public synchronized int getVoipStatus() {
        return status;
    }

    public String getBfcpStatus() {
        return bfcpStatus;
    }

    public synchronized String getCurrentCallID() {
        return current == null ? "" : current.getCallID();
    }

    public boolean setFastBandwidth(int bw) {
        return false;
    }

    public String dialCall(String number, Object callType, boolean video) {
        SessionBean bean;
        synchronized (this) {
            if (status != IDLE || number == null || number.trim().length() == 0) {
                return "-1";
            }
            bean = new SessionBean();
            bean.setCallID(String.valueOf(++lastCallId));
            bean.setCalleeNumber(number);
            bean.setVideoCall(video);
            start(bean, CALLING);
        }
        IpCallNotificationImpl.getInstance().tell(n -> n.onRingBack(new Call(bean)));
        return bean.getCallID();
    }

    public synchronized boolean callAnswer(String callId, boolean video) {
        if (status != INCOMING || !callId.equals(getCurrentCallID())) {
            return false;
        }
        current.setVideoCall(video);
        status = video ? VIDEO : TALKING;
        Call call = new Call(current);
        IpCallNotificationImpl.getInstance().tell(n -> n.onCallConnect(call));
        return true;
    }

    /** Refuses an incoming call; a call other than the current one is simply dropped. */
    public synchronized boolean rejectCall(String callId) {
        if (callId != null && callId.equals(getCurrentCallID()) && status == INCOMING) {
            current = null;
            status = IDLE;
        }
        return true;
    }

    public boolean closeCall() {
        return close(true);
    }

    public boolean forceCloseCall() {
        return close(false);
    }

    private boolean close(boolean onlyActive) {
        SessionBean ended;
        synchronized (this) {
            if (current == null || (onlyActive && status == INCOMING)) {
                return false;
            }
            ended = current;
            ended.setReleaseReason("");
            current = null;
            status = IDLE;
            bfcpStatus = "end";
        }
        IpCallNotificationImpl.getInstance().tell(n -> n.onCallend(new Call(ended)));
        return true;
    }

    public synchronized boolean reDial(String digit) {
        if (status != TALKING && status != VIDEO) {
            return false;
        }
        lastDtmf = digit;
        return true;
    }

    public synchronized boolean localCameraControl(boolean close) {
        cameraClosed = close;
        return current != null;
    }

    public void setCameraDegree(int index, int x) {
        cameraDegree = index * 90;
    }

    public void setRotationCamera(int index) {
        remoteRotation = index * 90;
    }

    public synchronized boolean setLocalMute(boolean first, boolean mute) {
        micMuted = mute;
        return true;
    }

    public synchronized boolean oratorMute(boolean mute) {
        speakerMuted = mute;
        return true;
    }

    public boolean upgradeVideo() {
        return changeVideo(true);
    }

    public boolean closeVideo() {
        return changeVideo(false);
    }

    public boolean agreeUpgradeVideo() {
        return changeVideo(true);
    }

    public synchronized boolean rejectUpgradeVideo() {
        return current != null;
    }

    private boolean changeVideo(boolean video) {
        Call call;
        synchronized (this) {
            if (status != TALKING && status != VIDEO) {
                return false;
            }
            current.setVideoCall(video);
            status = video ? VIDEO : TALKING;
            call = new Call(current);
        }
        IpCallNotificationImpl.getInstance().tell(n -> n.onSessionModified(call));
        return true;
    }

    public synchronized boolean holdcall() {
        held = status == TALKING || status == VIDEO;
        return held;
    }

    public synchronized boolean resume() {
        boolean wasHeld = held;
        held = false;
        return wasHeld;
    }

    /** While a call is connected, the call bandwidth the app set is the send and receive bitrate. */
    public synchronized StreamInfo getMediaInfo() {
        int bitRate = 0;
        if ((status == TALKING || status == VIDEO) && service != null) {
            CallManager callManager = service.getCallManager();
            bitRate = callManager.getCT() * 1000;
        }
        AudioStreamInfo audio = new AudioStreamInfo(bitRate);
        VideoStreamInfo video = new VideoStreamInfo(status == VIDEO ? bitRate : 0);
        VideoStreamInfo data = new VideoStreamInfo("receive".equals(bfcpStatus) ? bitRate : 0);
        return new StreamInfo(video, audio, data);
    }

    private void start(SessionBean bean, int newStatus) {
        current = bean;
        status = newStatus;
        micMuted = speakerMuted = cameraClosed = held = false;
    }

    synchronized void incoming(SessionBean bean) {
        if (status == IDLE) {
            start(bean, INCOMING);
        }
    }

    synchronized void connected(SessionBean bean) {
        if (current != null && current.getCallID().equals(bean.getCallID())) {
            status = bean.isVideoCall() ? VIDEO : TALKING;
        }
    }

    synchronized void videoRemoved(SessionBean bean) {
        if (status == VIDEO && current.getCallID().equals(bean.getCallID())) {
            current.setVideoCall(false);
            status = TALKING;
        }
    }

    synchronized void ended(SessionBean bean) {
        if (current != null && current.getCallID().equals(bean.getCallID())) {
            current = null;
            status = IDLE;
            bfcpStatus = "end";
        }
    }

    synchronized void dataVideo(boolean receiving) {
        bfcpStatus = receiving ? "receive" : "end";
    }
}
