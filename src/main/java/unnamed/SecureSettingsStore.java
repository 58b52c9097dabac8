/*
 * Key-value store over the applock_secure table: reads return the value column for a key, and
 * writes insert when no non-empty value exists and update only when the value differs.
 * saveKeyValues writes its two pairs in sequence and swallows any exception, so a failure on the
 * second pair leaves the first saved.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

public class SecureSettingsStore {
    private AppDataStore mDatabase = null;
    public SecureSettingsStore(Context context, AppDataStore database) {
        mDatabase = database;
    }

    /**
     * Returns null when the key is absent or the read fails; only the first matching row is used.
     */
    public String getSecureValue(String key) {
        String result = null;
        Cursor cursor = mDatabase.query("applock_secure", null, "key=?", new String[] { key }, null);

        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    result = cursor.getString(cursor.getColumnIndex("value"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    public void saveKeyValues(String key1, String value1, String key2, String value2) {
        try {
            saveValue(key1, value1);
            saveValue(key2, value2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An existing empty value counts as absent and leads to an insert; when a value is already
     * stored, a null new value throws on equals, which saveKeyValues catches.
     */
    private void saveValue(String key, String value) {
        String oldValue = getSecureValue(key);

        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);

        if (TextUtils.isEmpty(oldValue)) {
            InsertOp insertOperation = new InsertOp("applock_secure", values);
            mDatabase.insertAll(java.util.Arrays.asList(insertOperation));
        } else if (!value.equals(oldValue)) {
            mDatabase.update("applock_secure", values, "key=?", new String[] { key });
        }
    }
}
