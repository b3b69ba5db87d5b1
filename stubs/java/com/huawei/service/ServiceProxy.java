// Stand-in for the VoIP SDK (no registry serves it): written from its callers in com.pelmenix.sipsdk; no network, no media.
package com.huawei.service;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.huawei.module.SDKConfigParam;
import com.huawei.voip.CallManager;
import com.huawei.voip.data.LoginInfo;

/**
 * The SIP engine of a running eSpaceService. Registration first applies for a licence at the
 * LoginInfo's licence server. The licence server stand-in always refuses and is never contacted, so
 * every login ends with "License apply failed".
 */
public class ServiceProxy {
    public final CallManager callManager = new CallManager();
    private final eSpaceService service;
    private SDKConfigParam configParam;

    ServiceProxy(eSpaceService service) {
        this.service = service;
    }

    /**
     * Registration starts with a licence application at the LoginInfo's licence server. The licence
     * server stand-in refuses every application without sending a request, so the answer is always
     * "License apply failed" and no registration follows.
     */
    public boolean login(LoginInfo info, Context context) {
        callManager.setCT(info.getCallBandWidth());
        Intent result = new Intent("com.huawei.TEMobile.service.connecttoserver")
                .putExtra("data", false).putExtra("error", "License apply failed");
        LocalBroadcastManager.getInstance(context).sendBroadcast(result);
        return true;
    }

    public void setLogSwitch(String path, boolean on) {
    }

    public void setSDKConfigparam(SDKConfigParam param) {
        configParam = param;
    }

    public void stopService() {
        service.stopSelf();
    }

    /** Nothing is registered, so there is nothing to unregister. */
    public void logout() {
    }

    public CallManager getCallManager() {
        return callManager;
    }
}
