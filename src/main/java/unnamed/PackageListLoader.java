/*
 * Reads the path column of junk_ignore_table in ascending _id order and wraps each non-empty path
 * in an IgnoreAdBean.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the junk scan ignore list (junk_ignore_table), oldest first.
 */
public class PackageListLoader {
    private Context context;
    private DbHelper dbHelper;

    public PackageListLoader(Context context, DbHelper dbHelper) {
        this.context = context;
        this.dbHelper = dbHelper;
    }

    /**
     * Empty entries are skipped; a failed query gives an empty list.
     */
    public List<IgnoreBean> load() {
        List<IgnoreBean> list = new ArrayList<IgnoreBean>();
        Cursor c = dbHelper.query("junk_ignore_table", new String[]{"path"}, null, null, "_id");
        // A null cursor is treated as no rows, so callers get a list and never null.
        if (c == null) {
            return list;
        }
        try {
            while (c.moveToNext()) {
                String path = c.getString(0);
                if (!TextUtils.isEmpty(path)) {
                    list.add(new IgnoreAdBean(path));
                }
            }
        } finally {
            // Closing in finally releases the cursor even if reading a row throws.
            c.close();
        }
        return list;
    }
}
