/*
 * Persists a map from package name to TrafficRecord as Gson JSON in one file under the app cache
 * directory, so a traffic count can outlive the process. readCache reads the whole file, turns the
 * bytes into a string with the platform charset and hands it to parseCache. saveCache writes the
 * map's JSON over the old file, and deleteCache removes it. I/O and parse failures are logged and
 * reported as null or false.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.hi.security.application.SecurityApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * Writes, reads and deletes TrafficCache.txt in the app cache directory.
 */
public class TrafficCacheStore {

    private File cacheDir;

    public TrafficCacheStore() {
        // Fixed at construction, so the application context must exist before a store is made.
        cacheDir = SecurityApplication.getAppContext().getCacheDir();
    }

    public Map<String, TrafficRecord> parseCache(String dataStr)
    {
        Gson gson = new GsonBuilder().create();
        // The anonymous TypeToken subclass keeps the generic type, so Gson builds TrafficRecord
        // values rather than plain maps.
        Type type = new TypeToken<Map<String, TrafficRecord>>() {
        }.getType();
        Map<String, TrafficRecord> map = null;
        try {
            map = (Map<String, TrafficRecord>) gson.fromJson(dataStr, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when the text is not valid JSON for this type; the stack trace is printed.
        return map;
    }

    public Map<String, TrafficRecord> readCache()
    {
        Map<String, TrafficRecord> list = null;
        File file = new File(cacheDir, "TrafficCache.txt");
        // A missing file also yields null, so callers cannot tell it apart from a parse failure.
        if (!file.exists()) {
            // 无缓存
            return null;
        }
        FileInputStream fileInputStream = null;
        byte[] cacheBytes = null;
        try {
            fileInputStream = new FileInputStream(file);
            // Sizes the buffer from available() and fills it with a single read.
            cacheBytes = new byte[fileInputStream.available()];
            fileInputStream.read(cacheBytes);
            fileInputStream.close();
        } catch (FileNotFoundException e) {
            Logger2.error("SerializeManager", "traffic cache file not found when getting cache !");
            e.printStackTrace();
        } catch (IOException e) {
            Logger2.error("SerializeManager", "read traffic cache file error");
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // cacheBytes stays null when the file cannot be opened, and the method then returns null.
        if (cacheBytes != null) {
            String cacheStr = new String(cacheBytes);
            Logger2.info("SerializeManager", "read traffic cache success!");
            Logger2.info("SerializeManager", "traffic cache : "+cacheStr);
            list = parseCache(cacheStr);
        }
        return list;
    }

    /**
     * Writes the records as JSON, replacing the previous cache.
     */
    public boolean saveCache(Map<String, TrafficRecord> map) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(cacheDir, "TrafficCache.txt"));
            // FileOutputStream without append truncates the file, so the old cache is replaced;
            // reading and writing both use the platform default charset.
            out.write(new GsonBuilder().create().toJson(map).getBytes());
            return true;
        } catch (IOException e) {
            Logger2.error("SerializeManager", "write traffic cache file error");
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // ========================= 删除缓存 ========================

    public boolean deleteCache()
    {
        // A missing file counts as deleted and returns true.
        boolean result = true;
        File file = new File(cacheDir, "TrafficCache.txt");
        if(file.exists())
        {
            result = file.delete();
            Logger2.info("SerializeManager", "clear traffic file " + result);
        }
        return result;
    }

}
