// Stand-in for the VoIP SDK (no registry serves it): written from its callers in com.pelmenix.sipsdk; no network, no media.
package com.huawei.module;

import java.util.EnumSet;

public class SDKConfigParam {
    public enum ClientType { UC_HD }

    public enum Ability { TEMPGROUP, FIXEDGROUP, VOIP_2833, CODE_OPOUS, VOIP_VIDEO }

    private ClientType clientType;
    private String broadcastPermission;
    private String httpLogPath;
    private short megTypeVersion;
    private final EnumSet<Ability> abilities = EnumSet.noneOf(Ability.class);

    public void setClientType(ClientType t) {
        clientType = t;
    }

    public void setBooadcastPermission(String permission) {
        broadcastPermission = permission;
    }

    public void setHttpLogPath(String path) {
        httpLogPath = path;
    }

    public void setMegTypeVersion(short version) {
        megTypeVersion = version;
    }

    public void addAbility(Ability a) {
        abilities.add(a);
    }
}
