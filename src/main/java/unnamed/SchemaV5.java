package unnamed;

/**
 * Junk scan ignore list added in version 5, read by PackageListLoader.
 */
public class SchemaV5 {
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS junk_ignore_table ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT)";
}
