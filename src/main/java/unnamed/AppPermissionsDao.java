/*
 * Stores one row per package in the app_permissions table through DbHelper. Each row holds the
 * package's permissions joined with ';', plus the is_first_update and has_app_exit_showed flags
 * kept as the strings "true" or "false". Single-row methods query, insert, update or delete by
 * pkg_name. addPendingPermissions collects inserts with both flags off in an in-memory queue, and
 * backupAll writes that queue in one insertAll call. Reads parse the flags case-insensitively and
 * split permissions back on ';', while write failures from DbException are printed and reported
 * through return codes rather than thrown.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class AppPermissionsDao {

    private DbHelper db;
    /**
     * Queued InsertOps waiting for backupAll; the list is emptied only after a successful
     * insertAll or by clearPending, so a failed backup keeps its entries for the next call.
     */
    private List<InsertOp> pendingInserts;

    public AppPermissionsDao(DbHelper db) {
        super();
        this.db = db;
        this.pendingInserts = new ArrayList<>(16);
    }

    public boolean isEmpty() {
        Cursor cursor = db.query("app_permissions", null,
                null, null, null);
        // A null cursor and a cursor with no first row both count as an empty table.
        boolean empty = cursor == null || !cursor.moveToFirst();
        if (cursor != null) {
            cursor.close();
        }
        return empty;
    }

    public void addPendingPermissions(String pkgName, String[] permissions) {
        // Null or empty arrays are ignored, so no row is queued for a package without permissions.
        if (permissions == null || permissions.length <= 0) {
            return;
        }

        // Queued rows always get is_first_update and has_app_exit_showed set to "false".
        ContentValues cv = buildDefaultValues(pkgName, permissions);
        InsertOp op = new InsertOp("app_permissions", cv);
        pendingInserts.add(op);
    }

    public void backupAll() {
        boolean result = false;
        try {
            // result stays false when insertAll throws, which sends the finally block down the
            // failure branch and keeps the queue intact.
            result = db.insertAll(pendingInserts);
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            if (result) {
                // The count is read before clear, so it is the number of rows just written.
                Logger2.log("AppPermissionsDao", "备份所有应用的权限成功，备份应用数量为：" + pendingInserts.size());
                pendingInserts.clear();
            } else {
                Logger2.log("AppPermissionsDao", "备份所有应用的权限失败！");
            }
        }
    }

    public void clearPending() {
        if (pendingInserts == null) {
            // Recreates the list if it is null so later addPendingPermissions calls have a list to
            // add to.
            pendingInserts = new ArrayList<>(16);
        } else {
            pendingInserts.clear();
        }
    }

    public boolean isFirstUpdate(String pkgName) {
        boolean firstUpdate = false;
        Cursor cursor = db.query("app_permissions", new String[]{"is_first_update"},
                "pkg_name=?", new String[]{pkgName}, null);
        boolean hasValue = cursor != null && cursor.moveToFirst();
        if (hasValue) {
            int index = cursor.getColumnIndex("is_first_update");
            String str = cursor.getString(index);
            // Only the first matching row is read; the flag is true only for the stored text
            // "true" in any letter case, and "false", any other text or a missing row gives false.
            firstUpdate = str.equalsIgnoreCase("true");
        }

        if (cursor != null) {
            cursor.close();
        }
        return firstUpdate;
    }

    public int deletePermissions(String pkgName) {
        // -1 means either a null or empty pkgName or a DbException; otherwise this is the deleted
        // row count returned by db.delete.
        int rowsDeleted = -1;
        if (pkgName != null && !pkgName.isEmpty()) {
            String selection = "pkg_name=?";
            String[] selectionArgs = {pkgName};
            try {
                rowsDeleted = db.delete("app_permissions", selection, selectionArgs);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return rowsDeleted;
    }

    public long insertPermissions(String pkgName, String[] permissions, boolean isFirstUpdate) {
        // Stays 0 if db.insert throws, so callers see 0 for a failed insert and -1 for an empty
        // permissions array.
        long newRowId = 0;
        if (permissions == null || permissions.length == 0) {
            return -1;
        } // 参数不合法

        // New rows always start with has_app_exit_showed "false"; the caller chooses
        // is_first_update.
        ContentValues values = buildValues(pkgName, permissions, isFirstUpdate, false);
        try {
            newRowId = db.insert("app_permissions", values);
        } catch (DbException e) {
            e.printStackTrace();
        }

        return newRowId;
    }

    public void deleteAll() {
        try {
            db.delete("app_permissions", null, null);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public boolean hasAppExitShowed(String pkgName) {
        boolean appExitShowed = false;
        Cursor cursor = db.query("app_permissions", new String[]{"has_app_exit_showed"},
                "pkg_name=?", new String[]{pkgName}, null);
        boolean hasValue = cursor != null && cursor.moveToFirst();
        if (hasValue) {
            int index = cursor.getColumnIndex("has_app_exit_showed");
            String str = cursor.getString(index);
            appExitShowed = str.equalsIgnoreCase("true");
        }

        if (cursor != null) {
            cursor.close();
        }
        return appExitShowed;
    }

    public String[] getPermissions(String pkgName) {
        String[] permissions = null;
        Cursor cursor = db.query("app_permissions", null, "pkg_name=?", new String[]{pkgName}, null);
        boolean hasValue = cursor != null && cursor.moveToFirst();
        if (hasValue) {
            int index = cursor.getColumnIndex("permissions");
            String str = cursor.getString(index);
            // Reverses joinPermissions: "a;b" gives {"a","b"}, and an empty stored string gives a
            // one-element array holding "". With no row the method returns null.
            permissions = str.split(";");
        }

        if (cursor != null) {
            cursor.close();
        }
        return permissions;
    }

    public boolean exists(String pkgName) {
        // Used as the guard in updatePermissions and setAppExitShowed; it opens and closes its own
        // cursor, separately from the write that follows.
        Cursor cursor = db.query("app_permissions", null, "pkg_name=?", new String[]{pkgName}, null);
        boolean hasValue = cursor != null && cursor.moveToFirst();
        if (cursor != null) {
            cursor.close();
        }
        return hasValue;
    }

    public int updatePermissions(String pkgName, String[] permissions) {
        int affectedRows = 0;
        if (!exists(pkgName)) {
            // With no row yet, the result is the new row id cast to int, or -1 or 0 from
            // insertPermissions, not a row count.
            affectedRows = (int) insertPermissions(pkgName, permissions, true);
        } else {
            // The update rewrites pkg_name, permissions and is_first_update only, so
            // has_app_exit_showed keeps its stored value.
            ContentValues values = new ContentValues();
            values.put("pkg_name", pkgName);
            String joined = joinPermissions(permissions);
            values.put("permissions", joined);
            values.put("is_first_update", "true");
            try {
                String selection = "pkg_name=?";
                String[] selectionArgs = {pkgName};
                affectedRows = db.update("app_permissions", values, selection, selectionArgs);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

        return affectedRows;
    }

    public int setAppExitShowed(String pkgName, boolean showed) {
        // Results: -1 when the package has no row, 0 when the update throws, otherwise the updated
        // row count.
        int affectedRows = -1;
        if (!exists(pkgName)) {
            // 无法一条记录都没有，就来设置ExitShowed属性了
            return affectedRows;
        } else {
            ContentValues values = new ContentValues();
            String str = showed ? "true" : "false";
            values.put("has_app_exit_showed", str);

            try {
                String selection = "pkg_name=?";
                String[] selectionArgs = {pkgName};
                affectedRows = db.update("app_permissions", values, selection, selectionArgs);
            } catch (DbException e) {
                e.printStackTrace();
                affectedRows = 0;
            }
        }

        return affectedRows;
    }

    private String joinPermissions(String[] permissions) {
        StringBuilder sb = new StringBuilder();
        if (permissions != null && permissions.length > 0) {
            for (String permission : permissions) {
                sb.append(permission).append(";");
            }

            // Every element was followed by ';', so dropping the last character turns "a;b;" into
            // "a;b"; the guard above keeps this from running on an empty builder.
            sb.deleteCharAt(sb.length() - 1); // 删除多余的;号
        }

        return sb.toString();
    }

    private ContentValues buildValues(String pkgName, String[] permissions,
                                      boolean isFirstUpdate, boolean hasAppExitShowed) {
        ContentValues cv = new ContentValues();
        cv.put("pkg_name", pkgName);
        String joined = joinPermissions(permissions);
        cv.put("permissions", joined);
        String firstUpdateStr = isFirstUpdate ? "true" : "false";
        cv.put("is_first_update", firstUpdateStr);
        String appExitShowedStr = hasAppExitShowed ? "true" : "false";
        cv.put("has_app_exit_showed", appExitShowedStr);
        return cv;
    }

    private ContentValues buildDefaultValues(String pkgName, String[] permissions) {
        // Defaults used for queued backups: both flags false.
        return buildValues(pkgName, permissions, false, false);
    }
}
