/*
 * A mutable holder of the SIP account fields the login fills in. Every string starts as "" rather
 * than null, so getters return "" before anything is set. getUserAddress builds the user@domain
 * address from the name and the domain.
 */
package com.pelmenix.sipphone.util;

/** The logged-in SIP account. */
public class UserInfo {
	private String userName = "";
	private String userPwd = "";
	private String userDomain = "";
	private String sipServer = "";
	/**
	 * 5060 is the standard SIP port. stunPort stays 0 until it is set.
	 */
	private int sipPort = 5060;
	private String authName = "";
	private String userDisplayName = "";
	private String stunServer = "";
	private int stunPort;
	private int tranType = 1;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPassword() {
		return userPwd;
	}

	public void setUserPwd(String userPwd) {
		this.userPwd = userPwd;
	}

	public String getUserdomain() {
		return userDomain;
	}

	public void setUserDomain(String userDomain) {
		this.userDomain = userDomain;
	}

	public String getSipServer() {
		return sipServer;
	}

	public void setSipServer(String sipServer) {
		this.sipServer = sipServer;
	}

	public void setSipPort(int sipPort) {
		this.sipPort = sipPort;
	}

	public void setAuthName(String authName) {
		this.authName = authName;
	}

	public String getUserDisplayName() {
		return userDisplayName;
	}

	public void setUserDisplayName(String userDisplayName) {
		this.userDisplayName = userDisplayName;
	}

	public void setStunServer(String stunServer) {
		this.stunServer = stunServer;
	}

	public void setStunPort(int stunPort) {
		this.stunPort = stunPort;
	}

	public int getTransType() {
		return tranType;
	}

	public void setTranType(int tranType) {
		this.tranType = tranType;
	}

	/** user@domain, or "" while there is no user. */
	public String getUserAddress() {
		// Name 1001 and domain d give "1001@d". An empty or null name gives "", even when a domain
		// is set.
		return userName == null || userName.length() == 0 ? "" : userName + "@" + userDomain;
	}
}
