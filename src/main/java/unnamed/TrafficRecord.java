package unnamed;

/**
 * Per-package byte counts: index 0 is the previous value and 1 the current one. Any other index
 * returns 0. The counter fills them, and TrafficCacheStore writes and reads them as JSON.
 */
public class TrafficRecord {
    /**
     * A record whose baseline is the app's counters now; nothing used yet.
     */
    public TrafficRecord(String packageName, long baseRxBytes, long baseTxBytes) {
        this.packageName = packageName;
        this.prevRxBytes = baseRxBytes;
        this.prevTxBytes = baseTxBytes;
    }

    /**
     * Sets the bytes used since the baseline from the app's counters now.
     */
    public void update(long totalRxBytes, long totalTxBytes) {
        rxBytes = Math.max(0, totalRxBytes - prevRxBytes);
        txBytes = Math.max(0, totalTxBytes - prevTxBytes);
    }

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
