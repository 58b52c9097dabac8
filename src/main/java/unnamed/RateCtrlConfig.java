/*
 * Rating controls parsed from one JSON object: on/off flags, day counts, comma-separated country
 * and bringKey lists, and two maps with normalized keys. Instances come only from createDefault or
 * fromJson, since the constructor is private. fromJson starts from an empty default and fills
 * every field that parseJson reads.
 */
package unnamed;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 评分控制
 */
public class RateCtrlConfig extends ConfigItem {

    public boolean buyEnabled;
    public boolean originalEnabled;
    public boolean extraEnabled;
    public boolean otherEnabled;
    public boolean countryBlackEnabled;

    /**
     * buyKey 的映射，key 转为小写
     */
    public Map<String, Integer> buyKeyCounts = new HashMap<String, Integer>();

    public int originalDay;
    public int otherDay;
    public int bringDay;

    /**
     * 国家对应的天数，key 转为大写
     */
    public Map<String, Integer> countryDayCounts = new HashMap<String, Integer>();

    /**
     * 国家列表
     */
    public String[] countryArray;
    /**
     * bringKey 列表
     */
    public String[] bringKeys;

    private RateCtrlConfig() {
        super("rate_ctrl_config");
    }

    /**
     * @param jsonObj json对象
     * @return RateCtrlConfig对象
     */
    public static RateCtrlConfig fromJson(JSONObject jsonObj) {
        RateCtrlConfig bean = createDefault();
        bean.parseJson(jsonObj);
        return bean;
    }

    /**
     * @return 默认对象
     */
    public static RateCtrlConfig createDefault() {
        return new RateCtrlConfig();
    }

    /**
     * 解析该json对象
     *
     * @param jsonObj json对象
     */
    private void parseJson(JSONObject jsonObj) {
        // optBoolean and optInt give false and 0 for absent keys, so any absent key switches off
        // or zeroes its field.
        buyEnabled = jsonObj.optBoolean("buy");
        originalEnabled = jsonObj.optBoolean("original");
        countryBlackEnabled = jsonObj.optBoolean("countryBlack");
        otherEnabled = jsonObj.optBoolean("other");
        originalDay = jsonObj.optInt("originalDay");
        otherDay = jsonObj.optInt("otherDay");
        bringDay = jsonObj.optInt("bringDay");
        // optString gives an empty string for a missing key, and splitting that yields a
        // one-element array holding an empty string; "US,GB" gives ["US", "GB"], with no trimming.
        countryArray = (jsonObj.optString("countryArray")).split(",");
        bringKeys = (jsonObj.optString("bringKey")).split(",");
        JSONObject jsonBuyKey = jsonObj.optJSONObject("buyKey");
        if (jsonBuyKey != null) {
            Iterator it = jsonBuyKey.keys();
            String key;
            int value = 0;
            while (it.hasNext()) {
                key = (String) it.next();
                value = jsonBuyKey.optInt(key);
                // Keys are lowercased with the default locale, while the countryDay keys below use
                // Locale.ROOT. Two keys that differ only in case collapse into one, and the one
                // iterated last wins. For example, {"Gold":3} maps "gold" to 3.
                key = key.toLowerCase();
                buyKeyCounts.put(key, value);
            }

        }

        JSONObject jsonCountryDay = jsonObj.optJSONObject("countryDay");
        if (jsonCountryDay != null) {
            Iterator it = jsonCountryDay.keys();
            String key;
            int value = 0;
            while (it.hasNext()) {
                key = (String) it.next();
                value = jsonCountryDay.optInt(key);
                key = key.toUpperCase(Locale.ROOT);
                countryDayCounts.put(key, value);
            }

        }

        Logger2.i("RateRemoteConfigBean", "mOriginal= " + originalEnabled + ", mOriginalOpenDay=" + originalDay);

    }

}
