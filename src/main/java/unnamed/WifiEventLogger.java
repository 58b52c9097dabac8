package unnamed;

/**
 * Static helpers that each upload one StatEvent through StatReporter.
 */
public class WifiEventLogger {

    /**
     * Elapsed milliseconds since startTimeMills go in remark. logScanBackground puts them in tab
     * instead.
     */
    public static void logScanSuccess(long startTimeMills) {
        long costTime = System.currentTimeMillis() - startTimeMills;
        StatEvent statEvent = new StatEvent();
        statEvent.operateId = "wifi_sca_suc";
        statEvent.remark = String.valueOf(costTime);
        StatReporter.upload101Bean(statEvent);
    }

    public static void logScanBackground(long startTimeMills) {
        long costTime = System.currentTimeMillis() - startTimeMills;
        StatEvent statEvent = StatEvent.create();
        statEvent.operateId = "wifi_sca_back";
        statEvent.tab = String.valueOf(costTime);
        StatReporter.upload101Bean(statEvent);
    }
    
    /**
     * Bits map to codes in this fixed order: 1→"1", 8→"3", 16→"4", 2→"5", 4→"2", joined by "#".
     * Example: type 9 gives "1#3". Type 0 gives "".
     */
    public static void logProtocols(int type) {
        StatEvent statEvent = StatEvent.create();
        statEvent.operateId = "wifi_sca_pro";

        StringBuilder protocols = new StringBuilder();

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

        if (protocols.toString().endsWith("#")) {
            protocols.deleteCharAt(protocols.length() - 1);
        }

        statEvent.entrance = protocols.toString();
        StatReporter.upload101Bean(statEvent);

    }

    /**
     * secure is unboxed, so passing null throws NullPointerException. The same holds for the other
     * Boolean methods.
     */
    public static void logProtectedShow(Boolean secure) {
        StatEvent statEvent = StatEvent.create();
        statEvent.operateId = secure ? "wifi_pro_show" : "wifi_unpro_show";
        StatReporter.upload101Bean(statEvent);
    }

    public static void logProtectedClick(Boolean secure) {
        StatEvent statEvent = StatEvent.create();
        statEvent.operateId = "wifi_pro_cli";
        // Here "2" means secure, which is the opposite of logNotificationShow, where "1" means
        // secure.
        statEvent.entrance = secure ? "2" : "1";
        StatReporter.upload101Bean(statEvent);
    }

    public static void logNotificationShow(Boolean secure) {
        StatEvent statEvent = StatEvent.create();
        statEvent.operateId = "wifi_not_show";
        statEvent.tab = secure ? "1" : "2";
        StatReporter.upload101Bean(statEvent);
    }

    public static void logNotificationClick(String curCard) {
        StatEvent statEvent = StatEvent.create();
        statEvent.operateId = "wifi_not_cli";
        statEvent.tab = curCard;
        StatReporter.upload101Bean(statEvent);
    }

}
