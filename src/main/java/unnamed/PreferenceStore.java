package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one SharedPreferences-backed key/value store. Each put is applied at once, so
 * edit() and commit() only mark a batch for callers written that way.
 */
public class PreferenceStore {
    private static final String NAME = "security_prefs";
    private static PreferenceStore instance;
    private final Context appContext;
    private final SharedPreferences prefs;

    private PreferenceStore(Context context) {
        appContext = context.getApplicationContext();
        prefs = appContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * One store per application: a new application object (a new process) gets a new store.
     */
    public static synchronized PreferenceStore getInstance(Context context) {
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new PreferenceStore(context);
        }
        return instance;
    }

    public void edit() {
    }

    public void commit() {
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void setDataCollectionEnabled(boolean enabled) {
        putBoolean("key_data_collection", enabled);
    }

    /**
     * True once the rating prompt has appeared, so its count is kept.
     */
    public boolean isRateLimited() {
        return getInt("key_rate_appeartimes", 0) > 0;
    }

    public String getLanguage() {
        return getString("key_language", "");
    }

    public void saveLanguage(String language) {
        putString("key_language", language);
    }

    /**
     * Whether the app lock has been set up (AppLockState.initialize).
     */
    public boolean isAppLockEnabled() {
        return getBoolean("key_app_locker_initialized", false);
    }
}
