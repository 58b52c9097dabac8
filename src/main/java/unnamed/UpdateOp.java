/*
 * Immutable holder for the arguments of one SQLite update: the table, the new column values, the
 * WHERE clause and its arguments.
 */
package unnamed;

import android.content.ContentValues;

/**
 * One update, run in a batch by DbHelper.updateAll.
 */
public class UpdateOp {
    public final String table;
    public final ContentValues values;
    public final String selection;
    /**
     * Each ? in selection is filled, in order, from these values.
     */
    public final String[] selectionArgs;

    public UpdateOp(String table, ContentValues values, String selection, String[] selectionArgs) {
        this.table = table;
        this.values = values;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
    }
}
