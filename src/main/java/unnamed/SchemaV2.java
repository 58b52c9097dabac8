package unnamed;

/**
 * Tables added in database version 2: the virus ignore list and the safe-app scan cache.
 */
public class SchemaV2 {
    public static final String CREATE_TABLE_1 = "CREATE TABLE IF NOT EXISTS ignore_list_table ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT)";

    public static final String CREATE_TABLE_2 = "CREATE TABLE IF NOT EXISTS safeapp_table ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT, version_code INTEGER, "
            + "last_update_time INTEGER)";
}
