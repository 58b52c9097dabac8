/*
 * Stores one boolean per switch in PreferenceStore, under a key built from the SettingItemType
 * name, and treats a switch with no saved value as on. Advanced protection is not stored:
 * isEnabled and its own getter both ask AppUtils whether device admin is active. Setting the Wi-Fi
 * auto scan switch also records that the user changed it, and getWifiSwitchChangeByUser reads that
 * back. The named getters and setters are shortcuts onto isEnabled and setEnabled, and isPaidUser
 * reads a separate int key.
 */
package unnamed;

import android.content.Context;

/**
 * The user's protection switches from the settings screen, kept in the app's preference store.
 * Every switch is on until the user turns it off.
 */
public class ProtectionSettings {
    /**
     * Written only as true and never cleared here, so it stays true even if the user later sets
     * the switch back.
     */
    private static final String KEY_WIFI_SWITCH_BY_USER = "key_setting_wifi_switch_by_user";
    private final Context context;
    private final PreferenceStore store;

    public ProtectionSettings(Context context, PreferenceStore store) {
        this.context = context;
        this.store = store;
    }

    private static String key(SettingItemType type) {
        // Locale.US keeps the lowercase key stable whatever the device language, e.g.
        // WIFI_AUTO_SCAN gives key_setting_wifi_auto_scan.
        return "key_setting_" + type.name().toLowerCase(java.util.Locale.US);
    }

    public boolean isEnabled(SettingItemType type) {
        // setEnabled with ADVANCED_PROTECTION still writes a key, but this branch means that
        // stored value is never read back.
        if (type == SettingItemType.ADVANCED_PROTECTION) {
            return isAdvancedProtectionEnabled();
        }
        return store.getBoolean(key(type), true);
    }

    public void setEnabled(SettingItemType type, boolean enabled) {
        store.putBoolean(key(type), enabled);
        if (type == SettingItemType.WIFI_AUTO_SCAN) {
            store.putBoolean(KEY_WIFI_SWITCH_BY_USER, true);
        }
    }

    public boolean isRealTimeProtectionEnabled() {
        return isEnabled(SettingItemType.REAL_TIME_PROTECTION);
    }

    public void setRealTimeProtectionEnabled(boolean enabled) {
        setEnabled(SettingItemType.REAL_TIME_PROTECTION, enabled);
    }

    public boolean isPermissionAlarmEnabled() {
        return isEnabled(SettingItemType.PERMISSION_ALARM);
    }

    /**
     * Advanced protection is the app being an active device administrator.
     */
    public boolean isAdvancedProtectionEnabled() {
        return AppUtils.isDeviceAdminActive(context);
    }

    public boolean isBrowserHistoryEnabled() {
        return isEnabled(SettingItemType.BROWSER_HISTORY);
    }

    public boolean isSearchHistoryEnabled() {
        return isEnabled(SettingItemType.SEARCH_HISTORY);
    }

    public boolean isClipboardContentEnabled() {
        return isEnabled(SettingItemType.CLIPBOARD_CONTENT);
    }

    public void setClipboardContentEnabled(boolean enabled) {
        setEnabled(SettingItemType.CLIPBOARD_CONTENT, enabled);
    }

    public boolean isWifiStrangeEnabled() {
        return isEnabled(SettingItemType.WIFI_STRANGE);
    }

    public boolean isWifiRiskEnabled() {
        return isEnabled(SettingItemType.WIFI_RISK);
    }

    public boolean isWifiAutoScanEnabled() {
        return isEnabled(SettingItemType.WIFI_AUTO_SCAN);
    }

    /**
     * True once the user has set the Wi-Fi auto scan switch himself.
     */
    public boolean getWifiSwitchChangeByUser() {
        return store.getBoolean(KEY_WIFI_SWITCH_BY_USER, false);
    }

    public boolean isOngoingNotificationEnabled() {
        return isEnabled(SettingItemType.ONGOING_NOTIFICATION);
    }

    public boolean isTrafficMonitoringEnabled() {
        return isEnabled(SettingItemType.TRAFFIC_MONITORING);
    }

    public boolean isPaidUser() {
        // Only a stored 1 counts. A missing key (-1) or any other number gives false.
        return store.getInt("key_gp_out_of_data", -1) == 1;
    }
}
