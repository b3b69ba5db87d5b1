// Stand-in for the a_vcard jar's Log (no registry serves that jar): hands on to android.util.Log.
package a_vcard.android.util;

public final class Log {
    private Log() {
    }

    public static int i(String tag, String msg) {
        return android.util.Log.i(tag, msg);
    }
}
