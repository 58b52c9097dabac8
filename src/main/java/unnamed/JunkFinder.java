/*
 * Lists the folders under a root's Android/data and Android/obb that are named after no installed
 * package. The installed set is read on the first findResidues call and reused until finishScan
 * clears it, so a scan over several roots reads the packages once.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Finds residual folders: app folders on storage (Android/data, Android/obb) whose app is no
 * longer installed.
 */
public class JunkFinder {

    private static final String[] APP_DIRS = {"Android/data", "Android/obb"};

    private static JunkFinder instance;
    private Context context;
    // Installed packages, read once per scan
    private HashSet<String> installed;

    private JunkFinder(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized JunkFinder getInstance(Context context) {
        if (instance == null) {
            instance = new JunkFinder(context);
        }
        return instance;
    }

    /**
     * Residues under one storage root, leaving out the packages or paths in excluded.
     */
    public ArrayList<JunkItem> findResidues(String root, HashSet<String> excluded) {
        // A later scan sees installs and removals only if finishScan ran after the previous one.
        if (installed == null) {
            installed = new HashSet<>();
            for (PackageInfo info : CloudScanHelper.getInstalledPackagesWithRetry(context)) {
                installed.add(info.packageName);
            }
        }
        ArrayList<JunkItem> residues = new ArrayList<>();
        for (String appDir : APP_DIRS) {
            File[] folders = new File(root, appDir).listFiles();
            // A missing or unreadable folder gives null and is skipped.
            if (folders == null) {
                continue;
            }
            for (File folder : folders) {
                String name = folder.getName();
                // excluded must not be null and is matched against both the folder name and its
                // full path. For example, /sdcard/Android/data/com.gone becomes a JunkItem titled
                // com.gone when that package is neither installed nor excluded.
                if (folder.isDirectory() && !installed.contains(name) && !excluded.contains(name)
                        && !excluded.contains(folder.getPath())) {
                    residues.add(new JunkItem(name, folder.getPath()));
                }
            }
        }
        return residues;
    }

    public void finishScan() {
        installed = null;
    }
}
