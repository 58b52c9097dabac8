/*
 * Loads the recommended package names from SystemItemFactory on the first getPackages call and
 * returns the same list after that. release drops the shared instance only if it is still this
 * one, so the next getInstance builds a fresh one that reloads the list.
 */
package unnamed;

import com.hi.security.application.SecurityApplication;

import java.util.Arrays;
import java.util.List;

/**
 * The recommended packages found on the device, looked up once while the app lock is enabled.
 */
public class RecommendHelper {
    private static RecommendHelper instance;
    private List<String> packages;

    public static synchronized RecommendHelper getInstance() {
        if (instance == null) {
            instance = new RecommendHelper();
        }
        return instance;
    }

    public synchronized List<String> getPackages() {
        if (packages == null) {
            // Arrays.asList gives a fixed-size list backed by the array, so callers cannot add or
            // remove entries.
            packages = Arrays.asList(SystemItemFactory.getRecommendedPackages(SecurityApplication.getAppContext()));
        }
        return packages;
    }

    public void release() {
        // Locks the class, the same lock that static synchronized getInstance uses, so release and
        // creation do not interleave.
        synchronized (RecommendHelper.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
