/*
 * Local SQLite store for the app's settings, ignore list, scanned-app records, Wi-Fi scan results,
 * permission and notification package lists, and billing purchases and SKUs. It builds its own
 * DbHelper and shares it with the sub-DAOs it creates, while its own reads and writes go through
 * the inherited query, insert, update, delete, insertAll and updateAll helpers. Most read methods
 * open a cursor, copy the rows into Java collections and close the cursor in a finally block. On
 * any exception they return what was gathered so far or a default value. Several "save" methods
 * clear a table before inserting, while others only append rows.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.text.TextUtils;

import com.hi.security.application.SecurityApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * 数据库存取类
 */
public class AppDataStore extends BaseDao {
    /**
     * Created on first use by getScanDao; every other DAO field is set in the constructor.
     */
    private AppPermissionsDao scanDao;
    private NetworkDao networkDao;
    private PackageListLoader packageListLoader;
    private DiskAppDao diskAppDao;
    private LicenseDao licenseDao;

    public AppDataStore(Context ctx) {
        super(ctx);
        // dbHelper is assigned here, after super(ctx), and the same instance is passed to each DAO
        // below, so they all work on one database.
        dbHelper = new DbHelper(ctx);
        packageListLoader = new PackageListLoader(ctx, dbHelper);
        diskAppDao = new DiskAppDao(dbHelper);
        networkDao = new NetworkDao(dbHelper);
        licenseDao = new LicenseDao(dbHelper);
    }

    /**
     * Only the query call is held under the lock; the returned cursor is read outside it, and the
     * caller owns it and must close it.
     */
    public Cursor getSettings() {
        synchronized (lock) {
            return dbHelper.rawQuery("select * from settings", null);
        }
    }

    public void putSetting(final String key, final String value) {
        // The write runs inside the Runnable given to SecurityApplication.execute, so when it
        // lands depends on that method; getSetting called right after may not see it yet.
        SecurityApplication.execute(new Runnable() {

            @Override
            public void run() {
                ContentValues cv = new ContentValues();
                cv.put("key", key);
                cv.put("value", value);
                String selection = "key = ?";
                try {
                    // This is an upsert by key: an update on the matching key is tried first, and
                    // a new row is inserted only when update reports false.
                    if (!update("settings", cv, selection, new String[]{key})) {
                        insert("settings", cv);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns the value of the lowest-_id row for the key, or null when there is no row or the
     * query throws.
     */
    public String getSetting(String key) {
        Cursor c = null;
        String rt = null;
        try {
            c = query("settings", new String[]{
                    "value"
            }, "key=?", new String[]{
                    key
            }, "_id");
            if (c != null && c.moveToFirst()) {
                rt = c.getString(c.getColumnIndex("value"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception ex) {
                }
            }
        }
        return rt;
    }

    public LinkedHashSet<String> getIgnoreList() {
        LinkedHashSet<String> set = new LinkedHashSet<String>();
        Cursor cursor = null;
        try {
            // Rows come in descending _id order, and the LinkedHashSet keeps that order; a
            // duplicate name keeps its first position, which is its highest _id.
            cursor = query("ignore_list_table", new String[]{"_id","package_name"}, null, null, "_id DESC");

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(1);
                    // Null or empty package names are skipped, so the set never holds them.
                    if (!TextUtils.isEmpty(name))
                        set.add(name);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            if (Logger2.DEBUG)
                e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return set;
    }

    public List<IgnoreBean> getAppList() {
        return packageListLoader.load();
    }

    public DiskAppDao getDiskAppDao() {
        return diskAppDao;
    }

    public LicenseDao getLicenseDao() {
        return licenseDao;
    }

    /**
     * Fills the caller's map in place, keyed by package name; entries already in the map are kept
     * unless a row with the same name replaces them. A later row with the same name overwrites an
     * earlier one.
     */
    public void loadSafeApps(HashMap<String, AppScanInfo> apps) {
        Cursor cursor = null;
        try {
            cursor = query("safeapp_table", new String[]{
                    "package_name", "version_code", "last_update_time"
            }, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    AppScanInfo info = new AppScanInfo();
                    info.packageName = cursor.getString(0);
                    info.versionCode = cursor.getInt(1);
                    info.lastUpdateTime = cursor.getLong(2);
                    apps.put(info.packageName, info);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            if (Logger2.DEBUG)
                e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception exc) {
                }
            }
        }
    }

    /**
     * Entries flagged pending are treated as already stored, as set by refreshSafeAppFlag, so they
     * update the row with their package name. The others become new rows, so call
     * refreshSafeAppFlag on each entry first to avoid duplicate rows.
     */
    public void saveSafeApps(List<AppScanInfo> apps) {
        ArrayList<InsertOp> list = new ArrayList<InsertOp>();
        ArrayList<UpdateOp> updateOps = new ArrayList<UpdateOp>();
        for (AppScanInfo info : apps) {
            ContentValues cv = new ContentValues();
            cv.put("version_code", info.versionCode);
            cv.put("last_update_time", info.lastUpdateTime);
            if (info.pending) {
                updateOps.add(new UpdateOp("safeapp_table", cv, "package_name=?", new String[]{
                        info.packageName
                }));
            } else {
                // package_name is added only on the insert path, because the update path matches
                // the row by package name in its selection.
                cv.put("package_name", info.packageName);
                list.add(new InsertOp("safeapp_table", cv));
            }

        }

        // All inserts run before any updates.
        if (!list.isEmpty())
            insertAll(list);

        if (!updateOps.isEmpty())
            updateAll(updateOps);
    }

    /**
     * Replaces the stored safe apps with the map's entries, so an empty map clears them.
     */
    public void syncAppScanInfo(HashMap<String, AppScanInfo> apps) {
        ArrayList<InsertOp> list = new ArrayList<InsertOp>();
        // Rows are built before the delete, so the table is emptied and refilled in quick
        // succession.
        for (AppScanInfo info : apps.values()) {
            ContentValues cv = new ContentValues();
            cv.put("package_name", info.packageName);
            cv.put("version_code", info.versionCode);
            cv.put("last_update_time", info.lastUpdateTime);
            list.add(new InsertOp("safeapp_table", cv));
        }
        delete("safeapp_table", null, null);
        if (!list.isEmpty())
            insertAll(list);
    }

    /**
     * Sets info.pending to true when a safeapp_table row with this package name exists and false
     * otherwise. After an exception the flag is left as it was.
     */
    public void refreshSafeAppFlag(AppScanInfo info) {
        Cursor c = null;
        try {
            c = query("safeapp_table", new String[]{
                    "package_name", "version_code", "last_update_time"
            }, "package_name=?", new String[]{
                    info.packageName
            }, null);

            if (c != null && c.moveToFirst()) {
                info.pending = true;
            } else {
                info.pending = false;
            }
        } catch (Exception e) {
            if (Logger2.DEBUG)
                e.printStackTrace();
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception exc) {
                }
            }
        }
    }

    public void removeFullDiskApps(List<PackageInfo> apps) {
        // Keys join package name and version code with a dash; for example, a row with name
        // "com.a" and version 12 becomes "com.a-12". Only an exact name and version match removes
        // an app.
        HashMap<String, Boolean> nameMaps = new HashMap<String, Boolean>();

        Cursor c = null;
        try {
            c = query("fulldiskapp_table",
                    new String[]{
                            "package_name", "version_code"
                    },
                    null,
                    null,
                    null);

            if (c != null && c.moveToFirst()) {
                do {
                    String name = c.getString(0);
                    int ver = c.getInt(1);
                    // Rows with an empty name are not added, so they can never match.
                    if (!TextUtils.isEmpty(name))
                        nameMaps.put(name + "-" + String.valueOf(ver), true);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            if (Logger2.DEBUG)
                e.printStackTrace();
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception ex) {
                }
            }
        }

        // The list is changed in place, so it must be mutable. Walking from the end means that
        // removing index i never shifts an element that has not been checked yet.
        int size = apps.size();
        for (int i = size - 1; i >= 0; i--) {
            PackageInfo info = apps.get(i);
            if (nameMaps.get(info.packageName + "-" + String.valueOf(info.versionCode)) != null)
                apps.remove(i);
        }
    }

    /**
     * Only appends; saving the same package and version twice stores two rows, which
     * removeFullDiskApps treats the same as one.
     */
    public void saveFullDiskApps(List<AppScanInfo> apps) {
        ArrayList<InsertOp> list = new ArrayList<InsertOp>();
        for (AppScanInfo info : apps) {
            ContentValues cv = new ContentValues();
            cv.put("package_name", info.packageName);
            cv.put("version_code", info.versionCode);
            list.add(new InsertOp("fulldiskapp_table", cv));
        }

        if (!list.isEmpty())
            insertAll(list);
    }

    /**
     * Matches on ssid and network id only, so both auto-scan and manual rows count.
     */
    public boolean isWifiScanned(String ssid, int networkId) {
        Cursor c = null;
        boolean rt = false;
        try {
            c = query("scanned_wifi_table", new String[]{
                    "ssid", "network_id", "is_secure"
            }, "ssid = ? and network_id = ?", new String[]{
                    ssid, String.valueOf(networkId)
            }, null);

            if (c != null && c.moveToFirst()) {
                rt = true;
            } else {
                rt = false;
            }
        } catch (Exception e) {
            if (Logger2.DEBUG)
                e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return rt;
    }

    public boolean isAutoScanned(String ssid, int networkId, boolean isAutoScan) {
        Cursor c = null;
        boolean rt = false;
        // The flag is stored as 1 or 0, so the boolean is turned into that form before it is bound
        // as a string argument.
        int isAuto = isAutoScan ? 1 : 0;
        try {
            c = query("scanned_wifi_table", new String[]{
                    "ssid", "network_id", "is_secure", "is_auto_scan"
            }, "ssid = ? and network_id = ? and is_auto_scan = ?", new String[]{
                    ssid, String.valueOf(networkId), String.valueOf(isAuto)
            }, null);

            if (c != null && c.moveToFirst()) {
                rt = true;
            } else {
                rt = false;
            }
        } catch (Exception e) {
            if (Logger2.DEBUG)
                e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return rt;
    }

    /**
     * Reads the first manual (is_auto_scan = 0) row for the network. Returns -1 when there is none
     * or the query throws. The finally block still closes the cursor after the early return.
     */
    public long getWifiLastUpdate(String ssid, int networkId) {
        Cursor c = null;
        try {
            c = query(
                    "scanned_wifi_table",
                    new String[]{
                            "last_update_time"
                    },
                    "ssid = ? and network_id = ? and is_auto_scan = ?",
                    new String[]{
                            ssid, String.valueOf(networkId), String.valueOf(0)
                    },
                    null);

            if (c != null && c.moveToFirst()) {
                return c.getLong(c.getColumnIndex("last_update_time"));
            }
        } catch (Exception e) {
            if (Logger2.DEBUG)
                e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return -1;
    }

    public boolean isWifiSecureRecent(String ssid, int networkId, boolean disableCheckTime) {
        boolean rt = false;
        Cursor c = null;
        try {
            c = query(
                    "scanned_wifi_table",
                    new String[]{
                            "ssid", "network_id", "is_secure", "last_update_time", "is_auto_scan"
                    },
                    "ssid = ? and network_id = ? and is_auto_scan = ?",
                    new String[]{
                            ssid, String.valueOf(networkId), String.valueOf(0)
                    },
                    null);

            // moveToLast picks the last row in the order the database returns, because no sort is
            // given. Since saveWifi only appends, several manual rows can exist for one network.
            if (c != null && c.moveToLast()) {
                boolean isSecure = c.getInt(c.getColumnIndex("is_secure")) == 1;
                if (disableCheckTime) {
                    rt = isSecure;
                } else {
                    long lastUpdate = c.getLong(c.getColumnIndex("last_update_time"));
                    Calendar calendar = Calendar.getInstance();
                    // The cutoff is the same local clock time one calendar day earlier. For
                    // example, at 10:00 the cutoff is 10:00 yesterday, so a row saved at 09:59
                    // yesterday gives false even when it is secure.
                    calendar.add(Calendar.DAY_OF_YEAR, -1);
                    long dayAgo = calendar.getTimeInMillis();
                    // When disableCheckTime is false, an insecure result stays false whatever its
                    // age.
                    rt = isSecure && lastUpdate >= dayAgo;
                }
            }
        } catch (Exception e) {
            if (Logger2.DEBUG)
                e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return rt;
    }

    /**
     * Always inserts a new auto-scan row stamped with the current time; earlier rows for the same
     * network are left as they are.
     */
    public void saveAutoScannedWifi(String ssid, int networkId, boolean isSecure) {
        ArrayList<InsertOp> ops = new ArrayList<InsertOp>();
        ContentValues cv = new ContentValues();
        cv.put("ssid", ssid);
        cv.put("network_id", networkId);
        cv.put("is_secure", isSecure ? 1 : 0);
        cv.put("last_update_time", System.currentTimeMillis());
        cv.put("is_auto_scan", 1);
        InsertOp insertOp = new InsertOp("scanned_wifi_table", cv);
        ops.add(insertOp);
        if (!ops.isEmpty())
            insertAll(ops);
    }

    /**
     * Same as saveAutoScannedWifi, except that the auto-scan flag comes from the caller.
     */
    public void saveWifi(String ssid, int networkId, boolean isSecure, boolean isAutoScan) {
        ArrayList<InsertOp> ops = new ArrayList<InsertOp>();
        ContentValues cv = new ContentValues();
        cv.put("ssid", ssid);
        cv.put("network_id", networkId);
        cv.put("is_secure", isSecure ? 1 : 0);
        cv.put("last_update_time", System.currentTimeMillis());
        cv.put("is_auto_scan", isAutoScan ? 1 : 0);
        InsertOp insertOp = new InsertOp("scanned_wifi_table", cv);
        ops.add(insertOp);
        if (!ops.isEmpty())
            insertAll(ops);
    }

    /**
     * Rewrites only existing manual rows for the network with a fresh timestamp and security flag.
     * If no such row exists, nothing is inserted.
     */
    public void updateWifiNotAutoScan(String ssid, int networkId, boolean isSecure) {
        ArrayList<UpdateOp> ops = new ArrayList<UpdateOp>();
        ContentValues cv = new ContentValues();
        cv.put("ssid", ssid);
        cv.put("network_id", networkId);
        cv.put("is_secure", isSecure ? 1 : 0);
        cv.put("last_update_time", System.currentTimeMillis());
        cv.put("is_auto_scan", 0);
        UpdateOp updateOp = new UpdateOp("scanned_wifi_table", cv, "ssid = ? and network_id = ? and is_auto_scan = ?", new String[]{
                ssid, String.valueOf(networkId), String.valueOf(0)
        });
        ops.add(updateOp);
        if (!ops.isEmpty())
            updateAll(ops);
    }

    /**
     * Synchronized on this object so that concurrent first calls create only one
     * AppPermissionsDao.
     */
    public synchronized AppPermissionsDao getScanDao() {
        if (scanDao == null)
            scanDao = new AppPermissionsDao(dbHelper);

        return scanDao;
    }

    public NetworkDao getNetworkDao() {
        return networkDao;
    }

    /**
     * Returns package names in database order; the list is empty when the table is empty or the
     * query fails.
     */
    public List<String> getPermissionPackages() {
        List<String> list = new ArrayList<String>();
        Cursor c = null;
        try {
            c = query(
                    "permission_table",
                    new String[]{
                            "package_name"
                    },
                    null,
                    null,
                    null);

            if (c != null && c.moveToFirst()) {
                do {
                    list.add(c.getString(c.getColumnIndex("package_name")));
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            if (Logger2.DEBUG)
                e.printStackTrace();
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception ex) {
                }
            }
        }
        return list;
    }

    public void savePermissionPackages(List<String> list) {
        // The table is cleared before the null and empty check, so a null or empty list leaves it
        // empty.
        delete("permission_table", null, null);
        if (list != null && list.size() > 0) {
            ArrayList<InsertOp> insertOps = new ArrayList<InsertOp>();
            for (String n : list) {
                ContentValues cv = new ContentValues();
                cv.put("package_name", n);
                insertOps.add(new InsertOp("permission_table", cv));
            }

            if (!insertOps.isEmpty())
                insertAll(insertOps);
        }
    }

    /**
     * Maps each package name to its row _id. If a name appears more than once, the last row read
     * wins.
     */
    public HashMap<String, Integer> getNotificationMap() {
        HashMap<String, Integer> list = new HashMap<String, Integer>();
        Cursor c = null;
        try {
            c = query(
                    "notification_apps",
                    new String[]{
                            "_id", "package_name"
                    },
                    null,
                    null,
                    null);

            if (c != null && c.moveToFirst()) {
                do {
                    list.put(
                            c.getString(c.getColumnIndex("package_name")),
                            c.getInt(c.getColumnIndex("_id"))
                            );
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            if (Logger2.DEBUG)
                e.printStackTrace();
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception ex) {
                }
            }
        }
        return list;
    }

    /**
     * Only appends and does not deduplicate. The list must not be null, because the enhanced for
     * loop throws on null.
     */
    public void saveNotificationApps(List<String> list) {
        ArrayList<InsertOp> insertOps = new ArrayList<InsertOp>();
        for (String n : list) {
            ContentValues cv = new ContentValues();
            cv.put("package_name", n);
            insertOps.add(new InsertOp("notification_apps", cv));
        }

        if (!insertOps.isEmpty())
            insertAll(insertOps);
    }


    /**
     * Deletes the rows for this name and returns true only if at least one was removed. A second
     * call with the same name therefore returns false, and a null or empty name returns false
     * without touching the database.
     */
    public boolean isNotificationApp(String name) {
        boolean rt = true;
        if (!TextUtils.isEmpty(name)) {
            rt = delete("notification_apps", "package_name = ?", new String[]{
                    name
            }) < 1 ? false : true;
        } else {
            rt = false;
        }
        return rt;
    }

    public void savePurchases(List<Purchase> list) {
        // Existing purchases are cleared before the list is checked, so passing null or an empty
        // list removes all stored purchases.
        clearPurchases();
        if (list != null && list.size() > 0) {
            ArrayList<InsertOp> insertOps = new ArrayList<InsertOp>();
            for (Purchase p : list) {
                ContentValues cv = new ContentValues();
                cv.put("item_type", p.getItemType());
                // The item type, original JSON and signature are stored as they are, so
                // getPurchases can rebuild each Purchase through its three-argument constructor.
                cv.put("json", p.getOriginalJson());
                cv.put("signature", p.getSignature());
                insertOps.add(new InsertOp("purchase_table", cv));
            }

            if (!insertOps.isEmpty())
                insertAll(insertOps);
        }
    }

    public void clearPurchases() {
        delete("purchase_table", null, null);
    }

    public List<Purchase> getPurchases() {
        List<Purchase> purchases = new ArrayList<Purchase>();
        Cursor c = null;
        try {
            c = query("purchase_table", new String[]{
                    "item_type", "json", "signature"
            }, null, null, null);

            if (c != null && c.moveToFirst()) {
                do {
                    purchases.add(new Purchase(
                            c.getString(c.getColumnIndex("item_type")),
                            c.getString(c.getColumnIndex("json")),
                            c.getString(c.getColumnIndex("signature"))));
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            if (Logger2.DEBUG)
                e.printStackTrace();
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception ex) {
                }
            }
        }
        return purchases;
    }

    public void saveSkus(List<SkuDetails> list) {
        // Replaces the whole SKU table; a null or empty list leaves it empty.
        delete("sku_table", null, null);
        if (list != null && list.size() > 0) {
            ArrayList<InsertOp> insertOps = new ArrayList<InsertOp>();
            for (SkuDetails p : list) {
                ContentValues cv = new ContentValues();
                cv.put("json", p.getJson());
                // Each row gets its own currentTimeMillis reading, so rows from one call can
                // differ by a few milliseconds; getSkuLastUpdate reads only the first row.
                cv.put("last_update", System.currentTimeMillis());
                insertOps.add(new InsertOp("sku_table", cv));
            }

            if (!insertOps.isEmpty())
                insertAll(insertOps);
        }
    }

    public List<SkuDetails> getSkus() {
        List<SkuDetails> purchases = new ArrayList<SkuDetails>();
        Cursor c = null;
        try {
            c = query("sku_table", new String[]{"json"}, null, null, null);
            if (c != null && c.moveToFirst()) {
                do {
                    purchases.add(new SkuDetails(
                            c.getString(c.getColumnIndex("json"))));
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            if (Logger2.DEBUG)
                e.printStackTrace();
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception ex) {
                }
            }
        }
        return purchases;
    }

    /**
     * Returns the last_update of the first stored row, or 0 when the table is empty or the query
     * fails, so 0 means no SKUs have been saved.
     */
    public long getSkuLastUpdate() {
        Cursor c = null;
        try {
            c = query("sku_table", new String[]{"last_update"}, null, null, null);
            if (c != null && c.moveToFirst()) {
                return c.getLong(c.getColumnIndex("last_update"));
            }
        } catch (Exception e) {
            if (Logger2.DEBUG)
                e.printStackTrace();
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception ex) {
                }
            }
        }
        return 0;
    }
}
