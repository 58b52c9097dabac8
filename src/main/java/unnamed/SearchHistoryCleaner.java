/*
 * Counts and deletes the browser's search history rows through BrowserHistory, giving CleanTask
 * both steps.
 */
package unnamed;

import android.content.Context;

/**
 * Clears the browser's search history.
 */
public class SearchHistoryCleaner extends CleanTask {
    private Context context;

    public SearchHistoryCleaner(Context context) {
        // The application context is kept so the task holds no activity.
        this.context = context.getApplicationContext();
    }

    @Override
    protected int count() {
        return BrowserHistory.count(context, BrowserHistory.SEARCHES_URI, null);
    }

    @Override
    protected int clean() {
        return BrowserHistory.delete(context, BrowserHistory.SEARCHES_URI, null);
    }
}
