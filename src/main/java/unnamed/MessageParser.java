/*
 * Turns one JSON string into a typed Message. parseMessage reads d_type, parseByType picks the
 * builder for types 1 to 5, and each builder fills its content object from required keys before
 * applyCommonFields adds the shared targeting fields. Required keys are read with getInt,
 * getString or getLong, so a missing or malformed one throws, and parseMessage then logs the stack
 * trace and returns null. Range and list fields are more lenient: their helpers catch errors and
 * fall back to null or an empty list.
 */
package unnamed;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageParser {
    /**
     * Returns null on any failure, including invalid JSON, a missing d_type or a missing required
     * field. An unknown d_type also yields null, but without an exception.
     */
    public static Message parseMessage(String json) {
        Message message = null;

        try {
            JSONObject jObject = new JSONObject(json);
            int dType = jObject.getInt("d_type");
            message = parseByType(dType, jObject);
        } catch (Exception e) {
            try {
                // The stack trace is printed into an in-memory stream so it can be logged as one
                // string. The inner try keeps a logging failure from escaping.
                ByteArrayOutputStream byteOS = new ByteArrayOutputStream();
                e.printStackTrace(new PrintStream(byteOS));
                Logger2.error("Msg", "Json解析出错" + byteOS.toString());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return null;
        }

        return message;
    }

    private static Message parseByType(int type, JSONObject jObject) throws JSONException {
        Message message = null;
        // A type outside 1 to 5 matches no case and leaves message null.
        switch (type) {
            case 1:
                message = parseNoticeMessage(jObject);
                break;
            case 2:
                message = parseButtonMessage(jObject);
                break;
            case 3:
                message = parseTimedMessage(jObject);
                break;
            case 4:
                message = parseReplaceMessage(jObject);
                break;
            case 5:
                message = parseActivityMessage(jObject);
                break;
        }

        return message;
    }

    private static NoticeMessage parseNoticeMessage(JSONObject jObject) throws JSONException {
        long messageId = jObject.getLong("message_id");
        NoticeContent noticeContent = new NoticeContent(messageId);
        noticeContent.setTitle(jObject.getString("title"));
        noticeContent.setContent(jObject.getString("content"));
        noticeContent.setIcon(jObject.getString("icon"));
        noticeContent.setBanner(jObject.getString("banner"));
        noticeContent.setActionType(jObject.getInt("action_type"));
        noticeContent.setActionParam(jObject.getString("action_param"));
        noticeContent.setWarmType(jObject.getString("warm_type"));
        noticeContent.setCleanAllow(jObject.getInt("clean_allow"));
        // An empty notice_icon becomes 0. A non-numeric one makes Integer.valueOf throw, which
        // discards the whole message.
        String noticeIcon = jObject.getString("notice_icon");
        noticeIcon = TextUtils.isEmpty(noticeIcon) ? "0" : noticeIcon;
        noticeContent.setNoticeIcon(Integer.valueOf(noticeIcon));
        // The display type is 1 when action_param is empty and 2 otherwise.
        noticeContent.setDisplayType(TextUtils.isEmpty(noticeContent.getActionParam()) ? 1 : 2);
        NoticeMessage noticeMessage = new NoticeMessage(noticeContent);
        applyCommonFields(noticeMessage, jObject);
        return noticeMessage;
    }

    private static ButtonMessage parseButtonMessage(JSONObject jObject) throws JSONException {
        long messageId = jObject.getLong("message_id");
        ButtonContent buttonContent = new ButtonContent(messageId);
        ButtonMessage buttonMessage = new ButtonMessage(buttonContent);
        buttonContent.setTitle(jObject.getString("title"));
        buttonContent.setContent(jObject.getString("content"));
        buttonContent.setBanner(jObject.getString("banner"));
        buttonContent.setIcon(jObject.getString("icon"));
        buttonContent.setActionType(jObject.getInt("action_type"));
        buttonContent.setActionParam(jObject.getString("action_param"));
        buttonContent.setWarmType(jObject.getString("warm_type"));
        buttonContent.setButton1Name(jObject.getString("button1_name"));

        // The button type combines two flags. An empty action_param gives 1 when cancel_button is
        // 0 and 2 when it is non-zero. A non-empty action_param gives 3 or 4 in the same way.
        // optInt returns 0 for a missing cancel_button, so a missing key counts as 0.
        if (TextUtils.isEmpty(buttonContent.getActionParam())) {
            if (jObject.optInt("cancel_button") == 0) {
                buttonContent.setButtonType(1);
            } else {
                buttonContent.setButtonType(2);
            }
        } else if (jObject.optInt("cancel_button") == 0) {
            buttonContent.setButtonType(3);
        } else {
            buttonContent.setButtonType(4);
        }

        // The scene fields are read after the common fields, so a missing scene_type or
        // scene_param still discards the message.
        applyCommonFields(buttonMessage, jObject);
        buttonMessage.setSceneType(jObject.getString("scene_type"));
        buttonMessage.setSceneParam(jObject.getString("scene_param"));
        return buttonMessage;
    }

    private static TimedMessage parseTimedMessage(JSONObject jObject) throws JSONException {
        long messageId = jObject.getLong("message_id");
        TimedContent timedContent = new TimedContent(messageId);
        timedContent.setPosition(jObject.getString("position"));
        timedContent.setExecutionTime(jObject.getLong("execution_time"));
        TimedMessage timedMessage = new TimedMessage(timedContent);
        applyCommonFields(timedMessage, jObject);
        return timedMessage;
    }

    private static ReplaceMessage parseReplaceMessage(JSONObject jObject) throws JSONException {
        long messageId = jObject.getLong("message_id");
        ReplaceContent replaceContent = new ReplaceContent(messageId);
        replaceContent.setReplacePos(jObject.getInt("replace_pos"));
        replaceContent.setMaterial(jObject.getString("material"));
        replaceContent.setExecutionTime(jObject.getLong("execution_time"));
        ReplaceMessage replaceMessage = new ReplaceMessage(replaceContent);
        applyCommonFields(replaceMessage, jObject);
        return replaceMessage;
    }

    private static ActivityMessage parseActivityMessage(JSONObject jObject) throws JSONException {
        long messageId = jObject.getLong("message_id");
        ActivityContent activityContent = new ActivityContent(messageId);
        activityContent.setIcon(jObject.getString("icon"));
        activityContent.setActivityName(jObject.getString("activity_name"));
        activityContent.setActivityLink(jObject.getString("activity_link"));
        activityContent.setExecutionTime(jObject.getLong("execution_time"));
        ActivityMessage activityMessage = new ActivityMessage(activityContent);
        applyCommonFields(activityMessage, jObject);
        return activityMessage;
    }

    /**
     * Tri-state flags, country and env_pop are read strictly and abort the whole parse if missing.
     * Ranges become null and lists become empty when their key is missing or cannot be parsed.
     */
    private static void applyCommonFields(Message message, JSONObject jObject) throws JSONException {
        message.setRoot(readTriState(jObject, "is_root"));
        message.setBuy(readTriState(jObject, "is_buy"));
        message.setAppLock(readTriState(jObject, "is_applock"));
        message.setWindow(readTriState(jObject, "is_window"));
        message.setNotificationToggle(readTriState(jObject, "is_notification_toggle"));
        message.setMemoryRange(readLongRange(jObject, "memorys"));
        message.setSpaceRange(readLongRange(jObject, "spaces"));
        message.setElectricityRange(readIntRange(jObject, "electricitys"));
        message.setGameRange(readIntRange(jObject, "games"));
        message.setPreloadedRange(readIntRange(jObject, "preloadeds"));
        message.setNonPreloadedRange(readIntRange(jObject, "npreloadeds"));
        message.setImageRange(readIntRange(jObject, "imgs"));
        message.setLikeImageRange(readIntRange(jObject, "likeimgs"));
        message.setVersions(readStringList(jObject, "version"));
        message.setBlackList(readStringList(jObject, "black_list"));
        message.setWhiteList(readStringList(jObject, "white_list"));
        message.setAbTests(readStringList(jObject, "abtest"));
        // Country codes are upper-cased with Locale.ROOT before splitting, so "us,de" becomes [US,
        // DE] whatever the device locale.
        message.setCountries(splitCsv(jObject.getString("country").toUpperCase(Locale.ROOT)));
        message.setChannels(readStringList(jObject, "channel"));
        message.setEnvPop(jObject.getString("env_pop"));
    }

    private static TriState readTriState(JSONObject jObject, String key) throws JSONException {
        return toTriState(jObject.getInt(key));
    }

    /**
     * 0 maps to FALSE and 1 to TRUE. 2 and every other value map to EMPTY.
     */
    private static TriState toTriState(int val) {
        switch (val) {
            case 0:
                return TriState.FALSE;
            case 1:
                return TriState.TRUE;
            case 2:
                return TriState.EMPTY;
            default:
                return TriState.EMPTY;
        }
    }

    /**
     * Every failure, including a missing key or a non-numeric bound, is caught here, logged with
     * the key and turned into a null range.
     */
    private static LongRange readLongRange(JSONObject jObject, String key) throws JSONException {
        LongRange longRange = null;
        try {
            String data = jObject.getString(key);
            longRange = parseLongRange(data);
            if (longRange != null) {
                Logger2.info("Msg", longRange.toString());
            }
        } catch (Exception e) {
            Logger2.warn("Msg", "Long转型失败 : " + key);
            e.printStackTrace();
            longRange = null;
        }
        return longRange;
    }

    /**
     * Accepts "min,max", ",max" or "min,". A leading comma gives a minimum of 0, and a trailing
     * comma gives a maximum of Long.MAX_VALUE. Anything else, such as a single number without a
     * comma or three values, returns null.
     */
    private static LongRange parseLongRange(String data) {
        LongRange longRange = null;
        if (!TextUtils.isEmpty(data)) {
            // String.split drops trailing empty strings, so "100," gives one element, while ",100"
            // gives two with the first one empty.
            String[] s = data.split(",");
            //==================================范围表示只有一个数值时==================================
            if (s.length == 1) {
                //只有最大值情况
                if (data.indexOf(",") == 0) {
                    longRange = new LongRange(0, Long.valueOf(s[0]));
                    //只有最小值情况
                } else if (data.indexOf(",") == data.length() - 1) {
                    // Example: in "100," the comma is at index 3, which is the last index, so the
                    // range is 100 to Long.MAX_VALUE.
                    longRange = new LongRange(Long.valueOf(s[0]), Long.MAX_VALUE);
                } else {
                    // A lone value such as "100" has no comma, so indexOf returns -1 and no range
                    // is produced.
                    return longRange;
                }
                //==================================范围表示只有两个数值时==================================
            } else if (s.length == 2) {
                //头部为逗号时没有最小值
                if (data.indexOf(",") == 0) {
                    // Example: ",500" splits to ["", "500"] and gives 0 to 500. "10,500" takes the
                    // next branch and gives 10 to 500.
                    longRange = new LongRange(0, Long.valueOf(s[1]));
                } else {
                    longRange = new LongRange(Long.valueOf(s[0]), Long.valueOf(s[1]));
                }
            }
        }
        return longRange;
    }

    /**
     * Handles errors the same way as readLongRange, with int bounds.
     */
    private static IntRange readIntRange(JSONObject jObject, String key) throws JSONException {
        IntRange intRange = null;
        try {
            String data = jObject.getString(key);
            intRange = parseIntRange(data);
            if (intRange != null) {
                Logger2.info("Msg", intRange.toString());
            }
        } catch (Exception e) {
            Logger2.warn("Msg", "Int转型失败 : " + key);
            e.printStackTrace();
            intRange = null;
        }
        return intRange;
    }

    /**
     * Follows the same rules as parseLongRange, with Integer.MAX_VALUE as the open maximum.
     */
    private static IntRange parseIntRange(String data) {
        IntRange intRange = null;
        if (!TextUtils.isEmpty(data)) {
            String[] s = data.split(",");
            // Input made only of commas splits to an empty array, so s[0] throws here and
            // readIntRange returns null.
            Logger2.warn("Msg", s[0]);
            //==================================范围表示只有一个数值时==================================
            if (s.length == 1) {
                //只有最大值情况
                if (data.indexOf(",") == 0) {
                    intRange = new IntRange(0, Integer.valueOf(s[0]));
                    //只有最小值情况
                } else if (data.indexOf(",") == data.length() - 1) {
                    // Example: "3," gives 3 to Integer.MAX_VALUE, and "3,8" gives 3 to 8.
                    intRange = new IntRange(Integer.valueOf(s[0]), Integer.MAX_VALUE);
                } else {
                    return intRange;
                }
                //==================================范围表示只有两个数值时==================================
            } else if (s.length == 2) {
                //头部为逗号时没有最小值
                if (data.indexOf(",") == 0) {
                    intRange = new IntRange(0, Integer.valueOf(s[1]));
                } else {
                    intRange = new IntRange(Integer.valueOf(s[0]), Integer.valueOf(s[1]));
                }
            }
        }
        return intRange;
    }

    /**
     * A missing key yields an empty list instead of failing the message.
     */
    private static List<String> readStringList(JSONObject jObject, String key) throws JSONException {
        List<String> stringList = null;
        try {
            String data = jObject.getString(key);
            stringList = splitCsv(data);
        } catch (Exception e) {
            e.printStackTrace();
            stringList = new ArrayList<>();
        }
        return stringList;
    }

    /**
     * Empty input gives a new empty ArrayList. Otherwise Arrays.asList wraps the split array in a
     * fixed-size list, so callers cannot add or remove items. Empty middle items are kept: "a,,b"
     * gives [a, , b].
     */
    private static List<String> splitCsv(String raw) {
        List<String> stringList = null;
        if (TextUtils.isEmpty(raw)) {
            stringList = new ArrayList<>();
        } else {
            stringList = Arrays.asList(raw.split(","));
        }
        return stringList;
    }
}
