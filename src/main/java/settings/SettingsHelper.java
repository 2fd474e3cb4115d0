package settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;
import android.text.TextUtils;

import com.fenvoto.apps.rlbubble.R;
import com.fenvoto.apps.rlbubble.services.BubbleService;
import com.fenvoto.apps.rlbubble.services.RotationAccessibilityService;

/**
 * Reads and writes the int preferences in "RLBPreferences" and answers the theme and permission
 * questions the screens ask.
 */
public final class SettingsHelper {

    public static int getThemeResId(Context context) {
        return isDarkTheme(context) ? R.style.AppThemeDark : R.style.AppTheme;
    }

    /**
     * Follows the system night mode.
     */
    public static boolean isDarkTheme(Context context) {
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    public static void putInt(Context context, String key, int value) {
        context.getSharedPreferences("RLBPreferences", Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    /**
     * Stores the size (0 small, 1 medium, 2 large) and refreshes a running bubble.
     */
    public static void setSize(Context context, int size) {
        putInt(context, context.getResources().getString(R.string.size_preference), size);
        if (BubbleService.instance != null) {
            BubbleService.instance.refresh();
        }
    }

    public static void saveDuration(Context context, int seconds) {
        putInt(context, context.getResources().getString(R.string.duration_preference), seconds);
    }

    public static boolean hasSettingsPermission(Context context) {
        return Settings.System.canWrite(context);
    }

    /**
     * True when the app's own accessibility service is among the enabled ones. Entries are
     * colon-separated component names, in short or full form.
     */
    public static boolean hasAccessibilityPermission(Context context) {
        String enabledServices = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabledServices == null) {
            return false;
        }
        ComponentName service = new ComponentName(context, RotationAccessibilityService.class);
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        splitter.setString(enabledServices);
        for (String entry : splitter) {
            if (service.equals(ComponentName.unflattenFromString(entry))) {
                return true;
            }
        }
        return false;
    }
}
