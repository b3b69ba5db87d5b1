/*
 * Static helpers shared by the screens: toasts posted to the main thread, the status bar colour,
 * the text of SIP and SDK error codes, Base64 of UTF-8 text, e-mail and phone checks, SIP address
 * comparison, meeting date text, durations, contact name lists, the ringer mode and the soft
 * keyboard. showTips and the date helpers go through the application instance, so MyApplication
 * must exist before they run. The only state is the SAVE_CONTACT_IN_LOCALDB switch, which any
 * caller may change.
 */
package com.pelmenix.sipphone.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.pelmenix.sipphone.MyApplication;
import com.pelmenix.sipphone.R;
import com.pelmenix.sipphone.contact.ContactModel;
import com.pelmenix.sipsdk.CCISipErrorCode;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/** Helpers shared by the screens. */
public final class Utils {
	/** When on, personal contacts are also kept in the local CONTACTS table. */
	public static boolean SAVE_CONTACT_IN_LOCALDB = false;

	/**
	 * Loose checks. An e-mail is a local part, "@" and a domain of letters, digits, dots and
	 * hyphens; "a@b" passes because no dot is required. A mobile number is an optional "+" and 6
	 * to 15 digits, with no spaces or dashes.
	 */
	private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+$");
	private static final Pattern MOBILE = Pattern.compile("^\\+?[0-9]{6,15}$");

	private Utils() {
	}

	/** A short tip on the screen; may be called from any thread. Empty text shows nothing. */
	public static void showTips(final String msg) {
		if (msg == null || msg.length() == 0) {
			return;
		}
		// The toast is posted to the main looper, so worker threads can call this too.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MyApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void showTransparentStatusbar(Activity activity) {
		// The bar-background flag and setStatusBarColor both need API 21; older systems keep their
		// status bar unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
		}
	}

	/** The text of a SIP response or SDK error code. */
	public static String changeCodeToString(int code) {
		// SIP status codes map to their reason phrases and the SDK's negative codes to short
		// texts. Any other code comes back as its digits, e.g. 500 gives "500".
		switch (code) {
		case 400: return "400 Bad Request";
		case 401: return "401 Unauthorized";
		case 403: return "403 Forbidden";
		case 404: return "404 Not Found";
		case 408: return "408 Request Timeout";
		case 480: return "480 Temporarily Unavailable";
		case 486: return "486 Busy Here";
		case 487: return "487 Request Terminated";
		case 488: return "488 Not Acceptable Here";
		case 503: return "503 Service Unavailable";
		case 603: return "603 Decline";
		case -1: return "-1 Network unavailable";
		case CCISipErrorCode.ECoreUserNameAuthNameEmpty: return "-60005 Empty account";
		case CCISipErrorCode.ECoreLicenseApplyError: return "-62001 License apply failed";
		case CCISipErrorCode.ECoreAccountNum_OverLimit: return "-62002 Account number over limit";
		case CCISipErrorCode.ECoreCerticicateError: return "-62003 Certificate error";
		case CCISipErrorCode.ECoreNetworkInvalid: return "-62004 Network invalid";
		case CCISipErrorCode.ECoreConnectServerError: return "-62005 Connect error";
		case CCISipErrorCode.ECoreConnectSerivceError: return "-62006 Service not connected";
		case CCISipErrorCode.ECoreCallLogicNull: return "-62007 Not registered";
		case 99001: return "99001 Meeting server logon failed";
		default: return String.valueOf(code);
		}
	}

	public static String encode(String plain) throws Exception {
		// NO_WRAP gives one line with no line breaks: "ab" encodes to "YWI=". A null argument
		// throws.
		return Base64.encodeToString(plain.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	public static String decode(String encoded) throws Exception {
		// Reverses encode. Text that is not valid Base64 makes Base64.decode throw
		// IllegalArgumentException.
		return new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8);
	}

	public static boolean isEmail(String s) {
		// Surrounding whitespace is ignored, and null never matches; isMobileNO works the same
		// way.
		return s != null && EMAIL.matcher(s.trim()).matches();
	}

	public static boolean isMobileNO(String s) {
		return s != null && MOBILE.matcher(s.trim()).matches();
	}

	/** Same SIP address, ignoring case, a "sip:" prefix and a missing "@domain". */
	public static boolean isSameAddress(String a, String b) {
		if (a == null || b == null) {
			return false;
		}
		// Example: "SIP:1001@d" and "1001" become "1001@d" and "1001". These are not equal, but
		// one has no domain, so the user parts are compared, and they match.
		String x = bare(a);
		String y = bare(b);
		if (x.equalsIgnoreCase(y)) {
			return true;
		}
		// When both sides have a domain and the whole addresses differ, the result is false. Only
		// a missing domain on one side falls back to comparing the user parts.
		if (!x.contains("@") || !y.contains("@")) {
			return x.split("@")[0].equalsIgnoreCase(y.split("@")[0]);
		}
		return false;
	}

	private static String bare(String address) {
		String s = address.trim();
		// The prefix test ignores case, but the rest keeps its case; the equalsIgnoreCase calls
		// above deal with that.
		return s.toLowerCase(Locale.ROOT).startsWith("sip:") ? s.substring(4) : s;
	}

	private static SimpleDateFormat meetingDateFormat() {
		// Builds a new format on each call because SimpleDateFormat is not thread-safe. The
		// pattern comes from a string resource and the default locale.
		return new SimpleDateFormat(MyApplication.getInstance().getString(R.string.str_meetingdateformat), Locale.getDefault());
	}

	/** Parses a meeting time; the current time when the text is not one. */
	public static Date StringToDate(String s) {
		try {
			// Both null and unparseable text give the current time, so callers cannot tell a bad
			// value from now.
			return meetingDateFormat().parse(s);
		} catch (ParseException | NullPointerException e) {
			return new Date();
		}
	}

	public static String DateToString(Date d) {
		return meetingDateFormat().format(d);
	}

	public static String secondsToDisplayableString(int seconds) {
		// Example: 3725 seconds gives "01:02:05". Hours do not wrap at 24, so 90000 gives
		// "25:00:00".
		return String.format(Locale.ROOT, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	public static String contactListToString(ArrayList<ContactModel> contacts) {
		StringBuilder sb = new StringBuilder();
		if (contacts != null) {
			for (ContactModel c : contacts) {
				// Names are joined by ", " with no separator before the first. A null or empty
				// list gives "".
				if (sb.length() > 0) {
					sb.append(", ");
				}
				sb.append(c.getName());
			}
		}
		return sb.toString();
	}

	/** The ringer mode: AudioManager.RINGER_MODE_SILENT, _VIBRATE or _NORMAL. */
	public static int getAudioMode(Context context) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return am.getRingerMode();
	}

	public static void toggleShowKeyBoard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Shows the keyboard when it is hidden and hides it when it is shown; flags 0 ask for no
		// forced behaviour.
		imm.toggleSoftInput(0, 0);
	}
}
