/*
 * Static settings for the update check: the installed version code and name from the package
 * manager, the server address from a string resource, and fixed names for the version file and the
 * saved package.
 */
package com.pelmenix.sipphone.update;

import android.content.Context;
import android.content.pm.PackageManager;

import com.pelmenix.sipphone.R;

/** Where the update check looks, and the installed version it compares with. */
public class UpdateConfig {

	public static int getLocalVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// -1 is returned when the app's own package cannot be found; getLocalVerName returns
			// "" in the same case.
			return -1;
		}
	}

	public static String getLocalVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getUpdateServer() {
		return com.pelmenix.sipphone.MyApplication.getInstance().getString(R.string.str_update_server);
	}

	public static String getUpdateVerJson() {
		return "version.json";
	}

	public static String getUpdateSaveApkName() {
		return "SipPhone.apk";
	}
}
