// Stand-in for the VoIP SDK (no registry serves it): written from its callers in com.pelmenix.sipsdk; no network, no media.
package com.huawei.common;

public class ResponseCodeHandler {
    public enum ResponseCode {
        COMMON_ERROR
    }
}
