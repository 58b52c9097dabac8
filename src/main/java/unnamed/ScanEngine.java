package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

/**
 * The scan client's local cache of cloud results: the MD5 last reported for each package and
 * APK path, so a file is not hashed again.
 */
public class ScanEngine {

    private final HashMap<String, String> md5s = new HashMap<>();

    public ScanEngine(Context context) {
    }

    public void init(Context context) {
    }

    /**
     * Null when nothing is cached for this package and path.
     */
    public synchronized String getCachedMd5(String packageName, String apkPath) {
        return md5s.get(packageName + apkPath);
    }

    /**
     * ScanResult.getAppName holds the APK path.
     */
    public synchronized void saveResults(List<ScanResult> results) {
        for (ScanResult result : results) {
            md5s.put(result.getPackageName() + result.getAppName(), result.getMd5());
        }
    }

    public synchronized int getCount() {
        return md5s.size();
    }
}
