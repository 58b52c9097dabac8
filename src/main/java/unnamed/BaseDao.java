/*
 * Runs database work through a DbHelper under one lock per DAO, so calls on the same DAO never
 * overlap. A subclass must set dbHelper before any call. Writes catch DbException, log it and
 * return a failure value (-1, false or 0), so callers check the result instead of catching.
 * Queries pass straight through without catching.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.List;

/**
 * Store over a DbHelper that the subclass sets. Write errors are logged and reported by the
 * return value instead of thrown.
 */
public class BaseDao {
    private static final String TAG = "BaseDao";
    /**
     * All operations, including queries, synchronize on this one object, which subclasses can use
     * for their own multi-step work.
     */
    protected final Object lock = new Object();
    /**
     * Left null here; subclasses assign it, and every method uses it directly.
     */
    protected DbHelper dbHelper;
    protected Context context;

    public BaseDao(Context context) {
        // The application context is kept, so the DAO does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Returns null when the query fails; the caller closes the cursor.
     */
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String orderBy) {
        synchronized (lock) {
            return dbHelper.query(table, columns, selection, selectionArgs, orderBy);
        }
    }

    public Cursor rawQuery(String sql) {
        synchronized (lock) {
            // No selection arguments are passed, so any values must already be inside the SQL
            // text, and errors are not caught here.
            return dbHelper.rawQuery(sql, null);
        }
    }

    /**
     * Returns the new row id, or -1 when the insert fails.
     */
    public long insert(String table, ContentValues values) {
        synchronized (lock) {
            try {
                return dbHelper.insert(table, values);
            } catch (DbException e) {
                Logger2.log(TAG, "insert " + table + " failed: " + e);
                return -1;
            }
        }
    }

    /**
     * True when at least one row was changed.
     */
    public boolean update(String table, ContentValues values, String selection,
                          String[] selectionArgs) {
        synchronized (lock) {
            try {
                return dbHelper.update(table, values, selection, selectionArgs) > 0;
            } catch (DbException e) {
                Logger2.log(TAG, "update " + table + " failed: " + e);
                return false;
            }
        }
    }

    /**
     * Returns the number of rows deleted, 0 when the delete fails.
     */
    public int delete(String table, String selection, String[] selectionArgs) {
        synchronized (lock) {
            try {
                // A result of 0 is the same whether the delete failed or simply matched no rows;
                // only the log tells them apart.
                return dbHelper.delete(table, selection, selectionArgs);
            } catch (DbException e) {
                Logger2.log(TAG, "delete " + table + " failed: " + e);
                return 0;
            }
        }
    }

    public boolean insertAll(List<InsertOp> ops) {
        synchronized (lock) {
            try {
                // Returns the helper's own result for the batch, or false when it throws.
                return dbHelper.insertAll(ops);
            } catch (DbException e) {
                Logger2.log(TAG, "insertAll failed: " + e);
                return false;
            }
        }
    }

    public boolean updateAll(List<UpdateOp> ops) {
        synchronized (lock) {
            try {
                return dbHelper.updateAll(ops);
            } catch (DbException e) {
                Logger2.log(TAG, "updateAll failed: " + e);
                return false;
            }
        }
    }

    public boolean deleteBatch(List<DeleteOp> ops) {
        synchronized (lock) {
            try {
                // Passes the whole list to the helper's deleteAll in a single call.
                return dbHelper.deleteAll(ops);
            } catch (DbException e) {
                Logger2.log(TAG, "deleteBatch failed: " + e);
                return false;
            }
        }
    }
}
