/*
 * Holder for a type-102 statistic whose data and type StatisticsUploader.upload102Bean joins;
 * create() is the only way to build one.
 */
package unnamed;

public class StatisticsBean102 {
    public String data;
    public String type;
    public String extra;
    public String extra2;

    private StatisticsBean102() {
        this.data = "";
        this.type = "";
        this.extra = "";
        this.extra2 = "";
    }

    public static StatisticsBean102 create() {
        return new StatisticsBean102();
    }
}
