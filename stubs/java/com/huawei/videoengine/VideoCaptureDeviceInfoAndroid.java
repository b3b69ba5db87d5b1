// Stand-in for the VoIP SDK (no registry serves it): written from its callers in com.pelmenix.sipsdk; no network, no media.
package com.huawei.videoengine;

import android.content.Context;

/** Names the capture devices: camera 0 is the back camera, camera 1 the front one. */
public class VideoCaptureDeviceInfoAndroid {
    public static VideoCaptureDeviceInfoAndroid CreateVideoCaptureDeviceInfoAndroid(int id, Context ctx) {
        return new VideoCaptureDeviceInfoAndroid();
    }

    public String GetDeviceUniqueName(int id) {
        return "Camera " + id + (id == 1 ? ", Facing front" : ", Facing back");
    }
}
