/*
 * Holds a SIP address normalised to user@domain form plus an optional display name, and derives a
 * display name from the address when none was given. Normalisation strips "sip:" and appends the
 * domain from the application's connection info when no "@" is present.
 */
package com.pelmenix.sipphone;

import java.io.Serializable;

public class SipAddress implements Serializable {
	private static final long serialVersionUID = 5946411171822097111L;
	private String mAddress = "";
	private String mDisplayName = "";

	SipAddress(String sipaddress) {
		setAddress(sipaddress);
	}

	SipAddress(String displayName, String sipaddress) {
		setDisplayName(displayName);
		setAddress(sipaddress);
	}

	private void setDisplayName(String displayName) {
		mDisplayName = displayName;
	}

	public void setAddress(String sipaddress) {
		mAddress = toSipUri(sipaddress);
	}

	public String getAddress() {
		return mAddress;
	}

	/**
	 * mAddress has no "sip:" after toSipUri, so "bob@host" gives "bob"; a value without "@" or
	 * "sip:" gives an empty string.
	 */
	private String getUsernameFromAddress(String address) {
		String ret = "";
		if (address != null) {
			if (address.contains("sip:")) {
				ret = address.replace("sip:", "");
			}
			if (address.contains("@")) {
				ret = address.split("@")[0];
			}
		}
		return ret;
	}

	public String getDisplayName() {
		return "".equals(mDisplayName) ? getUsernameFromAddress(mAddress) : mDisplayName;
	}

	/**
	 * Examples: "1001" becomes "1001@" plus the configured SIP domain, "sip:1001@host" becomes
	 * "1001@host", and blank or whitespace-only input becomes empty.
	 */
	private String toSipUri(String sipAddress) {
		String ret;
		if (sipAddress.trim().length() == 0) {
			ret = "";
		} else {
			ret = sipAddress;
			if (ret.contains("sip:")) {
				ret = ret.replace("sip:", "");
			}
			if (!ret.contains("@")) {
				ret = ret + "@" + MyApplication.getInstance().mConnInfo.getSipDomain();
			}
		}
		return ret;
	}
}
