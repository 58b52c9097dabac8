/*
 * Holds three timed ad schedules, buy, origin and bring, each with a times count, a touch count
 * and a list of time points read as start/end pairs. createDefault fills fixed values and gives
 * every schedule the same four points. fromJson starts from those defaults and lets parseJson
 * overwrite only the sections present in the JSON. The three section parsers follow one pattern:
 * the numbers are always replaced, and the area list is replaced only when the incoming array is
 * non-empty.
 */
package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告全屏推送的配置
 */
public class AdFullConfig extends ConfigItem {

    /**
     * buy 的次数
     */
    public int buyTimes;

    /**
     * buy 的点击数
     */
    public int buyTouch;

    /**
     * origin 的次数
     */
    public int originTimes;

    /**
     * origin 的点击数
     */
    public int originTouch;

    /**
     * bring 的次数
     */
    public int bringTimes;

    /**
     * bring 的点击数
     */
    public int bringTouch;

    /**
     * buy 时间段的开始和结束时间
     */
    public ArrayList<Date> buyAreas = new ArrayList<>();

    /**
     * origin 时间段的开始和结束时间
     */
    public ArrayList<Date> originAreas = new ArrayList<>();

    /**
     * bring 时间段的开始和结束时间
     */
    public ArrayList<Date> bringAreas = new ArrayList<>();

    /**
     * The name given to ConfigItem is what getName returns, and ScanModeManager uses it as the
     * configMap key.
     */
    public AdFullConfig() {
        super("ad_full_config");
    }

    /**
     * @param json Ad全屏推送配置信息
     * @return AdFullConfig对象
     */
    public static AdFullConfig fromJson(JSONObject json) {
        // Defaults are built first so that any section missing from the JSON keeps its default
        // values; a null json throws NullPointerException inside parseJson.
        AdFullConfig bean = createDefault();
        bean.parseJson(json);
        return bean;
    }

    /**
     * @return 默认对象
     */
    public static AdFullConfig createDefault() {
        AdFullConfig rate = new AdFullConfig();
        rate.originTimes = 0;
        rate.bringTimes = 0;
        rate.buyTimes = 1;
        rate.buyTouch = 1;
        rate.originTouch = 0;
        rate.bringTouch = 0;
        // Each Date keeps today's date and the current minutes and seconds, and only the hour is
        // set, so the default windows run from about 12 to 15 and from 17 to 23.
        Date date1 = new Date();
        date1.setHours(12);

        Date date2 = new Date();
        date2.setHours(15);

        Date date3 = new Date();
        date3.setHours(17);

        Date date4 = new Date();
        date4.setHours(23);

        // The same four Date objects go into all three lists, so changing one in place changes it
        // for every schedule; the pairs are (date1, date2) and (date3, date4).
        rate.originAreas.add(date1);
        rate.originAreas.add(date2);
        rate.originAreas.add(date3);
        rate.originAreas.add(date4);
        rate.bringAreas.add(date1);
        rate.bringAreas.add(date2);
        rate.bringAreas.add(date3);
        rate.bringAreas.add(date4);
        rate.buyAreas.add(date1);
        rate.buyAreas.add(date2);
        rate.buyAreas.add(date3);
        rate.buyAreas.add(date4);
        return rate;
    }

    /**
     * 随机索引，取值 0 到 2
     */
    public int randomIndex = new Random().nextInt(3);

    /**
     * 解析该json
     *
     * @param json json对象
     */
    private void parseJson(JSONObject json) {
        // A missing or non-object section yields null, and that section's parser then leaves its
        // defaults untouched; the origin section is looked up under the key "orgin".
        JSONObject buy = json.optJSONObject("buy");
        JSONObject bring = json.optJSONObject("bring");
        JSONObject origin = json.optJSONObject("orgin");
        json.optJSONArray("country");
        parseBuy(buy);
        parseBring(bring);
        parseOrigin(origin);
    }

    /**
     * @param jsonObject buy对象
     */
    private void parseBuy(JSONObject jsonObject) {
        // When the section exists, optInt gives 0 for an absent "times" or "touch", so the
        // defaults (1 and 1 for buy) are overwritten with 0.
        if (jsonObject != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
            int times = jsonObject.optInt("times");
            buyTimes = times;
            int touch = jsonObject.optInt("touch");
            buyTouch = touch;

            JSONArray jsonArray = jsonObject.optJSONArray("area");
            if (jsonArray != null) {
                int len = jsonArray.length();
                // Defaults are cleared only when the array has entries: an empty array keeps them,
                // while an array whose entries all fail to parse leaves the list empty.
                if (len > 0) {
                    buyAreas.clear();
                }
                // Each valid entry adds two Dates, keeping the list in start, end order. For
                // example, [{"start":"09:00","end":"11:30"}] gives [09:00, 11:30], with the date
                // part set to 1 January 1970 by SimpleDateFormat.
                for (int i = 0; i < len; i++) {
                    JSONObject area = jsonArray.optJSONObject(i);
                    String startStr;
                    String endStr;
                    if (area != null) {
                        startStr = area.optString("start");
                        endStr = area.optString("end");
                        if (startStr != null && endStr != null) {
                            try {
                                // Both strings are parsed before either is added, so a bad or
                                // empty start or end skips the whole pair and the list never gets
                                // an odd length.
                                Date startDate = dateFormat.parse(startStr);
                                Date endDate = dateFormat.parse(endStr);
                                buyAreas.add(startDate);
                                buyAreas.add(endDate);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * @param jsonObject origin对象
     */
    private void parseOrigin(JSONObject jsonObject) {
        // Same steps as parseBuy, writing the origin fields; the origin defaults are 0, so an
        // absent "times" or "touch" leaves them at 0.
        if (jsonObject != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
            int times = jsonObject.optInt("times");
            originTimes = times;
            int touch = jsonObject.optInt("touch");
            originTouch = touch;

            JSONArray jsonArray = jsonObject.optJSONArray("area");
            String startStr;
            String endStr;
            if (jsonArray != null) {
                int len = jsonArray.length();
                if (len > 0) {
                    originAreas.clear();
                }
                for (int i = 0; i < len; i++) {
                    JSONObject area = jsonArray.optJSONObject(i);
                    if (area != null) {
                        startStr = area.optString("start");
                        endStr = area.optString("end");
                        if (startStr != null && endStr != null) {
                            try {
                                Date startDate = dateFormat.parse(startStr);
                                Date endDate = dateFormat.parse(endStr);
                                originAreas.add(startDate);
                                originAreas.add(endDate);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * @param jsonObject bring对象
     */
    private void parseBring(JSONObject jsonObject) {
        // Same steps as parseBuy, applied to the bring fields and bringAreas.
        if (jsonObject != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
            int times = jsonObject.optInt("times");
            bringTimes = times;
            int touch = jsonObject.optInt("touch");
            bringTouch = touch;

            JSONArray jsonArray = jsonObject.optJSONArray("area");
            String startStr;
            String endStr;
            if (jsonArray != null) {
                int len = jsonArray.length();
                if (len > 0) {
                    bringAreas.clear();
                }
                for (int i = 0; i < len; i++) {
                    JSONObject area = jsonArray.optJSONObject(i);
                    if (area != null) {
                        startStr = area.optString("start");
                        endStr = area.optString("end");
                        if (startStr != null && endStr != null) {
                            try {
                                Date startDate = dateFormat.parse(startStr);
                                Date endDate = dateFormat.parse(endStr);
                                bringAreas.add(startDate);
                                bringAreas.add(endDate);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

}
