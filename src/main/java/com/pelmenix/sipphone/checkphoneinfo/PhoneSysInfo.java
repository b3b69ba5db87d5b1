/*
 * Static queries of the device: Android level, core count, total memory, internal storage, CPU
 * clock, screen size, camera ids and picture size, and a device id. meetDemand checks three of
 * them against the constants below, so changing a constant changes which phones pass. Every size
 * is formatted with Locale.ROOT, so the decimal mark is always a dot. getRamMemory reaches the
 * system through the application instance, so MyApplication must exist before it or meetDemand is
 * called.
 */
package com.pelmenix.sipphone.checkphoneinfo;

import android.app.ActivityManager;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Locale;

/** The phone's hardware and system facts the system check shows, and whether they suffice. */
public class PhoneSysInfo {
	/**
	 * Thresholds used only by meetDemand and meetVersionDemand; MIN_RAM_MB is compared with
	 * getRamMemory, which counts in MB, so 1024 means 1 GB.
	 */
	private static final int MIN_SDK = 21;
	private static final int MIN_CORES = 2;
	private static final long MIN_RAM_MB = 1024;

	public static boolean meetVersionDemand(Context context) {
		// Compares the running API level with MIN_SDK: level 21 passes, level 20 fails.
		return Build.VERSION.SDK_INT >= MIN_SDK;
	}

	/** A supported Android version, two cores or more and 1 GB of memory or more. */
	public static boolean meetDemand(Context context) {
		// The && short-circuits, so the cores and memory are read only once the version check
		// passes.
		return meetVersionDemand(context) && getNumCores() >= MIN_CORES && getRamMemory() >= MIN_RAM_MB;
	}

	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	private static String formatSize(long bytes) {
		// Divides by binary gigabytes and keeps one decimal: 3,221,225,472 bytes gives "3.0GB".
		return String.format(Locale.ROOT, "%.1fGB", bytes / (1024.0 * 1024 * 1024));
	}

	public static String getAvailableInternalMemorySize() {
		// Both sizes come from the data partition and are read fresh on each call.
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		return formatSize(stat.getAvailableBytes());
	}

	public static String getTotalInternalMemorySize() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		return formatSize(stat.getTotalBytes());
	}

	/** Total memory in MB. */
	public static long getRamMemory() {
		ActivityManager am = (ActivityManager) com.pelmenix.sipphone.MyApplication.getInstance()
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		// totalMem is in bytes, and integer division truncates: 2,000,000,000 bytes gives 1907 MB,
		// which passes MIN_RAM_MB.
		return info.totalMem / (1024 * 1024);
	}

	public static int getNumCores() {
		return Runtime.getRuntime().availableProcessors();
	}

	/** The highest CPU clock, e.g. "1.8GHz", or "" where the system does not tell it. */
	public static String getMaxCpuFreq() {
		try (BufferedReader r = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"))) {
			// The file holds kHz, so dividing by 1,000,000 gives GHz: 1804800 becomes "1.8GHz". A
			// missing file, a null first line or text that is not a number all end in the catch.
			return String.format(Locale.ROOT, "%.1fGHz", Long.parseLong(r.readLine().trim()) / 1000000.0);
		} catch (Exception e) {
			return "";
		}
	}

	public static String getScreenResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Width and height in pixels as the display metrics report them, e.g. "1080x1920".
		return dm.widthPixels + "x" + dm.heightPixels;
	}

	private static int findCamera(int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		// Returns the first camera id with the wanted facing, or -1 when there is none.
		// getBackCameraId and getFrontCameraId both depend on this.
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				return i;
			}
		}
		return -1;
	}

	public static int getBackCameraId() {
		return findCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
	}

	public static int getFrontCameraId() {
		return findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
	}

	/** The largest picture size of the camera, in megapixels. */
	public static String getCameraPixels(int cameraId) {
		Camera camera = null;
		try {
			// If the id is -1 or the camera cannot be opened, the exception is caught and the
			// result is "?", as for any other failure.
			camera = Camera.open(cameraId);
			long best = 0;
			for (Camera.Size s : camera.getParameters().getSupportedPictureSizes()) {
				// The long cast keeps the product from overflowing an int. A 4000x3000 size gives
				// 12,000,000 pixels, shown as "12.0M".
				best = Math.max(best, (long) s.width * s.height);
			}
			return String.format(Locale.ROOT, "%.1fM", best / 1000000.0);
		} catch (Exception e) {
			return "?";
		} finally {
			if (camera != null) {
				// The camera is released on every path, so a later Camera.open of the same id is
				// not blocked by this one.
				camera.release();
			}
		}
	}

	/** A device identifier; the IMEI itself is not given to apps on current Android. */
	public static String getImei(Context context) {
		try {
			String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			// A null id becomes "", so callers always get a string.
			return id == null ? "" : id;
		} catch (SecurityException e) {
			return "";
		}
	}
}
