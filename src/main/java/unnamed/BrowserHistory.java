package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * The browser's history and search history, read through the browser's content provider.
 * A device without that provider has none.
 */
public class BrowserHistory {

    public static final Uri BOOKMARKS_URI = Uri.parse("content://browser/bookmarks");
    public static final Uri SEARCHES_URI = Uri.parse("content://browser/searches");
    // History rows are the bookmark table's rows that are not bookmarks
    public static final String HISTORY_WHERE = "bookmark = 0";

    public static int count(Context context, Uri uri, String where) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(uri, null, where, null, null);
            return c == null ? 0 : c.getCount();
        } catch (Exception e) {
            return 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * The latest search text, or null.
     */
    public static String latestSearch(Context context) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(SEARCHES_URI, new String[]{"search"}, null, null, "date DESC");
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        } catch (Exception e) {
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public static int delete(Context context, Uri uri, String where) {
        try {
            return context.getContentResolver().delete(uri, where, null);
        } catch (Exception e) {
            return 0;
        }
    }
}
