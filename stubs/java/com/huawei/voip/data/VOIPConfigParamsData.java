// Stand-in for the VoIP SDK (no registry serves it): written from its callers in com.pelmenix.sipsdk; no network, no media.
package com.huawei.voip.data;

public class VOIPConfigParamsData {
    private boolean bfcpEnable = true;
    private int ct;
    private int callBandWidth;

    public void setIsBfcpEnable(boolean enable) {
        bfcpEnable = enable;
    }

    public boolean isBfcpEnable() {
        return bfcpEnable;
    }

    public void setCT(int ct) {
        this.ct = ct;
    }

    public void setCallBandWidth(int bandWidth) {
        callBandWidth = bandWidth;
    }

    public int getCallBandWidth() {
        return callBandWidth;
    }
}
