/*
 * Opens security.db at version 9 and wraps its reads and writes. On a fresh install, onCreate
 * builds every table, view and added column in upgrade order; an older file goes through
 * DatabaseUpgrade instead. Reads log an SQLException and return null. Single writes and batches
 * wrap the exception in DbException, and each batch runs in one transaction.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.hi.security.database.update.DatabaseUpgrade;

import java.util.List;

/**
 * Opens the app's database. A new install gets the whole current schema in onCreate; an older
 * one is brought up step by step by DatabaseUpgrade.
 */
public class DbHelper extends SQLiteOpenHelper {
    private static final String TAG = "DbHelper";
    public static final String DB_NAME = "security.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs. onCreate
     * must also build whatever the new step adds, or fresh installs will miss it.
     */
    public static final int DB_VERSION = 9;

    /** The only table of version 1: key/value settings. */
    public static final String CREATE_TABLE_SETTINGS = "CREATE TABLE IF NOT EXISTS settings ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, value TEXT)";

    private final Context context;

    /**
     * Upgrade steps from an older version; see DatabaseUpgrade.
     */
    public static abstract class Upgrade {
        protected Context mContext;

        public Upgrade(Context context) {
            mContext = context;
        }

        public abstract boolean upgradeDb(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    public DbHelper(Context context) {
        // Application context, so a long-lived helper does not keep an activity alive.
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
        this.context = context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The tables of every version in the order the upgrade steps add them, so a new install
        // ends with the same schema as an upgraded one.
        db.execSQL(CREATE_TABLE_SETTINGS);
        db.execSQL(SchemaV2.CREATE_TABLE_1);
        db.execSQL(SchemaV2.CREATE_TABLE_2);
        db.execSQL(SchemaV3.CREATE_TABLE_1);
        db.execSQL(SchemaV3.CREATE_TABLE_2);
        db.execSQL(ScanTableSql.CREATE_TABLE);
        db.execSQL(TableV3.CREATE_TABLE_1);
        db.execSQL(TableV3.CREATE_TABLE_2);
        db.execSQL(SchemaV4.CREATE_TABLE_1);
        db.execSQL(SchemaV4.CREATE_TABLE_2);
        db.execSQL(SchemaV5.CREATE_TABLE);
        db.execSQL(SchemaV6.CREATE_TABLE);
        db.execSQL(ViewV6.CREATE_VIEW);
        // addColumn alters an existing table, so these calls must come after the statement that
        // creates scanned_wifi_table.
        DbUtils.addColumn(db, "scanned_wifi_table", "last_update_time", "text", null);
        DbUtils.addColumn(db, "scanned_wifi_table", "is_auto_scan", "text", null);
        db.execSQL(SchemaV9.CREATE_TABLE);
        db.execSQL(TableV9.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The helper calls this inside its own transaction with the on-disk and target versions,
        // for example 5 and 9. The boolean that DatabaseUpgrade returns is ignored here.
        new DatabaseUpgrade(context).upgradeDb(db, oldVersion, newVersion);
    }

    /**
     * Returns null when the query fails; the caller closes the cursor.
     */
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String orderBy) {
        try {
            // getWritableDatabase may create or upgrade the file on first use, so the first query
            // can be slow, and an open failure is caught here too.
            return getWritableDatabase().query(table, columns, selection, selectionArgs, null,
                    null, orderBy);
        } catch (SQLException e) {
            // The error is logged and swallowed, so callers must null-check the cursor.
            Logger2.log(TAG, "query " + table + " failed: " + e);
            return null;
        }
    }

    /**
     * Returns null when the query fails; the caller closes the cursor.
     */
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        try {
            return getWritableDatabase().rawQuery(sql, selectionArgs);
        } catch (SQLException e) {
            Logger2.log(TAG, "rawQuery failed: " + e);
            return null;
        }
    }

    public long insert(String table, ContentValues values) throws DbException {
        try {
            // Unlike insert, insertOrThrow throws on a constraint error instead of returning -1,
            // so the failure surfaces as DbException; on success it returns the new row id.
            return getWritableDatabase().insertOrThrow(table, null, values);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public int update(String table, ContentValues values, String selection,
                      String[] selectionArgs) throws DbException {
        try {
            // Returns the number of rows changed; a selection that matches nothing gives 0, not an
            // error.
            return getWritableDatabase().update(table, values, selection, selectionArgs);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public int delete(String table, String selection, String[] selectionArgs) throws DbException {
        try {
            // A null selection deletes every row of the table.
            return getWritableDatabase().delete(table, selection, selectionArgs);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /**
     * The three typed entry points share runBatch, and the list type only limits what callers can
     * pass. Each returns true or throws; none returns false.
     */
    public boolean insertAll(List<InsertOp> ops) throws DbException {
        return runBatch(ops);
    }

    public boolean updateAll(List<UpdateOp> ops) throws DbException {
        return runBatch(ops);
    }

    public boolean deleteAll(List<DeleteOp> ops) throws DbException {
        return runBatch(ops);
    }

    /**
     * Runs the ops in one transaction: either all are written or, on an error, none.
     */
    private boolean runBatch(List<?> ops) throws DbException {
        SQLiteDatabase db;
        try {
            // The database is opened outside the transaction's try, so an open failure throws
            // before beginTransaction and endTransaction is never called without a transaction.
            db = getWritableDatabase();
        } catch (SQLException e) {
            throw new DbException(e);
        }
        db.beginTransaction();
        try {
            // An empty list commits an empty transaction and still returns true.
            for (Object op : ops) {
                if (op instanceof InsertOp) {
                    InsertOp insert = (InsertOp) op;
                    db.insertOrThrow(insert.table, null, insert.values);
                } else if (op instanceof UpdateOp) {
                    UpdateOp update = (UpdateOp) op;
                    // The counts from update and delete are not checked, so an op that matches no
                    // rows does not fail the batch.
                    db.update(update.table, update.values, update.selection, update.selectionArgs);
                } else {
                    // Any op that is neither an InsertOp nor an UpdateOp is taken to be a
                    // DeleteOp; through the typed entry points only these three kinds arrive.
                    DeleteOp delete = (DeleteOp) op;
                    db.delete(delete.table, delete.selection, delete.selectionArgs);
                }
            }
            // The transaction is marked successful only after every op has run; if any op throws,
            // endTransaction rolls all of them back.
            db.setTransactionSuccessful();
            return true;
        } catch (SQLException e) {
            // Only SQLException is wrapped; other runtime exceptions also roll back through the
            // finally block but pass up unwrapped.
            throw new DbException(e);
        } finally {
            // This commits or rolls back, depending on whether setTransactionSuccessful was
            // reached.
            db.endTransaction();
        }
    }
}
