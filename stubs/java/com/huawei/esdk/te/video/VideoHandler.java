// Stand-in for the VoIP SDK (no registry serves it): written from its callers in com.pelmenix.sipsdk; no network, no media.
package com.huawei.esdk.te.video;

import android.view.SurfaceView;
import android.view.View;

import com.huawei.esdk.te.TESDK;

/** The call's video views: plain SurfaceViews on the SDK's application; nothing is captured or drawn. */
public class VideoHandler {
    private static final VideoHandler INSTANCE = new VideoHandler();
    private SurfaceView remoteCallView;
    private SurfaceView localCallView;
    private SurfaceView remoteBfcpView;
    private SurfaceView localHideView;
    private int videoMode = 1;
    private int camera;

    public static VideoHandler getIns() {
        return INSTANCE;
    }

    public boolean isInit() {
        return remoteCallView != null;
    }

    public void initCallVideo() {
        remoteCallView = new SurfaceView(TESDK.getApplication());
        localCallView = new SurfaceView(TESDK.getApplication());
        remoteBfcpView = new SurfaceView(TESDK.getApplication());
        localHideView = new SurfaceView(TESDK.getApplication());
    }

    public void clearCallVideo() {
        remoteCallView = localCallView = remoteBfcpView = localHideView = null;
    }

    public void setVideoMode(int mode) {
        videoMode = mode;
    }

    public SurfaceView getRemoteCallView() {
        return remoteCallView;
    }

    public SurfaceView getLocalCallView() {
        return localCallView;
    }

    public SurfaceView getRemoteBfcpView() {
        return remoteBfcpView;
    }

    public View getLocalHideView() {
        return localHideView;
    }

    /** 0: camera present; the device has a back (0) and a front (1) camera. */
    public int getCameraCapacty(int index) {
        return index == 0 || index == 1 ? 0 : -1;
    }

    public boolean switchCamera() {
        camera = 1 - camera;
        return true;
    }
}
