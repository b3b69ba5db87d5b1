/*
 * Holds the details of one call: begin and end times, far-end number and name, local number,
 * incoming session id and direction. Being Serializable, it can be passed or stored as a whole.
 */
package com.pelmenix.sipphone.util;

import com.pelmenix.sipphone.CallDirection;

import java.io.Serializable;

public class Session implements Serializable {
	private static final long serialVersionUID = -3754286526174406902L;
	private long mBeginTime =  0;
	private long mEndTime =  0;
	private String mFarEndNumber =  "";
	private String mFarEndDisplayName =  "";
	private String mLocalNumber = "";
	private String mIncomingSessionId = "";
	private CallDirection mCallDirection = CallDirection.Incoming;
	
	
	public String getFarEndNumber() {
		return mFarEndNumber;
	}
	public void setBeginTime(long begintime){
		mBeginTime = begintime;
	}
	public void setEndTime(long endtime){
		mEndTime = endtime;
	}
	public void setFarEndNumber(String farEndNumber) {
		mFarEndNumber = farEndNumber;
	}
	public void setFarEndDisplayName(String farEndDisplayName) {
		mFarEndDisplayName = farEndDisplayName;
	}
	public String getLocalNumber() {
		return mLocalNumber;
	}
	public void setLocalNumber(String localNumber) {
		mLocalNumber = localNumber;
	}
	/**
	 * Falls back to the far-end number when no name was set and stores that fallback, so a later
	 * setFarEndNumber does not change the returned name.
	 */
	public String getFarEndDisplayName() {
		if(mFarEndDisplayName == null || mFarEndDisplayName.equals(""))
			mFarEndDisplayName = mFarEndNumber;
		return mFarEndDisplayName;
	}
	
	public long getEndTime() {
		return mEndTime;
	}
	public long getBeginTime() {
		return mBeginTime;
	}
	
	/**
	 * Whole seconds, truncated: begin 1000 and end 66500 give 65. Returns 0 while the begin time
	 * is unset.
	 */
	public int getCallDuration() {
		return mBeginTime == 0 ? 0 : (int)((mEndTime - mBeginTime) / 1000);
	}

	public CallDirection getCallDirection() {
		return mCallDirection;
	}

	public void setCallDirection(CallDirection callDirection) {
		this.mCallDirection = callDirection;
	}
	
	/**
	 * Leaves the local number and call direction as they were.
	 */
	public void reset(){
		mBeginTime =  0;
		mEndTime =  0;
		mFarEndNumber =  "";
		mFarEndDisplayName =  "";
		mIncomingSessionId = "";
	}
	public String getIncomingSessionId() {
		return mIncomingSessionId;
	}
	public void setIncomingSessionId(String incomingSessionId) {
		this.mIncomingSessionId = incomingSessionId;
	}
}
