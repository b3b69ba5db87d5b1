/*
 * One hop of a traceroute: host name, address, round-trip time in milliseconds and whether the
 * probe answered; toString renders it as one line of text.
 */
package com.pelmenix.sipphone.util;

import java.io.Serializable;
import java.text.DecimalFormat;

public class TracerouteContainer implements Serializable {
	private String hostname;
	private String ip;
	private float ms;	
	private boolean success;
	
	private static final long serialVersionUID = 1034744411998219581L;
	
	public TracerouteContainer(String hostname, String ip, float ms, boolean suc){
		this.hostname = hostname;
		this.ip = ip;
		this.ms = ms;
		this.success = suc;
	}
	
	public String getHostname() {
		return hostname;
	}
	public void setHostname(String hostname) {
		this.hostname = hostname;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public float getMs() {
		return ms;
	}
	public void setMs(float ms) {
		this.ms = ms;
	}

	/**
	 * A successful hop shows the time with one decimal, so 7 ms becomes "7.0 ms"; a failed one
	 * shows "*" in place of the time. Each line ends in a newline so results can be joined
	 * directly.
	 */
	public String toString(){
		String s = hostname;
		
		if(success){
			DecimalFormat df = new DecimalFormat();
			String style = "0.0";
			df.applyPattern(style);
			
			s += " ( " + ip + ")  " + df.format(ms) +" ms " + '\n';
		}else{
			s += " ( " + ip + ")   * ms " + '\n';
		}
		
		return s;
	}

	public boolean getSuccess() {
		return success;
	}

	public void setSuccess(boolean _success) {
		this.success = _success;
	}
}
