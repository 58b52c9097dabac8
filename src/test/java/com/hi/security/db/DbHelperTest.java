package com.hi.security.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.TreeMap;

import unnamed.DbHelper;
import unnamed.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

    /** Each table and view with its columns ("name type"), read from the database itself. */
    private static Map<String, String> schema(SQLiteDatabase db) {
        // A TreeMap keeps names sorted, so the equality check does not depend on the order
        // sqlite_master returns rows in.
        Map<String, String> tables = new TreeMap<String, String>();
        // Skips SQLite's internal tables and android_metadata, which Android adds on its own and
        // which are not part of the schema under test.
        Cursor c = db.rawQuery("SELECT type, name FROM sqlite_master WHERE type IN ('table', 'view')"
                + " AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'", null);
        while (c.moveToNext()) {
            StringBuilder cols = new StringBuilder(c.getString(0));
            // In table_info rows, column 1 is the column name and column 2 its declared type,
            // giving entries such as "table, _id INTEGER, ssid TEXT".
            Cursor info = db.rawQuery("PRAGMA table_info(" + c.getString(1) + ")", null);
            while (info.moveToNext()) {
                cols.append(", ").append(info.getString(1)).append(' ').append(info.getString(2));
            }
            info.close();
            tables.put(c.getString(1), cols.toString());
        }
        c.close();
        return tables;
    }

    @Test
    public void freshInstallAndUpgradeFromVersion1EndWithTheSameSchema() {
        Context ctx = RuntimeEnvironment.getApplication();
        DbHelper fresh = new DbHelper(ctx);
        SQLiteDatabase db = fresh.getWritableDatabase();
        assertEquals(9, db.getVersion());
        Map<String, String> created = schema(db);
        fresh.close();
        // Deletes the file so the version-1 database below starts from nothing.
        ctx.deleteDatabase(DbHelper.DB_NAME);

        // An install at version 1 holds only the settings table.
        SQLiteDatabase v1 = ctx.openOrCreateDatabase(DbHelper.DB_NAME, 0, null);
        v1.execSQL(DbHelper.CREATE_TABLE_SETTINGS);
        v1.execSQL("INSERT INTO settings (key, value) VALUES ('k', 'v')");
        // Version 1 makes the helper's next open run the upgrade path to version 9 instead of
        // onCreate.
        v1.setVersion(1);
        v1.close();

        DbHelper upgraded = new DbHelper(ctx);
        db = upgraded.getWritableDatabase();
        assertEquals(9, db.getVersion());
        assertEquals(created, schema(db));
        // Both routes must end with 15 tables and views in total.
        assertEquals(15, created.size());
        assertEquals("table, _id INTEGER, ssid TEXT, network_id INTEGER, is_secure INTEGER,"
                + " last_update_time TEXT, is_auto_scan TEXT", created.get("scanned_wifi_table"));
        assertEquals("view, ssid TEXT", created.get("secure_wifi_view"));
        // The row written at version 1 must survive the upgrade unchanged.
        Cursor c = db.rawQuery("SELECT value FROM settings WHERE key = 'k'", null);
        assertTrue(c.moveToFirst());
        assertEquals("v", c.getString(0));
        c.close();
        upgraded.close();
        assertTrue(PreferenceStore.getInstance(ctx).getBoolean("key_data_base_upgraded", false));
    }
}
