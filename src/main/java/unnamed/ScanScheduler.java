package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The app's remote config: fetched every 4 h from the config server, cached in the preferences,
 * falling back to res/raw/remote_config_default.
 */
public class ScanScheduler extends ScanModeManager {

    private static ScanScheduler instance;

    private ScanScheduler(Context context) {
        // The alarm action is the one ScanModeManager's receiver listens for
        super(context, "key_remote_config", "key_remote_config_last_update", "action_remote_setting_manager_v2");
    }

    public static synchronized ScanScheduler getInstance(Context context) {
        // One per Application object (the host starts a new one for each run)
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ScanScheduler(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Loads the cached config (or the default one) without a fetch.
     */
    public void update() {
        release();
    }

    @Override
    protected ArrayList<ConfigItem> parseConfigs(String configText, boolean isDefaultJson) {
        ArrayList<ConfigItem> items = new ArrayList<>();
        try {
            JSONObject root = new JSONObject(configText);
            JSONObject adFull = root.optJSONObject("ad_full_config");
            if (adFull != null) {
                items.add(AdFullConfig.fromJson(adFull));
            }
            JSONObject rate = root.optJSONObject("rate_ctrl_config");
            if (rate != null) {
                items.add(RateCtrlConfig.fromJson(rate));
            }
        } catch (JSONException e) {
            Logger2.d("ScanScheduler", "bad config: " + e.getMessage());
        }
        return items;
    }

    @Override
    protected String getRemoteUrl() {
        return ScanServers.config + "/api/v1/config";
    }
}
