/*
 * Builds and hands out the app-wide objects that screens share, all bound to the application
 * context. The Application must call init before anything calls getInstance, because getInstance
 * returns null until then. Preferences, language manager and scan status are built eagerly in the
 * constructor, while protection settings and the database store are made lazily on first request
 * and then kept.
 */
package unnamed;

import android.content.Context;

/**
 * The app's service locator: created once by the Application, it holds the stores and managers
 * that the screens share.
 */
public class AppComponents {
    private static AppComponents instance;
    private final Context context;
    private final PreferenceStore preferences;
    private final LanguageManager languageManager;
    private final ScanStatus scanStatus;

    private AppComponents(Context context) {
        // Keeps the application context rather than the caller's, so the locator never holds on to
        // an activity.
        this.context = context.getApplicationContext();
        preferences = PreferenceStore.getInstance(this.context);
        languageManager = new LanguageManager(this.context);
        // ScanStatus is built over the preference store, so the preferences must be assigned
        // first.
        scanStatus = new ScanStatus(preferences);
    }

    /**
     * Called once by the Application when the process starts.
     */
    public static synchronized void init(Context context) {
        // A second call replaces the instance, and its lazily made stores start again from null;
        // AppLockState notices the new database store by identity and rebuilds its own stores.
        instance = new AppComponents(context);
    }

    public static AppComponents getInstance() {
        return instance;
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    public PreferenceStore getPreferences() {
        return preferences;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    private ProtectionSettings protectionSettings;

    public synchronized ProtectionSettings getProtectionSettings() {
        if (protectionSettings == null) {
            protectionSettings = new ProtectionSettings(context, preferences);
        }
        return protectionSettings;
    }

    public ScanStatus getScanStatus() {
        return scanStatus;
    }

    private AppDataStore appDataStore;

    /** The app's database store; other stores and DAOs hang off it. */
    public synchronized AppDataStore getAppDataStore() {
        if (appDataStore == null) {
            appDataStore = new AppDataStore(context);
        }
        return appDataStore;
    }

    /**
     * Each call returns a new object over the shared preferences, so no state is kept between
     * callers.
     */
    public BoostSettings getBoostSettings() {
        return new BoostSettings(preferences);
    }

    private final IntruderConfig intruderConfig = new IntruderConfig();

    public IntruderConfig getIntruderConfig() {
        return intruderConfig;
    }
}
