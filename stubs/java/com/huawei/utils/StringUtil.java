// Stand-in for the VoIP SDK (no registry serves it): written from its callers in com.pelmenix.sipsdk; no network, no media.
package com.huawei.utils;

public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isStringEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
