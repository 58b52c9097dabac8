/*
 * Upgrade rating controls parsed from JSON: flags, comma-separated country and bringKey lists, a
 * minimum version and a lowercase-keyed buyKey map. Construction goes only through createDefault
 * or fromJson, which fills the fields starting from an empty default.
 */
package unnamed;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 升级评分控制
 */
public class RateUpgradeCtrlConfig extends ConfigItem {

    public boolean buyEnabled;
    public boolean originalEnabled;
    public boolean extraEnabled;
    public boolean otherEnabled;
    public boolean countryBlackEnabled;

    /**
     * buyKey 的映射，key 转为小写
     */
    public Map<String, Integer> buyKeyCounts = new HashMap<String, Integer>();

    public int minVersion;

    /**
     * 国家列表
     */
    public String[] countryArray;
    /**
     * bringKey 列表
     */
    public String[] bringKeys;

    private RateUpgradeCtrlConfig() {
        super("rate_upgrade_ctrl_config");
    }

    /**
     * @param jsonObj json对象
     * @return RateUpgradeCtrlConfig对象
     */
    public static RateUpgradeCtrlConfig fromJson(JSONObject jsonObj) {
        RateUpgradeCtrlConfig bean = createDefault();
        bean.parseJson(jsonObj);
        return bean;
    }

    /**
     * @return 默认对象
     */
    public static RateUpgradeCtrlConfig createDefault() {
        return new RateUpgradeCtrlConfig();
    }

    /**
     * 解析该json对象
     *
     * @param jsonObj json对象
     */
    private void parseJson(JSONObject jsonObj) {
        // Logs the whole incoming JSON under the tag "PGW" before parsing.
        Log.d("PGW", "" + jsonObj);
        buyEnabled = jsonObj.optBoolean("buy");
        originalEnabled = jsonObj.optBoolean("original");
        countryBlackEnabled = jsonObj.optBoolean("countryBlack");
        otherEnabled = jsonObj.optBoolean("other");
        // An absent key gives an empty string, so the array then holds one empty entry rather than
        // being empty.
        countryArray = (jsonObj.optString("countryArray")).split(",");
        bringKeys = (jsonObj.optString("bringKey")).split(",");
        // optInt gives 0 when "minVersion" is missing.
        minVersion = jsonObj.optInt("minVersion");

        JSONObject jsonBuyKey = jsonObj.optJSONObject("buyKey");
        if (jsonBuyKey != null) {
            Iterator it = jsonBuyKey.keys();
            String key;
            int value = 0;
            while (it.hasNext()) {
                key = (String) it.next();
                value = jsonBuyKey.optInt(key);
                // Keys are lowercased with the default locale; keys that are equal after
                // lowercasing keep whichever value is iterated last.
                key = key.toLowerCase();
                buyKeyCounts.put(key, value);
            }

        }
    }
}
