/*
 * Keeps ignored viruses in a private SharedPreferences file. Each key is a package name and each
 * value a JSON string holding the app name, virus id, virus name, type and APK paths. addIgnored
 * writes an entry, isIgnored tests for the key, getWhitelist lists the keys, and getVirusBean
 * parses an entry back. getVirusPaths returns the same package-name keys, so its results are the
 * arguments getVirusBean expects.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.hi.security.scan.result.bean.VirusBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The virus ignore list: viruses the user chose to keep, stored by package name with what was
 * known of them. Ignored packages get no virus card and no alert.
 */
public class WhitelistUtils {

    private static final String NAME = "virus_whitelist";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * The ignored package names.
     */
    public static String[] getWhitelist(Context context) {
        // The keys come from a map, so their order is unspecified; an empty file gives an empty
        // array.
        return prefs(context).getAll().keySet().toArray(new String[0]);
    }

    public static boolean isIgnored(Context context, String packageName) {
        // A null package name counts as not ignored instead of being looked up.
        return packageName != null && prefs(context).contains(packageName);
    }

    public static void addIgnored(Context context, VirusBean bean) {
        // put with a null value removes the key, so null fields are simply missing and
        // getVirusBean reads them back as null.
        JSONObject json = new JSONObject();
        try {
            json.put("appName", bean.appName);
            json.put("virusId", bean.virusId);
            json.put("virusName", bean.virusName);
            json.put("virusType", bean.virusType);
            JSONArray paths = new JSONArray();
            // A null apkPaths is stored as an empty array and comes back as a zero-length array,
            // not null.
            if (bean.apkPaths != null) {
                for (String path : bean.apkPaths) {
                    paths.put(path);
                }
            }
            json.put("apkPaths", paths);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Writing the same package again replaces its entry. apply writes to disk later, but
        // isIgnored sees the entry at once.
        prefs(context).edit().putString(bean.packageName, json.toString()).apply();
    }

    /**
     * The keys of the stored viruses (their package names), for getVirusBean.
     */
    public static String[] getVirusPaths(Context context) {
        return getWhitelist(context);
    }

    /**
     * The stored virus, or null.
     */
    public static VirusBean getVirusBean(Context context, String path) {
        Map<String, ?> all = prefs(context).getAll();
        Object value = all.get(path);
        // A missing key, or a value that is not a String, gives null.
        if (!(value instanceof String)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject((String) value);
            VirusBean bean = new VirusBean();
            bean.packageName = path;
            bean.appName = json.optString("appName", null);
            bean.virusId = json.optString("virusId", null);
            bean.virusName = json.optString("virusName", null);
            bean.virusType = json.optString("virusType", null);
            JSONArray paths = json.optJSONArray("apkPaths");
            // A missing array gives a zero-length result.
            bean.apkPaths = new String[paths == null ? 0 : paths.length()];
            for (int i = 0; i < bean.apkPaths.length; i++) {
                bean.apkPaths[i] = paths.getString(i);
            }
            return bean;
        } catch (JSONException e) {
            return null;
        }
    }
}
