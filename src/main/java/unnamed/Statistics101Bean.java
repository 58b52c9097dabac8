/*
 * Mutable holder for the fields of a type-101 statistic, which StatisticsUploader.upload101 joins
 * into a delimited record.
 */
package unnamed;

public class Statistics101Bean {
    public String operateId;
    public String statisticsObject;
    public String entrance;
    public String tab;
    public String location;
    public String relativeObject;
    public String remark;

    /**
     * Empty strings keep upload101 from writing the text null for fields a caller leaves unset.
     */
    public Statistics101Bean() {
        this.operateId = "";
        this.statisticsObject = "";
        this.entrance = "";
        this.tab = "";
        this.location = "";
        this.relativeObject = "";
        this.remark = "";
    }

    /**
     * Only operateId is set here. The other fields stay null, and StringBuffer appends them as the
     * text null.
     */
    public Statistics101Bean(String operateId) {
        this.operateId = operateId;
    }

    public static Statistics101Bean create() {
        return new Statistics101Bean();
    }

    @Override
    public String toString() {
        return "Statistics101Bean{" +
                "mOperateId='" + operateId + '\'' +
                ", mStatisticsObject='" + statisticsObject + '\'' +
                ", mEntrance='" + entrance + '\'' +
                ", mTab='" + tab + '\'' +
                ", mLocation='" + location + '\'' +
                ", mRelativeObject='" + relativeObject + '\'' +
                ", mRemark='" + remark + '\'' +
                '}';
    }
}
