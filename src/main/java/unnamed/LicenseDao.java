/*
 * Looks up SSIDs in the auto scan table and the secure Wi-Fi view, and adds SSIDs to the auto scan
 * table.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Per-SSID record of the automatic Wi-Fi switch scan (auto_scan_wifi_table), and whether a
 * scan found the network password protected (secure_wifi_view).
 */
public class LicenseDao {
    private static final String TAG = "LicenseDao";
    private DbHelper dbHelper;

    public LicenseDao(DbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public boolean hasRecord(String ssid) {
        return hasRow("auto_scan_wifi_table", ssid);
    }

    public boolean hasPassword(String ssid) {
        return hasRow("secure_wifi_view", ssid);
    }

    public void addRecord(String ssid) {
        ContentValues cv = new ContentValues();
        cv.put("ssid", ssid);
        try {
            // An insert error is logged rather than thrown, so callers cannot tell whether the row
            // was added.
            dbHelper.insert("auto_scan_wifi_table", cv);
        } catch (DbException e) {
            Logger2.log(TAG, "addRecord failed: " + e);
        }
    }

    private boolean hasRow(String table, String ssid) {
        // Returns true when at least one row matches. A null cursor counts as no row, and the
        // cursor is closed on every path.
        Cursor c = dbHelper.query(table, new String[]{"ssid"}, "ssid = ?", new String[]{ssid}, null);
        if (c == null) {
            return false;
        }
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }
}
