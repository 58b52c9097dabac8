package unnamed;

/**
 * Per-app permission snapshot of the permission alarm (AppPermissionsDao), added in version 3.
 * The flags are stored as the text "true" or "false".
 */
public class ScanTableSql {
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS app_permissions ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, pkg_name TEXT, permissions TEXT, "
            + "is_first_update TEXT, has_app_exit_showed TEXT)";
}
