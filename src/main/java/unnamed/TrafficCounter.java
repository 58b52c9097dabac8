package unnamed;

import android.content.pm.ApplicationInfo;
import android.net.TrafficStats;

import com.hi.security.application.SecurityApplication;

import java.util.Calendar;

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
    private boolean running;
    private int today = -1;
    private long todayStartRx;
    private long todayStartTx;
    private long lastTickRx;
    private long lastTickTx;
    private long minuteRx;
    private long minuteTx;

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
        return TrafficStats.getTotalRxBytes() - TrafficStats.getMobileRxBytes()
                   - startOtherRx;
    }

    public long getOtherTxDelta() {
        return TrafficStats.getTotalTxBytes() - TrafficStats.getMobileTxBytes()
                - startOtherTx;
    }

    public long getMobileRxDelta() {
        return TrafficStats.getMobileRxBytes()  - startMobileRx;
    }

    public long getMobileTxDelta() {
        return TrafficStats.getMobileTxBytes() - startMobileTx;
    }
    /**
     * Starts a new count: new baselines for the totals and for each app, old records and cache
     * dropped.
     */
    public void start() {
        takeSnapshot();
        clearCache();
        running = true;
        sample();
    }

    /**
     * Ends the count with a last sample; the records stay readable until the next start.
     */
    public void stop() {
        if (running) {
            sample();
        }
        running = false;
    }

    /**
     * Continues a count from the cache written before the process ended. The app baselines are
     * the system's counters, so they still hold; the totals are rebuilt from the app records.
     */
    public boolean restore() {
        if (!loadCache()) {
            return false;
        }
        long rx = 0;
        long tx = 0;
        for (TrafficRecord record : trafficMap.values()) {
            rx += record.getRxBytes();
            tx += record.getTxBytes();
        }
        startTotalRx = TrafficStats.getTotalRxBytes() - rx;
        startTotalTx = TrafficStats.getTotalTxBytes() - tx;
        startMobileRx = TrafficStats.getMobileRxBytes();
        startMobileTx = TrafficStats.getMobileTxBytes();
        startOtherRx = startTotalRx - startMobileRx;
        startOtherTx = startTotalTx - startMobileTx;
        running = true;
        return true;
    }

    /**
     * Called once a minute: moves the minute and today windows and, while counting, samples the
     * apps and writes the cache.
     */
    public void onTick() {
        long rx = TrafficStats.getTotalRxBytes();
        long tx = TrafficStats.getTotalTxBytes();
        int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if (day != today) {
            today = day;
            todayStartRx = rx;
            todayStartTx = tx;
        }
        if (lastTickRx != 0 || lastTickTx != 0) {
            minuteRx = rx - lastTickRx;
            minuteTx = tx - lastTickTx;
        }
        lastTickRx = rx;
        lastTickTx = tx;
        if (running) {
            sample();
            cacheStore.saveCache(trafficMap);
        }
    }

    public long getMinuteRxBytes() {
        return minuteRx;
    }

    public long getMinuteTxBytes() {
        return minuteTx;
    }

    public long getTodayRxBytes() {
        return today == -1 ? 0 : TrafficStats.getTotalRxBytes() - todayStartRx;
    }

    public long getTodayTxBytes() {
        return today == -1 ? 0 : TrafficStats.getTotalTxBytes() - todayStartTx;
    }

    /**
     * Reads each installed app's counters: a new app gets its baseline (pending), a known one its
     * bytes used since. Apps whose counters the system does not report are skipped.
     */
    private void sample() {
        sampleCount++;
        for (ApplicationInfo info : SecurityApplication.getAppContext().getPackageManager().getInstalledApplications(0)) {
            long rx = TrafficStats.getUidRxBytes(info.uid);
            long tx = TrafficStats.getUidTxBytes(info.uid);
            if (rx < 0 || tx < 0) {
                continue;
            }
            TrafficRecord record = trafficMap.get(info.packageName);
            if (record == null) {
                record = pendingMap.get(info.packageName);
            }
            if (record == null) {
                pendingMap.put(info.packageName, new TrafficRecord(info.packageName, rx, tx));
                continue;
            }
            record.update(rx, tx);
            // Only apps that used data are listed; the others keep waiting with their baseline.
            if (record.getRxBytes() + record.getTxBytes() > 0) {
                trafficMap.put(info.packageName, record);
            }
        }
    }
}
