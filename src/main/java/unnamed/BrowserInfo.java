package unnamed;

/**
 * Result type 1: browser history entries found.
 */
public class BrowserInfo extends ScanResultItem {
    public int count;

    public BrowserInfo() {
        super(1);
    }
}
