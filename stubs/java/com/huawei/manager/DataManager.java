// Stand-in for the VoIP SDK (no registry serves it): written from its callers in com.pelmenix.sipsdk; no network, no media.
package com.huawei.manager;

/** Holds the account's cached data; the stand-in keeps none, so uninit has nothing to free. */
public class DataManager {
    private static final DataManager INSTANCE = new DataManager();

    public static DataManager getIns() {
        return INSTANCE;
    }

    public void uninit() {
    }
}
