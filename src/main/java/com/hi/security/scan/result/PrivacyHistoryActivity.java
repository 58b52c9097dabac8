/*
 * Lists either browser history URLs or search terms from the provider in BrowserHistory, as chosen
 * by the "is_browser" extra. Clean deletes from the same URI and selection, puts the deleted count
 * in the result and finishes. open starts the screen for a result, so the caller receives the
 * count in onActivityResult.
 */
package com.hi.security.scan.result;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.hi.security.R;
import com.hi.security.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.BrowserHistory;
import unnamed.ViewFinder;

/**
 * The browser history or the search history found by the scan; "clean" removes it and returns
 * how many entries went (extra clear_browser_history_count or clear_browser_search_count).
 */
public class PrivacyHistoryActivity extends BaseActivity {

    /**
     * Set once from the extra. It picks the URI, the column, the selection and the result key
     * together.
     */
    private boolean browser;

    public static void open(Activity activity, int requestCode, boolean isBrowser) {
        Intent intent = new Intent(activity, PrivacyHistoryActivity.class);
        intent.putExtra("is_browser", isBrowser);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_history);
        browser = getIntent().getBooleanExtra("is_browser", false);
        ViewFinder.find(this, R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView list = ViewFinder.find(this, R.id.lv_history);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, readEntries()));
        ViewFinder.find(this, R.id.btn_clean).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes with the same URI and selection that readEntries queried, so the count
                // comes from the same set the list showed.
                int cleaned = browser
                        ? BrowserHistory.delete(PrivacyHistoryActivity.this, BrowserHistory.BOOKMARKS_URI, BrowserHistory.HISTORY_WHERE)
                        : BrowserHistory.delete(PrivacyHistoryActivity.this, BrowserHistory.SEARCHES_URI, null);
                Intent data = new Intent();
                // Example: in browser mode with 12 rows deleted, the result holds
                // clear_browser_history_count = 12.
                data.putExtra(browser ? "clear_browser_history_count" : "clear_browser_search_count", cleaned);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private List<String> readEntries() {
        List<String> rows = new ArrayList<>();
        Uri uri = browser ? BrowserHistory.BOOKMARKS_URI : BrowserHistory.SEARCHES_URI;
        String column = browser ? "url" : "search";
        Cursor c = null;
        try {
            // Queries a single column, so each row's text is at index 0.
            c = getContentResolver().query(uri, new String[]{column}, browser ? BrowserHistory.HISTORY_WHERE : null, null, null);
            // A null cursor gives an empty list rather than an error.
            while (c != null && c.moveToNext()) {
                rows.add(c.getString(0));
            }
        } catch (Exception e) {
            // No browser provider: nothing to show
        } finally {
            // Closed in finally, so the cursor is released even when the query or a read throws.
            if (c != null) {
                c.close();
            }
        }
        return rows;
    }
}
