package unnamed;

/**
 * SSIDs of scanned networks found secure (password protected), added in version 6.
 */
public class ViewV6 {
    public static final String CREATE_VIEW = "CREATE VIEW IF NOT EXISTS secure_wifi_view AS "
            + "SELECT DISTINCT ssid FROM scanned_wifi_table WHERE is_secure = 1";
}
