package unnamed;

import android.net.TrafficStats;

import java.util.Hashtable;
import java.util.Map;

/**
 * Holds a baseline of device-wide byte counters from takeSnapshot. The delta getters return bytes
 * since then. "Other" means total minus mobile.
 */
public class TrafficCounter {
    private Map<String, TrafficRecord> trafficMap; //流量详情
    private Map<String, TrafficRecord> pendingMap;
    private int sampleCount;
    private TrafficCacheStore cacheStore;

    private long startTotalRx;
    private long startTotalTx;
    private long startMobileRx;
    private long startMobileTx;
    private long startOtherRx;
    private long startOtherTx;

    public TrafficCounter()
    {
        // Hashtable rejects null keys and values.
        this.trafficMap = new Hashtable<String, TrafficRecord>(32);
        this.pendingMap = new Hashtable<String, TrafficRecord>(32);
        this.sampleCount = 0;
        this.cacheStore = new TrafficCacheStore();
    }

    public void clearMaps()
    {
        this.trafficMap.clear();
        this.pendingMap.clear();
    }

    public void clearCache()
    {
        this.cacheStore.deleteCache();
    }

    public boolean loadCache()
    {
        Map<String, TrafficRecord> map = this.cacheStore.readCache();
        if (map == null) {
            return false;
        }

        // 先保存缓存
        this.trafficMap = map;
        return true;
    }

    public Map<String, TrafficRecord> getTrafficMap()
    {
        return this.trafficMap;
    }

    public void takeSnapshot()
    {
        // Both per-app maps are cleared so old records do not mix with the new baseline.
        clearMaps();

        startTotalRx = TrafficStats.getTotalRxBytes();
        startTotalTx = TrafficStats.getTotalTxBytes();
        startMobileRx = TrafficStats.getMobileRxBytes();
        startMobileTx = TrafficStats.getMobileTxBytes();

        // Total 5 000 and mobile 3 000 gives other 2 000.
        startOtherRx = startTotalRx  - startMobileRx;
        startOtherTx = startTotalTx  - startMobileTx;
    }

    public long getTotalRxDelta() {
        // Before any takeSnapshot the baseline is 0, so deltas equal the raw totals.
        return  TrafficStats.getTotalRxBytes() - startTotalRx;
    }

    public long getTotalTxDelta() {
        return  TrafficStats.getTotalTxBytes() - startTotalTx;
    }

    public long getOtherRxDelta() {
        long otherRxBytes = TrafficStats.getTotalRxBytes() - TrafficStats.getMobileRxBytes()
                   - startOtherRx;
        return otherRxBytes;
    }

    public long getOtherTxDelta() {
        long otherTxBytes = TrafficStats.getTotalTxBytes() - TrafficStats.getMobileTxBytes()
                - startOtherTx;
        return otherTxBytes;
    }

    public long getMobileRxDelta() {
        long mobileRxBytes = TrafficStats.getMobileRxBytes()  - startMobileRx;
        return mobileRxBytes;
    }

    public long getMobileTxDelta() {
        long mobileTxBytes = TrafficStats.getMobileTxBytes() - startMobileTx;
        return mobileTxBytes;
    }
}
