/*
 * Starts the app's launch activity when the boot-completed broadcast arrives; any other intent is
 * logged as an error and ignored.
 */
package com.pelmenix.sipphone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 开机启动广播接收器
 *
 */
public class BootReciever extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			Log.e("CCI","接收到无效intent: "+intent.toString());
            return ;
        }
		// 开机启动时启动主界面
		Intent appli = context.getPackageManager().getLaunchIntentForPackage(
				context.getPackageName());
        // The launch intent comes from the package manager for this package's own name.
        context.startActivity(appli);		

		Log.i("CCI", "开机自动启动 cci sipphone");
	}
	
}
