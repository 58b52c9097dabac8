/*
 * Collects storage root paths: the primary external storage directory first, then the root of
 * every volume that holds an app external files directory. The LinkedHashSet drops repeats and
 * keeps this order.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The device's storage roots: the primary external storage and any other mounted volume.
 */
public class StorageUtil {

    public static boolean isStorageAvailable() {
        // Only the read-write mounted state counts; MEDIA_MOUNTED_READ_ONLY is a different value.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String[] getStoragePaths(Context context) {
        Set<String> paths = getFilePaths(context);
        return paths.toArray(new String[paths.size()]);
    }

    public static Set<String> getFilePaths(Context context) {
        Set<String> paths = new LinkedHashSet<>();
        paths.add(Environment.getExternalStorageDirectory().getPath());
        // An entry can be null when its volume is unavailable, which is why it is checked.
        for (File dir : ContextCompat.getExternalFilesDirs(context, null)) {
            // .../Android/data/<package>/files: the volume root is four levels up
            if (dir != null && dir.getPath().contains("/Android/data/")) {
                // Example: "/storage/ABCD-1234/Android/data/pkg/files" gives "/storage/ABCD-1234".
                // A root equal to one already added is dropped as a duplicate.
                paths.add(dir.getPath().substring(0, dir.getPath().indexOf("/Android/data/")));
            }
        }
        return paths;
    }
}
