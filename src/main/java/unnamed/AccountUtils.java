package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.hi.security.application.SecurityApplication;

/**
 * Flags about the device the app runs on, and its ids.
 */
public class AccountUtils {
    /**
     * The notification listener the notification manager needs exists from API 18.
     */
    public static final boolean notificationEntryEnabled = Build.VERSION.SDK_INT >= 18;

    /**
     * On a restricted device the notification manager's entry is hidden.
     */
    public static final boolean hideNotificationEntry = true;

    /**
     * The status bar can be drawn over from API 19.
     */
    public static final boolean translucentStatusBar = Build.VERSION.SDK_INT >= 19;

    /**
     * Set to let the intruder setup go on without usage access.
     */
    public static boolean skipUsageAccessCheck = false;

    public static boolean isApi21OrHigher() {
        return Build.VERSION.SDK_INT >= 21;
    }

    public static boolean isApi22OrHigher() {
        return Build.VERSION.SDK_INT >= 22;
    }

    /**
     * Low-RAM devices don't let the user grant notification access.
     */
    public static boolean isRestricted() {
        ActivityManager am = (ActivityManager) SecurityApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.isLowRamDevice();
    }

    /**
     * Large screens (600dp and wider) keep a larger gap next to the back button.
     */
    public static boolean useLargeOffset() {
        return SecurityApplication.getAppContext().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static String getClientId(Context context) {
        return getAccountId(context);
    }

    public static String getAccountId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }
}
