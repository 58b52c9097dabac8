/*
 * Stores front camera photos as JPEG files whose names carry the save time and the package, and
 * keeps an in-memory list of them sorted with ValueComparator. takePhoto saves a picture, then
 * refresh rereads the folder on a worker thread, swaps the list in under the object's lock and
 * posts IntruderCountEvent. delete removes a file and refreshes the same way. A preference holds
 * the time of the last markSeen, and getNewRecords returns the records stamped after it.
 */
package unnamed;

import android.content.Context;

import com.hi.security.application.SecurityApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The intruder photos, kept as files "<time>_<package>.jpg" in the app's intruder folder. Records
 * newer than the last visit of the intruder page count as new.
 */
public class IntruderManager {
    private static IntruderManager instance;

    private final Context context;
    private final File folder;
    private List<IntruderRecord> records = new ArrayList<IntruderRecord>();

    private IntruderManager(Context context) {
        this.context = context.getApplicationContext();
        folder = new File(this.context.getFilesDir(), "intruder");
        records = readRecords();
    }

    public static synchronized IntruderManager getInstance(Context context) {
        // A new instance, reread from disk, replaces the old one when the call passes a different
        // application context.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new IntruderManager(context);
        }
        return instance;
    }

    /**
     * All photos, oldest first.
     */
    public synchronized List<IntruderRecord> getAllRecords() {
        return new ArrayList<IntruderRecord>(records);
    }

    public synchronized List<IntruderRecord> getNewRecords() {
        // The default of 0 makes every record new until markSeen has run once. The comparison is
        // strict, so a record stamped exactly at the seen time is not new.
        long seen = AppComponents.getInstance().getPreferences().getLong("key_intruder_seen_time", 0L);
        List<IntruderRecord> result = new ArrayList<IntruderRecord>();
        for (IntruderRecord record : records) {
            if (record.getTimestamp() > seen) {
                result.add(record);
            }
        }
        return result;
    }

    /**
     * Every photo taken so far counts as seen.
     */
    public void markSeen() {
        AppComponents.getInstance().getPreferences().putLong("key_intruder_seen_time", System.currentTimeMillis());
    }

    /**
     * Reads the folder again on a worker thread and posts IntruderCountEvent.
     */
    public void refresh() {
        SecurityApplication.execute(new Runnable() {
            @Override
            public void run() {
                // The folder is read before the lock is taken, so readers are not held up by file
                // I/O. The lock only covers swapping in the new list.
                List<IntruderRecord> list = readRecords();
                synchronized (IntruderManager.this) {
                    records = list;
                }
                SecurityApplication.postEvent(new IntruderCountEvent());
            }
        });
    }

    /**
     * Removes a photo's file; the records follow with the next refresh.
     */
    public void delete(String path) {
        new File(path).delete();
        // The refresh is asynchronous, so getAllRecords may still return the deleted record until
        // the worker has finished.
        refresh();
    }

    /**
     * Takes a front camera photo of whoever is opening the package and stores it.
     */
    public void takePhoto(final String packageName) {
        CameraController.getInstance(context).takePicture(new CameraController.PictureListener() {
            @Override
            public void onPicture(byte[] jpeg) {
                savePhoto(jpeg, packageName);
                refresh();
            }
        });
    }

    private void savePhoto(byte[] jpeg, String packageName) {
        folder.mkdirs();
        // The name uses the time of saving, e.g. 1700000000000_com.example.app.jpg, which
        // readRecords parses back into timestamp and package.
        File file = new File(folder, System.currentTimeMillis() + "_" + packageName + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // A null picture is written as an empty file.
            out.write(jpeg == null ? new byte[0] : jpeg);
        } catch (IOException e) {
            // A write failure is only logged; takePhoto still refreshes afterwards.
            Logger2.error("IntruderManager", e.toString());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // nothing left to do
                }
            }
        }
    }

    private List<IntruderRecord> readRecords() {
        List<IntruderRecord> list = new ArrayList<IntruderRecord>();
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                // The first underscore splits time from package. For "1700_com.my_app.jpg" the
                // time is 1700 and the package is "com.my_app", with ".jpg" cut off. Names without
                // ".jpg", with nothing before the underscore, or with a prefix that is not a long
                // are skipped.
                int sep = name.indexOf('_');
                if (!name.endsWith(".jpg") || sep <= 0) {
                    continue;
                }
                try {
                    long time = Long.parseLong(name.substring(0, sep));
                    list.add(new IntruderRecord(file.getAbsolutePath(), time, name.substring(sep + 1, name.length() - 4)));
                } catch (NumberFormatException e) {
                    // not one of ours
                }
            }
        }
        Collections.sort(list, new ValueComparator());
        return list;
    }
}
