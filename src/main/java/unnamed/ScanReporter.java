package unnamed;

/**
 * Statistics of the result screen's cards. card: 1 virus, 2 app lock, 3 real-time protection,
 * 6 search history, 7 browser, 8 junk, 9 scanned apps, 10 privacy track, 11 cloud failed,
 * 12 clipboard.
 */
public class ScanReporter {

    /**
     * source: 1 "resolve all", 2 the card's own button; result: 1 done, 0 cancelled, 2 declined.
     */
    public static void reportAction(int card, int source, int result) {
        Statistics101Bean bean = new Statistics101Bean("scan_result_card_cli");
        bean.statisticsObject = String.valueOf(card);
        bean.entrance = String.valueOf(source);
        bean.remark = String.valueOf(result);
        StatisticsUploader.upload101Bean(bean);
    }

    public static void reportCardShow(int card) {
        Statistics101Bean bean = new Statistics101Bean("scan_result_card_show");
        bean.statisticsObject = String.valueOf(card);
        StatisticsUploader.upload101Bean(bean);
    }

    /**
     * Whether a card's action was carried out.
     */
    public static void reportFlag(boolean done) {
        Statistics101Bean bean = new Statistics101Bean("scan_result_card_res");
        bean.statisticsObject = done ? "1" : "0";
        StatisticsUploader.upload101Bean(bean);
    }
}
