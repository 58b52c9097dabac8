package unnamed;

/**
 * Result type 5: how many installed apps the app lock suggests locking.
 */
public class AppLockInfo extends ScanResultItem {
    public int count;

    public AppLockInfo() {
        super(5);
    }
}
