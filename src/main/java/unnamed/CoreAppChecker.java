/*
 * Static package-name checks shared across the app: a core set loaded from a string-array
 * resource, a name-pattern test for telephony-related packages, and per-package timestamps on the
 * elapsed-realtime clock.
 */
package unnamed;

import android.content.Context;
import android.os.SystemClock;
import android.support.v4.util.SimpleArrayMap;

import com.hi.security.R;

import java.util.Collections;
import java.util.HashSet;

public class CoreAppChecker {
    private static HashSet<String> coreList = new HashSet<>();
    private static SimpleArrayMap<String, Long> recordTimes = new SimpleArrayMap<>();

    public static void loadCoreList(Context context) {
        // Adds to the existing set, so repeated loads keep no duplicates; before any load,
        // isCoreApp returns false.
        Collections.addAll(coreList, context.getResources().getStringArray(R.array.default_core_list));
    }

    public static boolean isCoreApp(String packageName) {
        return coreList.contains(packageName);
    }

    public static boolean isProtectedApp(String packageName, boolean enabled) {
        return enabled && (packageName.contains("dialer") || packageName.contains("phone") || packageName.contains("contacts") || packageName.equalsIgnoreCase("android"));
    }

    public static void recordTime(String packageName) {
        recordTimes.put(packageName, SystemClock.elapsedRealtime());
    }

    // True if the package was recorded within the last 15 seconds
    public static boolean isRecent(String packageName, long currentTime) {
        Long time = recordTimes.get(packageName);
        // currentTime must come from SystemClock.elapsedRealtime to match recordTime; while
        // BoostRecorder reports active, any recorded package counts as recent regardless of age.
        return time != null && (currentTime - time <= 15000L || BoostRecorder.getInstance().isActive());
    }
}
