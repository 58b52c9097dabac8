/*
 * Mutable holder for one notice's display and action data. The id is fixed at construction, and
 * NoticeMessage reports it as its message id; every other field is filled through setters after
 * creation. Only the banner and the action parameter can be read back through this class.
 */
package unnamed;

/**
 * What a notice message shows: texts, images and the action its tap runs.
 */
public class NoticeContent {
    /**
     * Public and final, so it can be read directly and never changes after construction.
     */
    public final long id;
    private String title;
    private String content;
    private String icon;
    private String banner;
    private int actionType;
    private String actionParam;
    private String warmType;
    private int cleanAllow;
    private int noticeIcon;
    private int displayType;

    public NoticeContent(long id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public String getActionParam() {
        return actionParam;
    }

    public void setActionParam(String actionParam) {
        this.actionParam = actionParam;
    }

    public void setWarmType(String warmType) {
        this.warmType = warmType;
    }

    public void setCleanAllow(int cleanAllow) {
        this.cleanAllow = cleanAllow;
    }

    public void setNoticeIcon(int noticeIcon) {
        this.noticeIcon = noticeIcon;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }
}
