package unnamed;

import android.content.Context;

import com.hi.security.application.SecurityApplication;

import org.json.JSONObject;

/**
 * Learns of a newer version from the remote config's "update_config" item
 * ({"version_code", "update_way" 1 forced / 2 optional, "detail", "gp_url"}) and decides whether
 * the update prompt is due.
 */
public class UpdateChecker {
    private static final long CHECK_INTERVAL = 24 * 3600 * 1000L;
    private static final long LATER_INTERVAL = 24 * 3600 * 1000L;

    public static boolean needsCheck() {
        long last = AppComponents.getInstance().getPreferences().getLong("update_last_check_time", 0L);
        return System.currentTimeMillis() - last >= CHECK_INTERVAL;
    }

    /**
     * Reads the cached remote config and stores what the prompt shows.
     */
    public void check() {
        PreferenceStore prefs = AppComponents.getInstance().getPreferences();
        prefs.putLong("update_last_check_time", System.currentTimeMillis());
        try {
            JSONObject update = new JSONObject(prefs.getString("key_remote_config", "{}")).optJSONObject("update_config");
            if (update == null) {
                return;
            }
            int version = update.optInt("version_code");
            // A newly announced version is offered afresh
            if (version > prefs.getInt("update_version_code", 0)) {
                prefs.putBoolean("update_version_later", false);
                prefs.putBoolean("update_version_cancel", false);
            }
            prefs.putInt("update_version_code", version);
            prefs.putInt("update_way", update.optInt("update_way", 2));
            prefs.putString("update_version_detail", update.optString("detail"));
            prefs.putString("update_gp_url", update.optString("gp_url", "market://details?id=com.hi.security"));
        } catch (Exception e) {
            Logger2.d("UpdateChecker", "bad update config: " + e.getMessage());
        }
    }

    /**
     * A newer version is known, and the user has neither cancelled it nor put it off in the last
     * day; a forced update always shows.
     */
    public static boolean shouldShowUpdate() {
        PreferenceStore prefs = AppComponents.getInstance().getPreferences();
        if (prefs.getInt("update_version_code", 0) <= currentVersion()) {
            return false;
        }
        if (prefs.getInt("update_way", 2) == 1) {
            return true;
        }
        if (prefs.getBoolean("update_version_cancel", false)) {
            return false;
        }
        return !prefs.getBoolean("update_version_later", false)
                || System.currentTimeMillis() - prefs.getLong("update_version_later_time", 0L) >= LATER_INTERVAL;
    }

    private static int currentVersion() {
        Context context = SecurityApplication.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
}
