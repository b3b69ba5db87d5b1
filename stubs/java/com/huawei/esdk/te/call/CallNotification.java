// Stand-in for the VoIP SDK (no registry serves it): written from its callers in com.pelmenix.sipsdk; no network, no media.
package com.huawei.esdk.te.call;

/** Call events of the engine. */
public interface CallNotification {
    void onCallComing(Call call);

    void onCallAddVideo(Call call);

    void onCallDelViedo(Call call);

    void onCallViedoResult(Call call);

    void onCallend(Call call);

    void onSessionModified(Call call);

    void onCallDestroy(Call call);

    void onDataReady(int type, int state);

    void onRingBack(Call call);

    void onCallConnect(Call call);

    void onDataReceiving(String callId);

    void onDataStopped(String callId);
}
