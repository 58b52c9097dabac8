package unnamed;

/**
 * Per-package byte counts: index 0 is the previous value and 1 the current one. Any other index
 * returns 0. There are no setters; the fields are filled when TrafficCacheStore parses JSON into
 * this type.
 */
public class TrafficRecord {
    public long getRxBytes() {
        return getRxBytesAt(1);
    }

    public long getTxBytes() {
        return getTxBytesAt(1);
    }

    public long getRxBytesAt(int index) {
        if (index == 0) {
            return prevRxBytes;
        }
        if (index == 1) {
            return rxBytes;
        }
        return 0;
    }

    public long getTxBytesAt(int index) {
        if (index == 0) {
            return prevTxBytes;
        }
        if (index == 1) {
            return txBytes;
        }
        return 0;
    }

    public String getPackageName() {
        return packageName;
    }

    private String packageName;

    private long prevRxBytes;
    private long prevTxBytes;

    private long rxBytes;
    private long txBytes;

}
