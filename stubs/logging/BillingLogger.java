package logging;

import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the billing library's logger and bundle reader: messages go to the Android log,
 * and a store answer's "RESPONSE_CODE" is read out of its Bundle.
 */
public final class BillingLogger {
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    /**
     * The int under "RESPONSE_CODE"; a missing bundle or code, or one of another type, gives
     * ERROR (6).
     */
    public static int getResponseCode(Bundle bundle, String tag) {
        Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
        if (code instanceof Integer) {
            return (Integer) code;
        }
        warn(tag, "Unexpected response code: " + code);
        return 6;
    }

    public static void dumpBundle(Bundle bundle, String tag) {
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                debug(tag, key + " = " + bundle.get(key));
            }
        }
    }
}
