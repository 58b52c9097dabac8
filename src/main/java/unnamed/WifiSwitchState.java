package unnamed;

/**
 * Whether the Wi-Fi switch pseudo item is locked, kept in the preferences.
 */
public class WifiSwitchState {
    private static final String KEY = "key_app_locker_wifi_switch_locked";

    public static boolean isLocked() {
        return AppComponents.getInstance().getPreferences().getBoolean(KEY, false);
    }

    public static void setLocked(boolean locked) {
        AppComponents.getInstance().getPreferences().putBoolean(KEY, locked);
    }
}
