/*
 * Receives connectivity broadcasts and treats each one as either a connection or a loss of
 * connection, skipping repeats within a short window. The time of the last handled event of each
 * kind is kept in default shared preferences: 2000 ms for connections, 1000 ms for losses. Both
 * events end an active SIP call or reject a ringing one with 503. A loss also shows a tip and
 * sends a login-failure broadcast; a connection re-registers with the SIP server, except for the
 * first connection after the app's first-connected flag is set. Static helpers report the active
 * network's state and type.
 */
package com.pelmenix.sipphone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v4.net.ConnectivityManagerCompat;
import android.util.Log;

import com.pelmenix.sipphone.util.Utils;

public class NetworkManager extends BroadcastReceiver
{
	/**
	 * Set by onReceive; onConnected and onDisconnected read it, so they need an onReceive call
	 * first.
	 */
	private Context mContext;
	private final static String LASTTIMEBROKEN = "LASTTIMEDISCONNECTED";
	private final static String LASTTIMECONNECT = "LASTTIMECONNECTED";
	/**
	 * Holds the timestamps of the last handled connect and disconnect, so the debounce also holds
	 * across separate receiver instances.
	 */
	SharedPreferences sharedPreferences ;
	/**
	 * Minimum gap in ms between two handled connection events.
	 */
	private final static long CONNTIME = 2000;
	/**
	 * Minimum gap in ms between two handled loss events.
	 */
	private final static long BROKENTIME = 1000;

	public static boolean isWifiConnected(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// True only when an active network exists, is connected and is Wi-Fi.
		return info != null && info.isConnected() && ConnectivityManager.TYPE_WIFI == info.getType();

	}

	public static boolean isGprsConnected(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	public static boolean isConnected(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();

	}

    /**
     * Asks the support-library compat helper whether the active network is metered.
     */
    public static boolean isActiveNetworkMetered(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return ConnectivityManagerCompat.isActiveNetworkMetered(cm);
    }

    @Override
    public final void onReceive(Context context, Intent intent)
	{
		mContext = context;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.isConnected())
        {
			// A missing timestamp defaults to 0, so the first event is always handled. A connect
			// at t and another at t+1500 means the second is skipped, while one at t+2500 is
			// handled; the time is stored only when an event is handled.
			if ((System.currentTimeMillis() - sharedPreferences.getLong(LASTTIMECONNECT, 0)) >= CONNTIME) {
				sharedPreferences.edit().putLong(LASTTIMECONNECT, System.currentTimeMillis()).commit();
				onConnected();
			}
		} else if ((System.currentTimeMillis() - sharedPreferences.getLong(LASTTIMEBROKEN, 0)) >= BROKENTIME)
		{
			sharedPreferences.edit().putLong(LASTTIMEBROKEN, System.currentTimeMillis()).commit();
			onDisconnected();
		}
	}

	public void onDisconnected()
	{
		Utils.showTips(mContext.getResources().getString(R.string.str_network_broked));
		Log.i("CCI", "网络断开了");

		MyApplication myApp = (MyApplication) mContext.getApplicationContext();

		String sessionId = myApp.getCurSessionId();

		if (myApp.isInCallStatus()) {
			Log.i("CCI", "网络断,挂断电话");
			// A call in progress is hung up and its session closed in the app state.
			myApp.getSipSDK().hangUp(sessionId);
			myApp.onInviteClosed(sessionId);
		}
		
		if (myApp.isRecevingCallStatus()) {
			// A call that is still ringing is rejected with SIP status 503.
			myApp.getSipSDK().rejectCall(sessionId, 503);
			Log.i("CCI", "网络断,拒绝电话");
			myApp.onInviteClosed(sessionId);
		}

        // Other app components get the loginfailure action with ERRORCODE -1.
        Intent intent = new Intent("com.pelmenix.sipphone.loginfailure");
        intent.putExtra("ERRORCODE", -1);
        myApp.sendBroadcast(intent);
    }

	public void onConnected()
	{
		MyApplication myApp = (MyApplication) mContext.getApplicationContext();

		String sessionId = myApp.getCurSessionId();

		// Any change to a new connected network also ends the current or ringing call, the same
		// way a loss does.
		if (myApp.isInCallStatus()) {
			Log.i("CCI", "网络变化,挂断电话");
			myApp.getSipSDK().hangUp(sessionId);
			myApp.onInviteClosed(sessionId);
		}

		if (myApp.isRecevingCallStatus()) {
			myApp.getSipSDK().rejectCall(sessionId, 503);
			Log.i("CCI", "网络变化,拒绝电话");
			myApp.onInviteClosed(sessionId);
		}

		// The first connection after the flag is set only clears the flag: no tip is shown and no
		// re-registration is done.
		if (myApp.getFirstConnected()) {
			myApp.setFirstConnected(false);
		} else {
			Utils.showTips(mContext.getResources().getString(R.string.str_network_connected));
			Log.i("CCI", "网络连接有变化");

			//网络状态变化 重新注册
			myApp.registerToSipServer();
		}
	}

}
