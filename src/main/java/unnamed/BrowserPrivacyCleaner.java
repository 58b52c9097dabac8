/*
 * A CleanTask over browser history rows. Both count and clean target bookmark-table rows where
 * bookmark = 0, so saved bookmarks are kept, and a failure in either reports 0.
 */
package unnamed;

import android.content.Context;

/**
 * Clears the browser history.
 */
public class BrowserPrivacyCleaner extends CleanTask {
    private Context context;

    public BrowserPrivacyCleaner(Context context) {
        // Application context, so a task that outlives a screen holds no activity.
        this.context = context.getApplicationContext();
    }

    @Override
    protected int count() {
        return BrowserHistory.count(context, BrowserHistory.BOOKMARKS_URI, BrowserHistory.HISTORY_WHERE);
    }

    @Override
    protected int clean() {
        return BrowserHistory.delete(context, BrowserHistory.BOOKMARKS_URI, BrowserHistory.HISTORY_WHERE);
    }
}
