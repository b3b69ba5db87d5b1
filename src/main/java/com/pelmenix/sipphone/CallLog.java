/*
 * Serializable record of one call: the local and far-end SIP addresses, outcome status, direction,
 * timestamp, duration and database row id. It only holds values; the id is set after the row is
 * stored, and the other fields come through the full constructor or the setters.
 */
package com.pelmenix.sipphone;

import java.io.Serializable;

/**
 * 通讯记录
 */
public class CallLog implements Serializable {
    /**
     * Fixed so that instances written with object streams stay readable while the field layout
     * stays compatible.
     */
    private static final long serialVersionUID = 765486567297928972L;

    private int mID; // 在数据库中的唯一键
    private SipAddress mFrom; // 我自己
    private SipAddress mTo; // 通话的对方 
    /**
     * 1.呼出Call成功状态为“Success”
     * 2.呼入Call成功状态为“Success”
     * 3.呼入Call未接或者挂断状态为“Aborted”
     * 4.呼入Call被拒绝状态为“Declined”或“Missed”
     */
    private CallStatus mCallStatus; // 通话状态
    private CallDirection mCallDirection;// 通话方向
    private long mTimestamp; // 时间
    private int mCallDuration; // 通话时长

    /**
     * Leaves every field unset so a reader can fill the record through the setters.
     */
    public CallLog() {

    }

    public CallLog(SipAddress from, SipAddress to,
	    CallStatus status, CallDirection calldirection, long timestamp,
	    int callduration) {
	this.mFrom = from;
	this.mTo = to;
	this.mCallStatus = status;
	this.mCallDirection = calldirection;
	this.mTimestamp = timestamp;
	this.mCallDuration = callduration;
    }
    
    //在数据库中的唯一键
    public void setID(int ID){
    	mID = ID;
    }
    
    public int getID(){
    	return mID;
    }

    public void setFrom(SipAddress from) {
	this.mFrom = from;
    }

    public SipAddress getFrom() {
	return mFrom;
    }
    
    public SipAddress getTo() {
		return mTo;
	}

	public void setTo(SipAddress to) {
		this.mTo = to;
	}

    public CallStatus getStatus() {
		return mCallStatus;
	}

	public void setStatus(CallStatus status) {
		this.mCallStatus = status;
	}

	public CallDirection getCallDirection(){
		return mCallDirection;
	}
	public void setCallDirection(CallDirection direction){
		this.mCallDirection = direction;
	}

    public long getTimestamp() {
	return mTimestamp;
    }

    /**
     * Takes a boxed Long that is unboxed on assignment, so a null argument throws
     * NullPointerException.
     */
    public void setTimestamp(Long d) {
	this.mTimestamp = d;
    }

    public int getCallDuration() {
        return mCallDuration;
    }

    public void setCallDuration(int callduration) {
        this.mCallDuration = callduration;
    }

}
