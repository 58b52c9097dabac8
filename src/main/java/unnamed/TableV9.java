package unnamed;

/**
 * Cached SKU details with the time they were saved, added in version 9.
 */
public class TableV9 {
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS sku_table ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT, last_update INTEGER)";
}
