/*
 * Robolectric tests that write through AppDataStore and the helpers reached from it or built on
 * it, then read the results back: the ignore list, scanned Wi-Fi records, safe and full-disk app
 * records, package lists, background settings, app permissions, secure key values and locked
 * components. Each test gets a new AppDataStore in setUp over the Robolectric application. Some
 * tests write rows with raw table and column names through insert and update, so they pin those
 * names as well as the store's methods. One test reads through a second store instance to show the
 * data lives in the database.
 */
package com.hi.security.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.SystemClock;

import com.hi.security.function.applock.model.bean.LockerItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import unnamed.AppDataStore;
import unnamed.AppPermissionsDao;
import unnamed.AppScanInfo;
import unnamed.LicenseDao;
import unnamed.LockerStorage;
import unnamed.SecureSettingsStore;

@RunWith(RobolectricTestRunner.class)
public class AppDataStoreTest {
    private Context ctx;
    private AppDataStore store;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // Every test starts from this instance; tests that need another store or helper build it
        // over this one.
        store = new AppDataStore(ctx);
        // The app's System.currentTimeMillis runs on Robolectric's clock, Calendar on the real one.
        SystemClock.setCurrentTimeMillis(Calendar.getInstance().getTimeInMillis());
    }

    /**
     * Derives lastUpdateTime from the version, so version 2 gives 2000 ms and a newer version also
     * differs in update time.
     */
    private static AppScanInfo app(String pkg, int version) {
        AppScanInfo info = new AppScanInfo();
        info.packageName = pkg;
        info.versionCode = version;
        info.lastUpdateTime = 1000L * version;
        return info;
    }

    @Test
    public void ignoredPackagesAreListedNewestFirstAfterRestart() {
        // com.a is inserted twice; the expected list holds it once and first, so a repeated insert
        // moves the package to newest instead of adding a second entry.
        for (String pkg : new String[]{"com.a", "com.b", "com.a"}) {
            ContentValues cv = new ContentValues();
            cv.put("package_name", pkg);
            store.insert("ignore_list_table", cv);
        }

        // A new instance over the same context must read the list from the database, not from the
        // first store's memory.
        AppDataStore reopened = new AppDataStore(ctx);
        assertEquals(Arrays.asList("com.a", "com.b"), new ArrayList<String>(reopened.getIgnoreList()));
    }

    @Test
    public void wifiRecordIsFoundAsScannedAndSecureForADay() {
        store.saveWifi("home", 3, true, false);
        store.saveAutoScannedWifi("cafe", 5, false);

        // A lookup matches on both SSID and network id, so home with id 4 is not found.
        assertTrue(store.isWifiScanned("home", 3));
        assertFalse(store.isWifiScanned("home", 4));
        assertTrue(store.isAutoScanned("cafe", 5, true));
        // A row saved through saveWifi does not count as auto-scanned, even with the matching id.
        assertFalse(store.isAutoScanned("home", 3, true));
        assertTrue(store.isWifiSecureRecent("home", 3, false));
        // Secure only counts from a manual scan.
        assertEquals(-1, store.getWifiLastUpdate("cafe", 5));

        ContentValues old = new ContentValues();
        // Two days back is 2 * 24 * 3600 * 1000 = 172,800,000 ms, past the one-day window, so the
        // non-flag check fails.
        old.put("last_update_time", Calendar.getInstance().getTimeInMillis() - 2 * 24 * 3600 * 1000L);
        store.update("scanned_wifi_table", old, "ssid = ?", new String[]{"home"});
        assertFalse(store.isWifiSecureRecent("home", 3, false));
        // With the last argument true the two-day-old row still passes, until
        // updateWifiNotAutoScan changes it and the same check fails.
        assertTrue(store.isWifiSecureRecent("home", 3, true));
        store.updateWifiNotAutoScan("home", 3, false);
        assertFalse(store.isWifiSecureRecent("home", 3, true));

        // The switch detector's per-SSID record; a password comes from a secure scan row.
        LicenseDao records = store.getLicenseDao();
        assertFalse(records.hasRecord("cafe"));
        records.addRecord("cafe");
        assertTrue(records.hasRecord("cafe"));
        // The bare record added for cafe carries no password.
        assertFalse(records.hasPassword("cafe"));
        store.saveWifi("office", 7, true, false);
        // office never had addRecord called, yet hasPassword is true because the secure saveWifi
        // row supplies it.
        assertTrue(records.hasPassword("office"));
    }

    @Test
    public void safeAppsAreUpdatedInPlaceAndFullDiskVersionsDropped() {
        store.saveSafeApps(Arrays.asList(app("com.a", 1), app("com.b", 1)));
        AppScanInfo newer = app("com.a", 2);
        // com.a at version 2 against the saved version 1 comes back with pending set.
        store.refreshSafeAppFlag(newer);
        assertTrue(newer.pending);
        store.saveSafeApps(Arrays.asList(newer));
        HashMap<String, AppScanInfo> map = new HashMap<String, AppScanInfo>();
        store.loadSafeApps(map);
        // Saving com.a again replaces its row in place, so there are still two entries and com.a
        // now has version 2.
        assertEquals(2, map.size());
        assertEquals(2, map.get("com.a").versionCode);
        // Syncing against an empty map removes every safe-app row.
        store.syncAppScanInfo(new HashMap<String, AppScanInfo>());
        map.clear();
        store.loadSafeApps(map);
        assertTrue(map.isEmpty());

        store.saveFullDiskApps(Arrays.asList(app("com.c", 4)));
        List<PackageInfo> apks = new ArrayList<PackageInfo>();
        for (int v : new int[]{4, 5}) {
            PackageInfo pi = new PackageInfo();
            pi.packageName = "com.c";
            pi.versionCode = v;
            apks.add(pi);
        }
        // removeFullDiskApps drops list entries matching a stored package and version: com.c
        // version 4 is removed and version 5 stays.
        store.removeFullDiskApps(apks);
        assertEquals(1, apks.size());
        assertEquals(5, apks.get(0).versionCode);
    }

    @Test
    public void packageListsAreReplacedOrConsumed() {
        store.savePermissionPackages(Arrays.asList("com.a", "com.b"));
        // The second save replaces the whole list rather than appending to it.
        store.savePermissionPackages(Arrays.asList("com.c"));
        assertEquals(Arrays.asList("com.c"), store.getPermissionPackages());

        store.saveNotificationApps(Arrays.asList("com.n"));
        assertTrue(store.getNotificationMap().containsKey("com.n"));
        assertTrue(store.isNotificationApp("com.n"));
        // isNotificationApp consumes the entry: true on the first call, false on the next.
        assertFalse(store.isNotificationApp("com.n"));
    }

    @Test
    public void settingWrittenInBackgroundIsReadBack() throws InterruptedException {
        store.putSetting("k", "v1");
        // putSetting writes in the background, so the test polls up to 100 times at 20 ms, about 2
        // s, before asserting.
        for (int i = 0; i < 100 && store.getSetting("k") == null; i++) {
            Thread.sleep(20);
        }
        assertEquals("v1", store.getSetting("k"));
    }

    @Test
    public void appPermissionsAreBackedUpAndUpdated() {
        AppPermissionsDao dao = store.getScanDao();
        assertTrue(dao.isEmpty());
        // Pending permissions are only stored by backupAll, after which getPermissions returns
        // them in order.
        dao.addPendingPermissions("com.a", new String[]{"p1", "p2"});
        dao.backupAll();
        assertArrayEquals(new String[]{"p1", "p2"}, dao.getPermissions("com.a"));
        assertFalse(dao.isFirstUpdate("com.a"));

        // Updating an existing package returns 1 and makes isFirstUpdate true.
        assertEquals(1, dao.updatePermissions("com.a", new String[]{"p3"}));
        assertTrue(dao.isFirstUpdate("com.a"));
        // An unknown package gives -1 instead of creating a row.
        assertEquals(-1, dao.setAppExitShowed("com.x", true));
        dao.setAppExitShowed("com.a", true);
        assertTrue(dao.hasAppExitShowed("com.a"));
        assertEquals(1, dao.deletePermissions("com.a"));
        assertFalse(dao.exists("com.a"));
    }

    @Test
    public void secureValuesAreInsertedThenUpdated() {
        SecureSettingsStore secure = new SecureSettingsStore(ctx, store);
        // saveKeyValues takes alternating key and value arguments; the second call must update the
        // existing keys, not fail or duplicate them.
        secure.saveKeyValues("password", "1234", "mail", "a@b.c");
        secure.saveKeyValues("password", "5678", "mail", "a@b.c");
        assertEquals("5678", secure.getSecureValue("password"));
        assertEquals("a@b.c", secure.getSecureValue("mail"));
    }

    /**
     * Builds a LockerItem for one package and activity class.
     */
    private static LockerItem locker(String pkg, String cls) {
        LockerItem item = new LockerItem();
        item.setTarget(pkg, cls);
        return item;
    }

    @Test
    public void lockedComponentsAreStoredOnceAndRemoved() {
        LockerStorage lockers = new LockerStorage(ctx, store);
        lockers.insertLockers(locker("com.a", "com.a.Main"), locker("com.a", "com.a.Other"),
                locker("com.ab", "com.ab.Main"));
        // Inserting com.a.Main again leaves the count at 3, so duplicates are not stored.
        lockers.insertLockers(locker("com.a", "com.a.Main"));
        assertEquals(3, lockers.getLockedComponents().size());

        lockers.deleteLockers(locker("com.ab", "com.ab.Main"));
        assertEquals(Arrays.asList(new ComponentName("com.a", "com.a.Main"),
                new ComponentName("com.a", "com.a.Other")), lockers.getLockedComponents());
        lockers.deleteLockersByPackage("com.a");
        // Once every lock is gone getLockedComponents returns null, not an empty list.
        assertEquals(null, lockers.getLockedComponents());
    }

    @Test
    public void deletingAPackageKeepsTheLocksOfSimilarNames() {
        LockerStorage lockers = new LockerStorage(ctx, store);
        lockers.insertLockers(locker("com.a", "com.a.Main"), locker("org.com.a", "org.com.a.Main"));
        // org.com.a ends with com.a, so a suffix or substring match on the package would wrongly
        // remove its lock too.
        lockers.deleteLockersByPackage("com.a");
        assertEquals(Arrays.asList(new ComponentName("org.com.a", "org.com.a.Main")),
                lockers.getLockedComponents());
    }
}
