/*
 * Upgrades a SQLite schema one version at a time by reflection. For each version from oldVersion
 * up to newVersion minus one, upgradeDb finds the declared method whose DatabaseVersion old equals
 * that version and invokes it on the same database. Before any step runs it sets an upgraded flag
 * in PreferenceStore. After all steps finish it writes an empty string to a stored user key.
 */
package com.hi.security.database.update;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.hi.security.database.DatabaseVersion;

import java.lang.reflect.Method;

import unnamed.DbHelper;
import unnamed.DbUtils;
import unnamed.Logger2;
import unnamed.ScanTableSql;
import unnamed.SchemaV2;
import unnamed.SchemaV3;
import unnamed.SchemaV4;
import unnamed.SchemaV5;
import unnamed.SchemaV6;
import unnamed.SchemaV9;
import unnamed.PreferenceStore;
import unnamed.TableV3;
import unnamed.TableV9;
import unnamed.ViewV6;

public class DatabaseUpgrade extends DbHelper.Upgrade {
	private static final String TAG = "DatabaseUpgrade";

	public DatabaseUpgrade(Context context) {
		super(context);
	}

	/**
	 * 数据库升级、版本号发生改变时，调到这边处理
	 */
	@Override
	public boolean upgradeDb(SQLiteDatabase db, int oldVersion,
			int newVersion) {

		// The flag is committed before any step runs, so it stays set even if a later step throws.
		markDatabaseUpgraded();

		// 查找注解过的方法，逐次升级并执行注解中的方法升级数据库 /////////////////////////////////////
		Method[] methods = getClass().getDeclaredMethods();
		Method upgradeMethod;
		// Example: oldVersion 3 and newVersion 6 run the steps annotated old 3, 4 and 5, in that
		// order.
		while (oldVersion < newVersion) {

			upgradeMethod = null;
			// getDeclaredMethods sees only this class's own methods and returns them in no fixed
			// order, so if two methods shared one old value, either could be the one picked.
			for (Method method : methods) {
				if (method.isAnnotationPresent(DatabaseVersion.class)
						&& oldVersion == method.getAnnotation(
								DatabaseVersion.class).old()) {
					upgradeMethod = method;
					break;
				}
			}

			// A version with no matching method is skipped without error, and the loop still
			// advances past it.
			if (upgradeMethod != null) {
				try {
					// Steps must be public and take one SQLiteDatabase. Otherwise invoke throws
					// and the catch below rethrows it.
					upgradeMethod.invoke(this, db);
					Logger2.log(TAG, "upgrade oldVersion: " + oldVersion
							+ ", newVersion : " + newVersion);
				} catch (Exception e) {
					// A failing step stops the upgrade; later steps do not run.
					e.printStackTrace();
					throw new SQLException("upgrade failed at oldVersion: "
							+ oldVersion, e);
				}
			}

			oldVersion++;
		}

		// end update table
		PreferenceStore prefs = PreferenceStore.getInstance(mContext);
		// Reached only when every step succeeded, because a failing step throws out of the method
		// first.
		prefs.edit();
		prefs.putString("key_ab_test_user", "");
		prefs.commit();
		return false;
	}

	private void markDatabaseUpgraded() {
		PreferenceStore prefs = PreferenceStore.getInstance(mContext);
		prefs.edit();
		prefs.putBoolean("key_data_base_upgraded", true);
		prefs.commit();
	}

	@DatabaseVersion(old = 1)
	public void upgrade1To2(SQLiteDatabase db) {
		Logger2.log(TAG, "upgrade1To2");
		db.execSQL(SchemaV2.CREATE_TABLE_1);
		db.execSQL(SchemaV2.CREATE_TABLE_2);
	}

	@DatabaseVersion(old = 2)
	public void upgrade2To3(SQLiteDatabase db) {
		Logger2.log(TAG, "upgrade2To3");

		db.execSQL(SchemaV3.CREATE_TABLE_1);
		db.execSQL(SchemaV3.CREATE_TABLE_2);
		db.execSQL(ScanTableSql.CREATE_TABLE);
		db.execSQL(TableV3.CREATE_TABLE_1);
		db.execSQL(TableV3.CREATE_TABLE_2);
	}

	@DatabaseVersion(old = 3)
	public void upgrade3To4(SQLiteDatabase db) {
		Logger2.log(TAG, "upgrade3To4");
		db.execSQL(SchemaV4.CREATE_TABLE_1);
		db.execSQL(SchemaV4.CREATE_TABLE_2);
	}

	@DatabaseVersion(old = 4)
	public void upgrade4To5(SQLiteDatabase db) {
		Logger2.log(TAG, "upgrade4To5");
		db.execSQL(SchemaV5.CREATE_TABLE);
	}

	@DatabaseVersion(old = 5)
	public void upgrade5To6(SQLiteDatabase db) {
		Logger2.log(TAG, "upgrade5To6");
		db.execSQL(SchemaV6.CREATE_TABLE);
		db.execSQL(ViewV6.CREATE_VIEW);
	}

	@DatabaseVersion(old = 6)
	public void upgrade6To7(SQLiteDatabase db) {
		// Makes no schema change, so the step from 6 to 7 only logs.
		Logger2.log(TAG, "upgrade6To7");

	}

	@DatabaseVersion(old = 7)
	public void upgrade7To8(SQLiteDatabase db) {
		Logger2.log(TAG, "upgrade7To8");
		// add column to table "scanned_wifi_table"
		DbUtils.addColumn(db, "scanned_wifi_table",
				"last_update_time", "text", null);
		DbUtils.addColumn(db, "scanned_wifi_table",
				"is_auto_scan", "text", null);
	}

	@DatabaseVersion(old = 8)
	public void upgrade8TO9(SQLiteDatabase db) {
		Logger2.log(TAG, "upgrade8To9 begin!");
		db.execSQL(SchemaV9.CREATE_TABLE);
		db.execSQL(TableV9.CREATE_TABLE);
		Logger2.log(TAG, "upgrade8To9 success!");
	}
}
