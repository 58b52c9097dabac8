/*
 * Passes each broadcast on to two handlers, first the GA tracker receiver and then the attribution
 * client, giving each its own Intent copy so changes one makes cannot reach the other.
 */
package com.hi.security.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hi.security.statistics.ga.GaTrackerReceiver;

import unnamed.AttributionClient;

public class VendingInstallReferrerReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent gaIntent) {
        // Each receiver gets its own copy of the intent
        Intent localIntent = gaIntent != null ? new Intent(gaIntent) : null;

        // A new tracker receiver is created for each broadcast and its onReceive is called
        // directly.
        GaTrackerReceiver receiver = new GaTrackerReceiver();
        receiver.onReceive(context,localIntent);

        Intent attributionIntent = gaIntent != null ? new Intent(gaIntent) : null;
        AttributionClient.getInstance().handleIntent(context,attributionIntent);
    }
}
