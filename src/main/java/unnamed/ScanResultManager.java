/*
 * Central store for one round of device scans. It starts the scan work for each type, keeps the
 * result items in one shared list, and holds the byte sizes for types 0 to 3. resetAll and
 * resetType clear state and launch the scan tasks, app-lock loads or shortcut results, announcing
 * some outcomes with ScanResultEvent posts. A map of earlier app scan records, keyed by package
 * name, lets getChangedApps skip unchanged packages, and a separate list holds virus beans.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.hi.security.application.SecurityApplication;
import com.hi.security.function.applock.model.bean.LockerGroup;
import com.hi.security.function.applock.model.bean.LockerItem;
import com.hi.security.scan.result.bean.VirusBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class ScanResultManager {

    private static ScanResultManager instance = null;
    private boolean scanning = false;
    private LockerGroup lockerGroup = null;
    private List<LockerItem> lockerItems = null;
    /**
     * Copy-on-write, so loops over it see a snapshot and never throw
     * ConcurrentModificationException, while each add or remove copies the array.
     */
    private CopyOnWriteArrayList<ScanResultItem> results = new CopyOnWriteArrayList<ScanResultItem>();
    private int pendingAppCount = 0;
    private long cacheSize = 0;
    private long residualSize = 0;
    private long junkSize = 0;
    private long boostSize = 0;

    private HashMap<String, AppScanInfo> appInfoCache = new HashMap<String, AppScanInfo>();
    private ArrayList<VirusBean> virusResults = new ArrayList<VirusBean>();

    private ScanResultManager() {
        // Apps judged safe before are skipped until they change
        AppComponents.getInstance().getAppDataStore().loadSafeApps(appInfoCache);
    }

    public static synchronized ScanResultManager getInstance() {
        if (instance == null) {
            instance = new ScanResultManager();
        }
        return instance;
    }

    public void resetAll(boolean includeCache) {
        results.clear();
        for (int i = 0; i < 5; i++) {
            // Types 0 to 4 are reset in order; type 0 is skipped unless includeCache is true, so
            // its size and task are left alone.
            if (i != 0 || includeCache) {
                resetType(i);
            }
        }
    }

    public void resetType(int type) {
        // Every reset clears the scanning flag, whichever type is given; unknown types do nothing
        // else.
        scanning = false;
        switch (type) {
            case 2: {
                junkSize = 0;
                // Within 30 minutes (1,800,000 ms) of the last junk time, no scan runs: the type-4
                // stats item's residualSize is zeroed and an empty type-2 result is posted.
                if (isJunkProtected()) {
                    ScanStats stats = getOrCreateJunk();
                    stats.residualSize = 0;
                    SecurityApplication.getEventBus().post(new ScanResultEvent(2, 0, 0));
                } else {
                    JunkScanner.getInstance().scanIfNeeded();
                }
            }
            break;
            case 3: {
                boostSize = 0;
                // The same 30-minute rule uses the last boost time: the stats item's count and
                // cacheSize are zeroed instead of scanning.
                if (isBoostProtected()) {
                    ScanStats stats = getOrCreateJunk();
                    stats.count = 0;
                    stats.cacheSize = 0;
                    SecurityApplication.getEventBus().post(new ScanResultEvent(3, 0, 0));
                } else {
                    MemoryScanManager.getInstance().startScan();
                }
            }
            break;
            case 4: {
                // Both fields are nulled before the two asynchronous loads start. mergeLockerState
                // waits until both callbacks have delivered, so whichever arrives second does the
                // merge.
                lockerGroup = null;
                lockerItems = null;
                AppLockState.getInstance().loadLockerGroup(new LockerGroupListener() {
                    @Override
                    public void onLoaded(LockerGroup obj) {
                        lockerGroup = obj;
                        mergeLockerState();
                    }
                });
                AppLockState.getInstance().loadLockedItems(new LockerGroupListener() {
                    @Override
                    public void onLoaded(List<LockerItem> items) {
                        lockerItems = items;
                        mergeLockerState();
                    }
                });
            }
            break;
            case 0: {
                cacheSize = 0;
                pendingAppCount = 0;
                CloudScanHelper.precomputeAllMd5();
                VirusScanTask task = new VirusScanTask();
                task.executeOnExecutor(AsyncTaskBase.EXECUTOR, new Void[0]);
            }
            break;
            case 1: {
                residualSize = 0;
                ResidualScanTask task2 = new ResidualScanTask();
                task2.executeOnExecutor(AsyncTaskBase.EXECUTOR, new Void[0]);
            }
            break;
        }
    }

    public List<PackageInfo> getChangedApps() {
        List<PackageInfo> packages = CloudScanHelper.getInstalledPackagesWithRetry(SecurityApplication.getAppContext());
        List<PackageInfo> changes = new ArrayList<PackageInfo>();
        for (PackageInfo pkg : packages) {
            if (pkg == null) {
                continue;
            }
            // Bit 1 of ApplicationInfo.flags is FLAG_SYSTEM, so system apps are skipped, as are
            // packages with no name and this app's own package.
            if ((pkg.applicationInfo.flags & 1) != 0) {
                continue;
            }
            if (TextUtils.isEmpty(pkg.packageName) || TextUtils.equals(pkg.packageName, "com.hi.security")) {
                continue;
            }
            AppScanInfo info = appInfoCache.get(pkg.packageName);
            // An app with a saved record is rescanned only when its versionCode or lastUpdateTime
            // differs from that record.
            if (info != null && info.versionCode == pkg.versionCode && info.lastUpdateTime == pkg.lastUpdateTime) {
                continue;
            }
            changes.add(pkg);
        }
        pendingAppCount = changes.size();
        return changes;
    }

    public static AppInfoClient buildRequest(int type) {
        Context ctx = SecurityApplication.getAppContext();
        String country = "";
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            country = tm.getNetworkCountryIso();
            if (TextUtils.isEmpty(country)) {
                country = tm.getSimCountryIso();
            }
            if (!TextUtils.isEmpty(country)) {
                country = new Locale("", country).getCountry();
            } else {
                country = "";
            }
        } catch (Exception ex) {
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        Region region = Region.GO;
        // The client uses the GO region with a 10,000 ms connect timeout and a 12,000 ms socket
        // timeout.
        return new AppInfoClient.Builder().setContext(ctx).setRegion(region).setConnectTimeout(10000).setSocketTimeout(12000).setApiKey("YOUR_API_KEY").build();
    }

    public int getTargetCount() {
        // pendingAppCount is 0 before the first scan and after a type-0 reset, so the package list
        // is read again to fill it.
        if (pendingAppCount == 0) {
            getChangedApps();
        }
        int count = 0;
        if (pendingAppCount > 0) {
            // 30% of the changed apps, truncated, with a floor of 10: 50 apps give 15, 20 apps
            // give 6, which is raised to 10, and no apps give 10.
            count = (int) (pendingAppCount * 0.3f);
        }
        if (count < 10) {
            count = 10;
        }
        return count;
    }

    public void scanPackage(PackageInfo info, boolean showProgress) {
        InstallScanTask task = new InstallScanTask(info, showProgress);
        task.executeOnExecutor(AsyncTaskBase.EXECUTOR, new Void[0]);
    }

    public CopyOnWriteArrayList<ScanResultItem> getResults() {
        return results;
    }

    public void addResult(ScanResultItem item) {
        results.add(item);
    }

    public ScanResultItem findResult(int type) {
        for (ScanResultItem item : results) {
            if (item.type == type) {
                return item;
            }
        }
        return null;
    }

    /**
     * Synchronized so concurrent calls to this method cannot each append a new item. The first
     * item with type 4 is cast to ScanStats; if none exists, a new ScanStats is appended.
     */
    public synchronized ScanStats getOrCreateJunk() {
        ScanStats stats = null;
        for (ScanResultItem item : results) {
            if (item.type == 4) {
                stats = (ScanStats) item;
                break;
            }
        }
        if (stats == null) {
            stats = new ScanStats();
            results.add(stats);
        }
        return stats;
    }

    public void removeResults(int type) {
        // Walks from the end so that removing index i never shifts an element that has not been
        // checked yet.
        int i = results.size() - 1;
        while (i >= 0) {
            ScanResultItem item = results.get(i);
            if (item.type == type) {
                results.remove(i);
            }
            i--;
        }
    }

    public void removeJunkResults() {
        int i = results.size() - 1;
        while (i >= 0) {
            ScanResultItem item = results.get(i);
            if (item.type == 1 || item.type == 2 || item.type == 3) {
                results.remove(i);
            }
            i--;
        }
    }

    public boolean isScanning() {
        return scanning;
    }

    public void resetResults(boolean isScanning) {
        results.clear();
        scanning = isScanning;
    }

    public String getSummary() {
        // Format is cache;residual;junk+boost: sizes 100, 200, 300 and 50 give "100;200;350".
        return String.valueOf(cacheSize) + ";" + String.valueOf(residualSize) + ";" + String.valueOf(junkSize + boostSize);
    }

    public long getTotalSize() {
        return cacheSize + residualSize + junkSize + boostSize;
    }

    public void setSize(int type, long size) {
        if (type == 0) {
            cacheSize = size;
        } else if (type == 1) {
            residualSize = size;
        } else if (type == 2) {
            junkSize = size;
        } else if (type == 3) {
            boostSize = size;
        }
    }

    private boolean isBoostProtected() {
        long last = AppComponents.getInstance().getPreferences().getLong("key_boost_protect_last_boost_time", 0L);
        return System.currentTimeMillis() - last < 30 * 60 * 1000L;
    }

    private boolean isJunkProtected() {
        long now = System.currentTimeMillis();
        long last = AppComponents.getInstance().getPreferences().getLong("key_junk_protect_last_junk_time", 0L);
        return now - last < 1800000L;
    }

    private void mergeLockerState() {
        if (lockerGroup == null || lockerItems == null) {
            return;
        }
        int count = 0;
        List<LockerItem> all = lockerGroup.getItems();
        // Counts the group's items whose package name matches any locked item; the inner break
        // keeps a duplicate locked entry from counting twice.
        for (LockerItem item : all) {
            for (LockerItem e : lockerItems) {
                if (TextUtils.equals(e.packageName, item.getPackageName())) {
                    count++;
                    break;
                }
            }
        }
        // Results of type 5 are removed, then an AppLockInfo is added only for a positive count;
        // the type-4 event is posted either way.
        removeResults(5);
        if (count > 0) {
            AppLockInfo result = new AppLockInfo();
            result.count = count;
            results.add(result);
        }
        SecurityApplication.getEventBus().post(new ScanResultEvent(4, 0, 0));
    }

    public HashMap<String, AppScanInfo> getAppInfoCache() {
        return appInfoCache;
    }

    public void clearAppCache() {
        appInfoCache.clear();
        // The emptied map is passed to the app data store, and while it stays empty getChangedApps
        // treats every named non-system app except this one as changed.
        AppComponents.getInstance().getAppDataStore().syncAppScanInfo(appInfoCache);
    }

    public ArrayList<VirusBean> getVirusBeans() {
        return virusResults;
    }

    public void addVirusBean(VirusBean bean) {
        virusResults.add(bean);
    }
}
