/*
 * Broadcast receiver whose onReceive returns at once, without reading the context or the intent;
 * delivery is all that happens.
 */
package com.pelmenix.sipphone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The target of the application's 3-second alarm. The alarm wakes the process so the SIP stack
 * keeps running in the background; the tick itself has nothing more to do.
 */
public class TimerTask extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
