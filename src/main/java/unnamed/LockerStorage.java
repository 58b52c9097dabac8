/*
 * Reads and writes the applock_locker table, where each locked component is stored in the
 * componentname column as a flattened ComponentName string. Reads turn those strings back into
 * ComponentNames, inserts skip components already stored, and deletes remove rows by exact name or
 * by package prefix. All access goes through the AppDataStore passed in; the Context argument is
 * not kept.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.hi.security.function.applock.model.bean.LockerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is a part of Database.
 */
public class LockerStorage {
    private AppDataStore mDatabase = null;
    public LockerStorage(Context context, AppDataStore database) {
        mDatabase = database;
    }

    // Get locked applications.
    public List<ComponentName> getLockedComponents() {
        List<ComponentName> components = new ArrayList<ComponentName>();
        Cursor cursor = mDatabase.query("applock_locker", null, null, null, null);

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String componentStr = cursor.getString(cursor.getColumnIndex("componentname"));
                    ComponentName cn = null;
                    // Falls back to the local parser when the platform lacks unflattenFromString
                    // and throws NoSuchMethodError.
                    try {
                        cn = ComponentName.unflattenFromString(componentStr);
                    } catch (NoSuchMethodError e) {
                        cn = unflattenComponent(componentStr);
                    }
                    // Strings that cannot be parsed are skipped instead of ending the read.
                    if (cn != null) {
                        components.add(cn);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }

        // Returns null rather than an empty list when no row parsed, so callers must check for
        // null; a read that throws part way keeps the rows parsed before the exception.
        if (components.isEmpty()) {
            components = null;
        }
        return components;
    }

    /**
     * Splits at the first slash and expands a class name that starts with a dot relative to the
     * package; for example "com.example/.Main" gives class "com.example.Main", while a name with
     * no slash or nothing after it returns null.
     */
    private static ComponentName unflattenComponent(String name) {
        int sep = name.indexOf('/');
        if (sep < 0 || (sep + 1) >= name.length()) {
            return null;
        }
        String pkg = name.substring(0, sep);
        String cls = name.substring(sep + 1);
        if (cls.length() > 0 && cls.charAt(0) == '.') {
            cls = pkg + cls;
        }
        return new ComponentName(pkg, cls);
    }

    /**
     * True when the raw query returns at least one row; a null cursor or any exception gives
     * false.
     */
    private boolean hasRow(String sql) {
        Cursor cursor = mDatabase.rawQuery(sql);
        if (null != cursor) {
            try {
                if (cursor.moveToNext()) {
                    return true;
                }
                return false;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Exact match on the flattened name; a null cursor or an exception counts as not stored.
     */
    private boolean hasLocker(String componentName) {
        Cursor cursor = mDatabase.query("applock_locker", null, "componentname=?",
                new String[] { componentName }, null);
        if (null != cursor) {
            try {
                return cursor.moveToNext();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Components already in the table are skipped and the rest are written in one insertAll call,
     * with no call when all exist; every item needs a non-null componentName.
     */
    public void insertLockers(LockerItem... shadowItems) {
        List<InsertOp> inserts = new ArrayList<InsertOp>();
        for (LockerItem shadowItem : shadowItems) {
            if (!hasLocker(shadowItem.componentName.flattenToString())) {
                ContentValues values = new ContentValues();
                shadowItem.fillContentValues(values, "applock_locker");
                inserts.add(new InsertOp("applock_locker", values));
            }
        }
        if (!inserts.isEmpty()) {
            mDatabase.insertAll(inserts);
        }
    }

    /**
     * Builds one delete by exact flattened name per item and sends them as a single batch; an
     * empty argument list sends nothing.
     */
    public void deleteLockers(LockerItem... shadowItems) {
        ArrayList<DeleteOp> deletes = new ArrayList<DeleteOp>();
        for (LockerItem shadowItem : shadowItems) {
            deletes.add(new DeleteOp("applock_locker", "componentname=?",
                    new String[] { shadowItem.componentName.flattenToString() }));
        }
        if (!deletes.isEmpty()) {
            mDatabase.deleteBatch(deletes);
        }
    }

    public void deleteLockersByPackage(String pkg) {
        ArrayList<DeleteOp> deletes = new ArrayList<DeleteOp>();
        // Matches flattened names that start with "pkg/", so every component of the package is
        // removed in one delete.
        deletes.add(new DeleteOp("applock_locker", "substr(componentname, 1, length(?)) = ?",
                new String[] { pkg + "/", pkg + "/" }));
        // For example, pkg "com.example" removes "com.example/com.example.Main" but not
        // "com.example.extra/X", because the slash ends the prefix.
        mDatabase.deleteBatch(deletes);
    }
}
