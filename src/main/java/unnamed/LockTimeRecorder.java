/*
 * Stores the current time as the first lock time, but only while app lock is enabled and the
 * stored value is still 0, meaning unset.
 */
package unnamed;

public class LockTimeRecorder {

    private static final String TAG = LockTimeRecorder.class.getSimpleName();

    public static void recordFirstLockTime() {
        PreferenceStore preferences = AppComponents.getInstance().getPreferences();
        if (preferences.isAppLockEnabled() && preferences.getLong("key_first_lock_other_app_time", 0L) == 0L) {
            preferences.putLong("key_first_lock_other_app_time", System.currentTimeMillis());
        }
    }
}
