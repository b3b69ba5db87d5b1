// Stand-in for the VoIP SDK (no registry serves it): written from its callers in com.pelmenix.sipsdk; no network, no media.
package com.huawei.esdk.te;

import android.app.Application;

public final class TESDK {
    private static Application application;

    private TESDK() {
    }

    public static void initSDK(Application app) {
        application = app;
    }

    /** The application the SDK was started with; the video views are made on it. */
    public static Application getApplication() {
        return application;
    }
}
