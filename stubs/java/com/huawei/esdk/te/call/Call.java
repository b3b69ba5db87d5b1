// Stand-in for the VoIP SDK (no registry serves it): written from its callers in com.pelmenix.sipsdk; no network, no media.
package com.huawei.esdk.te.call;

import com.huawei.voip.data.SessionBean;

/** One call as the engine reports it. */
public class Call {
    private final SessionBean value;

    public Call(SessionBean value) {
        this.value = value;
    }

    public SessionBean getValue() {
        return value;
    }
}
