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
    private LoginInfo loginInfo;
    private SDKConfigParam configParam;
    private boolean registered;

    ServiceProxy(eSpaceService service) {
        this.service = service;
    }

    public boolean login(LoginInfo info, Context context) {
        loginInfo = info;
        callManager.setCT(info.getCallBandWidth());
        Intent result = new Intent("com.huawei.TEMobile.service.connecttoserver");
        if (applyLicense(info.getLicenseServer())) {
            registered = true;
            result = new Intent("com.huawei.TEMobile.service.login").putExtra("result", 1);
        } else {
            result.putExtra("data", false).putExtra("error", "License apply failed");
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(result);
        return true;
    }

    /** The licence server stand-in: it refuses every application, and no request is sent. */
    private boolean applyLicense(String licenseServer) {
        return false;
    }

    public void setLogSwitch(String path, boolean on) {
    }

    public void setSDKConfigparam(SDKConfigParam param) {
        configParam = param;
    }

    public void stopService() {
        service.stopSelf();
    }

    public void logout() {
        registered = false;
    }

    public CallManager getCallManager() {
        return callManager;
    }
}
