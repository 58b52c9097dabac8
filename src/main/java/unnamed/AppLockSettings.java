/*
 * Reads and writes the app lock's settings through the shared preference store, which requires
 * AppComponents.init to have run first. The brief exit choice is stored as an index and turned
 * into milliseconds through a fixed table.
 */
package unnamed;

/**
 * The app lock's settings, kept in the preferences: unlock mode (1 numbers, 2 pattern), brief
 * exit (0 off, 1..7 = 15 s, 30 s, 1, 3, 5, 10, 30 min), intruder photo and relock on screen on.
 */
public class AppLockSettings {
    public static final int MODE_NUMBERS = 1;
    public static final int MODE_PATTERN = 2;

    /**
     * Indexed by the stored brief exit choice; for example, choice 4 gives 3 * 60 * 1000 = 180000
     * ms.
     */
    private static final long[] BRIEF_EXIT_MILLIS = {
            0, 15 * 1000, 30 * 1000, 60 * 1000, 3 * 60 * 1000, 5 * 60 * 1000, 10 * 60 * 1000, 30 * 60 * 1000
    };

    private static AppLockSettings instance;

    public static synchronized AppLockSettings getInstance() {
        if (instance == null) {
            instance = new AppLockSettings();
        }
        return instance;
    }

    /**
     * Looked up on every call rather than cached, so a replaced AppComponents instance is picked
     * up.
     */
    private PreferenceStore prefs() {
        return AppComponents.getInstance().getPreferences();
    }

    public int getUnlockMode() {
        // Pattern is the unlock mode until one is saved; savePassword also sets it.
        return prefs().getInt("key_app_locker_unlock_mode", MODE_PATTERN);
    }

    public void setUnlockMode(int mode) {
        prefs().putInt("key_app_locker_unlock_mode", mode);
    }

    public int getBriefExitTime() {
        return prefs().getInt("key_app_locker_brief_exit", 0);
    }

    public void setBriefExitTime(int choice) {
        prefs().putInt("key_app_locker_brief_exit", choice);
    }

    /**
     * The brief exit choice in milliseconds; 0 when off.
     */
    public long getBriefExitMillis() {
        int choice = getBriefExitTime();
        // Choice 0, negative values and values of 8 or more all yield 0, which means no brief
        // exit; choice 2 yields 30000 ms.
        return choice > 0 && choice < BRIEF_EXIT_MILLIS.length ? BRIEF_EXIT_MILLIS[choice] : 0;
    }

    public boolean isRevealIntruderEnabled() {
        return prefs().getBoolean("key_app_locker_reveal_intruder", false);
    }

    public void setRevealIntruderEnabled(boolean enabled) {
        prefs().putBoolean("key_app_locker_reveal_intruder", enabled);
    }

    public int getIntruderWrongTimes() {
        // Three wrong entries is the threshold until the user picks another.
        return prefs().getInt("key_app_locker_intruder_wrong_times", 3);
    }

    public void setIntruderWrongTimes(int times) {
        prefs().putInt("key_app_locker_intruder_wrong_times", times);
    }

    public boolean isRelockOnScreenOn() {
        return prefs().getBoolean("key_app_locker_relock_screen_on", false);
    }

    public void setRelockOnScreenOn(boolean enabled) {
        prefs().putBoolean("key_app_locker_relock_screen_on", enabled);
    }
}
