package unnamed;

/**
 * Result type 4: junk files found (bytes) and cleanable memory (bytes, process count).
 */
public class ScanStats extends ScanResultItem {
    public long residualSize;
    public long cacheSize;
    public int count;

    public ScanStats() {
        super(4);
    }
}
