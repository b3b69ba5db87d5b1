// Stand-in for the VoIP SDK (no registry serves it): written from its callers in com.pelmenix.sipsdk; no network, no media.
package com.huawei.voip.data;

/** The account and media settings the app hands to ServiceProxy.login. */
public class LoginInfo {
    private boolean anonymousLogin;
    private boolean autoLogin;
    private String licenseServer;
    private String serverIP;
    private String sipuri;
    private String protocolType;
    private String serverPort;
    private boolean supportSipSessionTimer;
    private boolean bfcpEnable;
    private String loginName;
    private String loginPwd;
    private int encryptMode;
    private int callBandWidth;
    private int isILBCPri;
    private int ct;
    private int videoMode;
    private int sipPort;
    private int mediaPort;

    public void setAnonymousLogin(boolean b) { anonymousLogin = b; }
    public void setAutoLogin(boolean b) { autoLogin = b; }
    public void setLicenseServer(String s) { licenseServer = s; }
    public void setServerIP(String s) { serverIP = s; }
    public void setSipuri(String s) { sipuri = s; }
    public void setProtocolType(String s) { protocolType = s; }
    public void setServerPort(String s) { serverPort = s; }
    public void setSupportSipSessionTimer(boolean b) { supportSipSessionTimer = b; }
    public void setBfcpEnable(boolean b) { bfcpEnable = b; }
    public void setLoginName(String s) { loginName = s; }
    public void setLoginPwd(String s) { loginPwd = s; }
    public void setEncryptMode(int i) { encryptMode = i; }
    public void setCallBandWidth(int i) { callBandWidth = i; }
    public int getCallBandWidth() { return callBandWidth; }
    public void setIsILBCPri(int i) { isILBCPri = i; }
    public void setCT(int i) { ct = i; }
    public void setVideoMode(int i) { videoMode = i; }
    public void setSipPort(int i) { sipPort = i; }
    public void setMediaPort(int i) { mediaPort = i; }
}
