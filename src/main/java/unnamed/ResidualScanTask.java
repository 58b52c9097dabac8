/*
 * Reads the clipboard texts in onPreExecute and counts browser history and searches in the
 * background. It stores a result in ScanResultManager for each kind that found something, then
 * posts the total from the main thread.
 */
package unnamed;

import com.hi.security.application.SecurityApplication;

import java.util.List;

/**
 * The privacy part of the one-key scan: browser history (result type 1), search history (2) and
 * clipboard texts (3). Posts ScanResultEvent(1, items found, 0).
 */
public class ResidualScanTask extends AsyncTaskBase<Void, Void, Void> {

    private List<String> clipTexts;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask runs them in that order.
     */
    private int found;

    @Override
    protected void onPreExecute() {
        // The clipboard is read on the main thread
        clipTexts = ClipboardCleaner.getInstance().read(SecurityApplication.getAppContext());
    }

    @Override
    protected Void doInBackground(Void... params) {
        ScanResultManager manager = ScanResultManager.getInstance();
        // Earlier junk results are removed before the new ones are added.
        manager.removeJunkResults();
        android.content.Context ctx = SecurityApplication.getAppContext();
        BrowserInfo browser = new BrowserInfo();
        browser.count = BrowserHistory.count(ctx, BrowserHistory.BOOKMARKS_URI, BrowserHistory.HISTORY_WHERE);
        SearchHistoryInfo search = new SearchHistoryInfo();
        search.count = BrowserHistory.count(ctx, BrowserHistory.SEARCHES_URI, null);
        search.content = BrowserHistory.latestSearch(ctx);
        ClipboardInfo clip = new ClipboardInfo();
        clip.items.addAll(clipTexts);
        if (browser.count > 0) {
            manager.addResult(browser);
        }
        if (search.count > 0) {
            manager.addResult(search);
        }
        if (!clip.items.isEmpty()) {
            manager.addResult(clip);
        }
        // The total adds up all three counts, e.g. 5 history entries, 2 searches and 1 clip give
        // 8. A kind with nothing found adds 0.
        found = browser.count + search.count + clip.items.size();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        SecurityApplication.getEventBus().post(new ScanResultEvent(1, found, 0));
    }
}
