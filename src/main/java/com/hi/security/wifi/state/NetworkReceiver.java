package com.hi.security.wifi.state;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.hi.security.application.SecurityApplication;

import unnamed.NetworkVisibilityEvent;

/**
 * Registered by WifiStateActivity for CONNECTIVITY_ACTION: tells the page whether any network is
 * connected, so it shows or hides the live rate panel.
 */
public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            SecurityApplication.getEventBus().post(new NetworkVisibilityEvent(info != null && info.isConnected()));
        }
    }
}
