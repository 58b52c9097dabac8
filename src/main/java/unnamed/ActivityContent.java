/*
 * Holds one campaign message keyed by an id fixed at construction; the other fields start null or
 * zero and are filled by setters, and only the icon can be read back.
 */
package unnamed;

/**
 * A campaign message: its icon, name and link, from a given time.
 */
public class ActivityContent {
    /**
     * ActivityMessage returns this id as its message id.
     */
    public final long id;
    private String icon;
    private String activityName;
    private String activityLink;
    private long executionTime;

    public ActivityContent(long id) {
        this.id = id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setActivityLink(String activityLink) {
        this.activityLink = activityLink;
    }

    public void setExecutionTime(long executionTime) {
        this.executionTime = executionTime;
    }
}
