/*
 * Release-reason strings that CCICallLogic compares against a session's release reason. The
 * trailing numbers are the SIP codes that changeErrorToCode returns for them, and network-failure,
 * VoIP Unavailable and any unlisted reason all give 400. callfailed is the one reason onCallend
 * treats as a normal close.
 */
package com.pelmenix.sipsdk;

public class CCIRespReason {
    public static final String busy= "busy";	// 486
    public static final String cancelled= "cancelled";	// 487
    public static final String notfound= "not-found";	// 404
    public static final String forbidden= "forbidden";	// 403
    public static final String reject= "reject";		// 603
    public static final String networkfailure= "network-failure";
    public static final String noanswer= "no-answer";	// 408
    public static final String tempunvailable= "temp-unvailable";	// 480
    public static final String medianotacceptable= "media-not-acceptable";	// 488
    public static final String callfailed= "";	// others
    public static final String voipunavailable= "VoIP Unavailable";	// others
}
