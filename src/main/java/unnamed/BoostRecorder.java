package unnamed;

import java.util.List;

/**
 * Records an automatic boost: the apps running before it and the memory it freed. It is active
 * from recordProcesses until commit.
 */
public class BoostRecorder {
    private static BoostRecorder instance;
    private boolean active;
    private long cleanedSize;

    public static synchronized BoostRecorder getInstance() {
        if (instance == null) {
            instance = new BoostRecorder();
        }
        return instance;
    }

    public void recordProcesses(List<String> packages) {
        active = true;
        AppComponents.getInstance().getPreferences().putString("key_boost_last_processes", android.text.TextUtils.join(",", packages));
    }

    public void setCleanedSize(long size) {
        cleanedSize = size;
    }

    public void commit() {
        PreferenceStore prefs = AppComponents.getInstance().getPreferences();
        prefs.putLong("key_boost_last_cleaned_size", cleanedSize);
        prefs.putLong("key_boost_last_time", System.currentTimeMillis());
        active = false;
    }

    public boolean isActive() {
        return active;
    }
}
