// Stand-in for the VoIP SDK (no registry serves it): written from its callers in com.pelmenix.sipsdk; no network, no media.
package com.huawei.esdk.te.util;

public final class LogUtil {
    private static boolean logSwitch;

    private LogUtil() {
    }

    public static void setLogSwitch(boolean on) {
        logSwitch = on;
    }
}
