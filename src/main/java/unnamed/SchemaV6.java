package unnamed;

/**
 * SSIDs already checked by the automatic Wi-Fi switch scan (LicenseDao), added in version 6.
 */
public class SchemaV6 {
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS auto_scan_wifi_table ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, ssid TEXT)";
}
