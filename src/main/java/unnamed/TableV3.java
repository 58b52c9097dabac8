package unnamed;

/**
 * Package lists added in version 3: the permission scan's saved apps and the notification
 * manager's apps.
 */
public class TableV3 {
    public static final String CREATE_TABLE_1 = "CREATE TABLE IF NOT EXISTS permission_table ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT)";

    public static final String CREATE_TABLE_2 = "CREATE TABLE IF NOT EXISTS notification_apps ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT)";
}
