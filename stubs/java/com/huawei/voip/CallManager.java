// Stand-in for the VoIP SDK (no registry serves it): written from its callers in com.pelmenix.sipsdk; no network, no media.
package com.huawei.voip;

import com.huawei.voip.data.VOIPConfigParamsData;

/** Media settings of the engine: bandwidth, BFCP and audio route. */
public class CallManager {
    private final VOIPConfigParamsData voipConfig = new VOIPConfigParamsData();
    private final TupManager tupManager = new TupManager();
    private boolean bfcpEnabled = true;
    private int ct;
    private int videoDataBandwidth;
    private int audioRoute;

    public VOIPConfigParamsData getVoipConfig() {
        return voipConfig;
    }

    public void setIsEnableBfcp() {
        bfcpEnabled = voipConfig.isBfcpEnable();
    }

    public void setCT(int bw) {
        ct = bw;
    }

    /** The call bandwidth in kbit/s. */
    public int getCT() {
        return ct;
    }

    public void setVideoDataParam(int bw) {
        videoDataBandwidth = bw;
    }

    public void setAudioRoute(int route) {
        audioRoute = route;
    }

    public TupManager getTupManager() {
        return tupManager;
    }
}
