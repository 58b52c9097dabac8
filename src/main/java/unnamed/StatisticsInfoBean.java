/*
 * Gathers the fields of an install-referrer or campaign statistic and joins them with "||" in a
 * fixed order: type, package name, campId, shelfId, position, accountId.
 */
package unnamed;

import android.content.Context;

/**
 * An install-referrer or campaign statistic, sent as one "||"-separated string.
 */
public class StatisticsInfoBean {
    public static final int TYPE_INSTALL_RECEIVER = 1;
    public static final int TYPE_OTHER = 2;

    public int type;
    public String campId = "";
    public String position = "";
    public String accountId = "";
    public String shelfId = "";
    /**
     * Read once from the Context when the object is built.
     */
    private final String packageName;

    public StatisticsInfoBean(Context context) {
        packageName = context.getPackageName();
    }

    public String toStatisticsString() {
        // Unset fields remain empty segments, so there are always five separators and the
        // positions never shift.
        return type + "||" + packageName + "||" + campId + "||" + shelfId + "||" + position + "||" + accountId;
    }
}
