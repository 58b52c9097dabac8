// Stand-in for the Google Analytics v1 tracker (com.google.android.apps.analytics.GoogleAnalyticsTracker).
// It sends nothing; it records the session and the page views it is given.
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {
    private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();
    private final List<String> pageViews = new ArrayList<String>();
    private String accountId;
    private String referrer;

    public static GoogleAnalyticsTracker getInstance() {
        return instance;
    }

    public void setDebug(boolean debug) {
    }

    public void startNewSession(String accountId, int dispatchPeriod, Context context) {
        this.accountId = accountId;
    }

    public void trackPageView(String page) {
        pageViews.add(page);
    }

    /** The campaign the following page views are counted under. */
    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public String getReferrer() {
        return referrer;
    }

    public String getAccountId() {
        return accountId;
    }

    public List<String> getPageViews() {
        return pageViews;
    }
}
