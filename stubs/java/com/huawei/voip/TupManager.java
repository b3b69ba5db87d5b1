// Stand-in for the VoIP SDK (no registry serves it): written from its callers in com.pelmenix.sipsdk; no network, no media.
package com.huawei.voip;

/** Keeps the zoom and pan the app asks of the remote (or shared-content) picture; nothing is rendered. */
public class TupManager {
    private float zoom;
    private float offsetX;
    private float offsetY;
    private boolean bfcp;

    public void controlRemoteRender(float distancePercent, float offsetXPercent, float offsetYPercent, boolean isBFCP) {
        zoom = distancePercent;
        offsetX = offsetXPercent;
        offsetY = offsetYPercent;
        bfcp = isBFCP;
    }
}
