/*
 * Turns Wi-Fi feature events into statistics records, each tagged with a fixed operateId and
 * carrying one payload field. The two scan helpers take a start time in milliseconds and send the
 * elapsed time as text. logProtocols turns a bit mask into a '#'-joined list of codes. The others
 * encode a secure flag as "1" or "2", or pass a card name through as is.
 */
package unnamed;

/**
 * Static helpers that each upload one Statistics101Bean through StatisticsUploader.
 */
public class WifiEventLogger {

    public static void logScanSuccess(long startTimeMills) {
        long costTime = System.currentTimeMillis() - startTimeMills;
        // Unlike the other helpers, this one builds the bean with new instead of
        // Statistics101Bean.create(), and puts the time in remark rather than tab.
        Statistics101Bean statEvent = new Statistics101Bean();
        statEvent.operateId = "wifi_sca_suc";
        statEvent.remark = String.valueOf(costTime);
        StatisticsUploader.upload101Bean(statEvent);
    }

    public static void logScanBackground(long startTimeMills) {
        long costTime = System.currentTimeMillis() - startTimeMills;
        Statistics101Bean statEvent = Statistics101Bean.create();
        statEvent.operateId = "wifi_sca_back";
        statEvent.tab = String.valueOf(costTime);
        StatisticsUploader.upload101Bean(statEvent);
    }
    
    public static void logProtocols(int type) {
        Statistics101Bean statEvent = Statistics101Bean.create();
        statEvent.operateId = "wifi_sca_pro";

        StringBuilder protocols = new StringBuilder();

        // Bits map to codes out of bit order: 1→"1", 8→"3", 16→"4", 2→"5", 4→"2", appended in that
        // sequence. E.g. type 11 (1+2+8) gives "1#3#5", and type 0 gives an empty entrance.
        if ((type & 1) == 1) {
            protocols.append("1");
            protocols.append("#");
        }
        if ((type & 8) == 8) {
            protocols.append("3");
            protocols.append("#");
        }
        if ((type & 0x10) == 16) {
            protocols.append("4");
            protocols.append("#");
        }
        if ((type & 2) == 2) {
            protocols.append("5");
            protocols.append("#");
        }
        if ((type & 4) == 4) {
            protocols.append("2");
            protocols.append("#");
        }

        // Removes the separator left after the last code.
        if (protocols.toString().endsWith("#")) {
            protocols.deleteCharAt(protocols.length() - 1);
        }

        statEvent.entrance = protocols.toString();
        StatisticsUploader.upload101Bean(statEvent);

    }

    /**
     * The Boolean is unboxed, so a null argument throws NullPointerException here and in the two
     * helpers below.
     */
    public static void logProtectedShow(Boolean secure) {
        Statistics101Bean statEvent = Statistics101Bean.create();
        statEvent.operateId = secure ? "wifi_pro_show" : "wifi_unpro_show";
        StatisticsUploader.upload101Bean(statEvent);
    }

    public static void logProtectedClick(Boolean secure) {
        Statistics101Bean statEvent = Statistics101Bean.create();
        statEvent.operateId = "wifi_pro_cli";
        // Here secure maps to "2"; logNotificationShow uses the opposite coding, with "1" for
        // secure.
        statEvent.entrance = secure ? "2" : "1";
        StatisticsUploader.upload101Bean(statEvent);
    }

    public static void logNotificationShow(Boolean secure) {
        Statistics101Bean statEvent = Statistics101Bean.create();
        statEvent.operateId = "wifi_not_show";
        statEvent.tab = secure ? "1" : "2";
        StatisticsUploader.upload101Bean(statEvent);
    }

    public static void logNotificationClick(String curCard) {
        Statistics101Bean statEvent = Statistics101Bean.create();
        statEvent.operateId = "wifi_not_cli";
        statEvent.tab = curCard;
        StatisticsUploader.upload101Bean(statEvent);
    }

}
