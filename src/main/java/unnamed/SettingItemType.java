/*
 * Lists the rows of the settings screen, pairing each with a string resource for its title and a
 * flag saying whether it toggles. SettingItem holds one of these constants together with the row's
 * checked state.
 */
package unnamed;

import com.hi.security.R;

/**
 * The rows of the settings screen: a title and whether the row is an on/off switch.
 */
public enum SettingItemType {
    /**
     * The first argument is the title's string resource id and the second the switch flag. Rows
     * passed false, such as IGNORE_LIST, LANGUAGE and ABOUT, have no on/off state to keep.
     */
    REAL_TIME_PROTECTION(R.string.settings_real_time_protection, true),
    PERMISSION_ALARM(R.string.settings_permission_alarm, true),
    ADVANCED_PROTECTION(R.string.settings_advanced_protection, true),
    IGNORE_LIST(R.string.settings_ignore_list, false),
    BROWSER_HISTORY(R.string.settings_browser_history, true),
    SEARCH_HISTORY(R.string.settings_search_history, true),
    CLIPBOARD_CONTENT(R.string.settings_clipboard_content, true),
    WIFI_STRANGE(R.string.settings_wifi_strange, true),
    WIFI_RISK(R.string.settings_wifi_risk, true),
    WIFI_AUTO_SCAN(R.string.settings_wifi_auto_scan, true),
    ONGOING_NOTIFICATION(R.string.settings_ongoing_notification, true),
    LOCK_SCREEN_DISPLAY(R.string.settings_lock_screen_display, true),
    TRAFFIC_MONITORING(R.string.settings_traffic_monitoring, true),
    LANGUAGE(R.string.settings_language, false),
    UPDATE(R.string.settings_update, false),
    ABOUT(R.string.settings_about, false),
    FEEDBACK(R.string.settings_feedback, false),
    USER_EXPERIENCE_PROGRAM(R.string.settings_user_experience_program, false);

    /**
     * An Android string resource id, so it has to be resolved through a Context before it is
     * shown.
     */
    public final int titleRes;
    public final boolean isSwitch;

    SettingItemType(int titleRes, boolean isSwitch) {
        this.titleRes = titleRes;
        this.isSwitch = isSwitch;
    }
}
