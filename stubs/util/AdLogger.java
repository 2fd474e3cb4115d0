package util;

import android.util.Log;

/**
 * Stand-in for the ads SDK's logger: errors go to the Android log under the tag "Ads".
 */
public final class AdLogger {
    public static void error(String message, Throwable throwable) {
        Log.e("Ads", message, throwable);
    }
}
