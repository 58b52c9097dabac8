package unnamed;

/**
 * Reports that an app's alert was merged into the "no new permissions" alert.
 */
public class MergeStatReporter {
    private final String packageName;

    private MergeStatReporter(String packageName) {
        this.packageName = packageName;
    }

    public static MergeStatReporter create(String packageName) {
        return new MergeStatReporter(packageName);
    }

    public void report() {
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "f000_permis_merge";
        bean.statisticsObject = packageName;
        StatisticsUploader.upload101Bean(bean);
    }
}
