package com.hi.security.statistics.ga;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import unnamed.GaInstallTracker;

/**
 * Passes the Play install referrer to the analytics tracker and sends the install page view again,
 * so that it is counted under the referrer's campaign.
 */
public class GaTrackerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !"com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
            return;
        }
        String referrer = intent.getStringExtra("referrer");
        if (referrer == null || referrer.length() == 0) {
            return;
        }
        GoogleAnalyticsTracker.getInstance().setReferrer(referrer);
        GaInstallTracker.reTrackInstalled();
    }
}
