package com.pelmenix.sipphone;

/**
 * 
 * <p>Description: 通话方向</p>
 *
 */
public enum CallDirection {
	/**
	 * 呼入
	 */
	Incoming,
	/**
	 * 呼出
	 */
	outgoing
}
