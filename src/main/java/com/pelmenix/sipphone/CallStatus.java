package com.pelmenix.sipphone;

/**
 * 
 * <p>Description: 通话状态</p>
 *
 */
public enum CallStatus {
	/**
	 * 呼出Call成功状态为“Success”
	 * 呼入Call成功状态为“Success”
	 */
	Success, 
	/**
	 * 呼入Call未接或者挂断状态为“Aborted”
	 */
	Aborted,
	/**
	 * 呼入Call被拒绝状态为“Declined”或“Missed”
	 */
	Missed, 
    /**
     * 呼入Call被拒绝状态为“Declined”或“Missed”
     */
    Declined
}
