package unnamed;

/**
 * Tables added in database version 3: APK versions already scanned by the full-disk scan, and
 * the Wi-Fi scan records (version 8 adds last_update_time and is_auto_scan).
 */
public class SchemaV3 {
    public static final String CREATE_TABLE_1 = "CREATE TABLE IF NOT EXISTS fulldiskapp_table ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT, version_code INTEGER)";

    public static final String CREATE_TABLE_2 = "CREATE TABLE IF NOT EXISTS scanned_wifi_table ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, ssid TEXT, network_id INTEGER, "
            + "is_secure INTEGER)";
}
