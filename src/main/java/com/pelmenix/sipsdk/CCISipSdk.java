/*
 * The public SDK entry point, built around an Android Application. Its two login overloads only
 * fill in defaults and pass through to the inherited five-argument login, returning that call's
 * error code.
 */
package com.pelmenix.sipsdk;

import android.app.Application;
import android.content.Context;

/***
 * CCISipSdk
 */
public class CCISipSdk extends CCISipSDKBase{
	
	private static String C_SIP_AGENT_STRING= "CCISIP VoIP SDK for Android";

    public CCISipSdk(Application application){
    	super(application);
    }

    /**
     * 调用此接口进行SDK登陆。
     * @param cxt Context
     * @param user String
     * @param pwd String
     * @return 错误码
     */
    public int login(Context cxt, String user, String pwd) {
        // Defaults the transport to TLS (1).
        return login(cxt, CCISipEnumDefine.ENUM_TRANSPORT_TLS, user, pwd);
    }

    public int login(Context cxt, int transport, String user, String pwd) {
    	// The user name is passed as both of the next two arguments.
    	return login(cxt, transport, user, user, pwd);
    }

    private static void AD() {
        char[] ca= new char[0x01];
    	ca[0x00]= 0x00;
        int i= 0;
    	while(i < 0x01) {
    		ca[0x00 - i]= 0x00;
    		i++;
    	}
    }

}
