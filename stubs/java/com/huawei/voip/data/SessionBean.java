// Stand-in for the VoIP SDK (no registry serves it): written from its callers in com.pelmenix.sipsdk; no network, no media.
package com.huawei.voip.data;

import java.io.Serializable;

/** One call's data, handed to the app in the "SESSION" extra. */
public class SessionBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String callID = "";
    private String callerDisplayname = "";
    private String callerNumber = "";
    private String calleeNumber = "";
    private boolean videoCall;
    private String releaseReason = "";

    public String getCallID() {
        return callID;
    }

    public void setCallID(String callID) {
        this.callID = callID;
    }

    public String getCallerDisplayname() {
        return callerDisplayname;
    }

    public void setCallerDisplayname(String name) {
        callerDisplayname = name;
    }

    public String getCallerNumber() {
        return callerNumber;
    }

    public void setCallerNumber(String number) {
        callerNumber = number;
    }

    public String getCalleeNumber() {
        return calleeNumber;
    }

    public void setCalleeNumber(String number) {
        calleeNumber = number;
    }

    public boolean isVideoCall() {
        return videoCall;
    }

    public void setVideoCall(boolean video) {
        videoCall = video;
    }

    /** "" for a normal close; otherwise one of the SDK's reason words ("busy", "no-answer", ...). */
    public String getReleaseReason() {
        return releaseReason;
    }

    public void setReleaseReason(String reason) {
        releaseReason = reason == null ? "" : reason;
    }
}
