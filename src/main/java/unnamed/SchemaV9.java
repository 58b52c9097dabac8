package unnamed;

/**
 * Cached Play purchases, added in version 9.
 */
public class SchemaV9 {
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS purchase_table ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, item_type TEXT, json TEXT, signature TEXT)";
}
