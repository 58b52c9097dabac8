package unnamed;

/**
 * DAO for network records; AppDataStore hands it out over the shared DbHelper.
 */
public class NetworkDao {
    private DbHelper dbHelper;

    public NetworkDao(DbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }
}
