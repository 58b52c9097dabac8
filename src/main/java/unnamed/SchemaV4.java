package unnamed;

/**
 * App lock tables added in version 4: locked components ("pkg/cls") and the lock's secure
 * key/value settings.
 */
public class SchemaV4 {
    public static final String CREATE_TABLE_1 = "CREATE TABLE IF NOT EXISTS applock_locker ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, componentname TEXT)";

    public static final String CREATE_TABLE_2 = "CREATE TABLE IF NOT EXISTS applock_secure ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, value TEXT)";
}
