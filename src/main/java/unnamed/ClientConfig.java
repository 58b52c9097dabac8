/*
 * Static accessors over the private SharedPreferences file "scan_client_config". getAid creates a
 * random UUID on its first call and stores it, so later calls return the same id. The put methods
 * each write one key through apply.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Settings of the plaintext scan client: its install id (aid), region, key and timeouts.
 */
public class ClientConfig {

    private static final String NAME = "scan_client_config";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * A random id made once per install.
     */
    public static synchronized String getAid(Context context) {
        String aid = prefs(context).getString("client_aid", null);
        // synchronized keeps two first calls in this process from each creating and saving a
        // different id.
        if (aid == null) {
            aid = UUID.randomUUID().toString();
            // apply updates memory at once and disk later, so an immediate second read already
            // sees the id.
            prefs(context).edit().putString("client_aid", aid).apply();
        }
        return aid;
    }

    public static void saveRegion(Context context, Region region) {
        // A null region stores a null string, which SharedPreferences treats as removing the key;
        // otherwise the enum constant's name is saved.
        putString(context, "client_region", region == null ? null : region.name());
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }
}
