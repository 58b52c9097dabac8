/*
 * Reacts to Wi-Fi network state broadcasts. On a connect, if either of two protection settings is
 * on and the network (SSID plus network id) is not recorded as scanned, it branches on the
 * monitor's security type. For types 0 or 1 it may show a notification and posts a connected
 * event. Otherwise, with the first setting on, it records the network and notifies, then posts the
 * event. On a disconnect it cancels the notification and posts a disconnected event; other actions
 * and states are ignored.
 */
package com.hi.security.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.hi.security.application.SecurityApplication;

import unnamed.AppComponents;
import unnamed.WifiStateEvent;
import unnamed.WifiStateMonitor;

public class WifiMonitorReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String act = intent.getAction();

        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(act)) {
            // The broadcast may lack this extra, so a null result skips all handling.
            NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if(info != null) {
                NetworkInfo.State state = info.getState();

                if(state == NetworkInfo.State.CONNECTED) {
                    WifiInfo connection = WifiStateMonitor.getInstance().wifiManager.getConnectionInfo();

                    if(connection != null) {

                        boolean autoJoinEnabled = AppComponents.getInstance().getProtectionSettings().isWifiStrangeEnabled();
                        boolean autoSwitchEnabled = AppComponents.getInstance().getProtectionSettings().isWifiRiskEnabled();

                        String ssid = WifiStateMonitor.getInstance().getSsid();

                        // Networks already recorded are skipped; only the later branch records
                        // one, so networks of type 0 or 1 pass this check again on every connect.
                        if((autoJoinEnabled || autoSwitchEnabled) && !AppComponents.getInstance().getAppDataStore().isWifiScanned(ssid, connection.getNetworkId()))
                        {
                            int guard = WifiStateMonitor.getInstance().getSecurityType();
                            // Returning here skips the save below, and the notification is shown
                            // only when the second setting is on.
                            if (guard == 0 || guard == 1) {
                                if (autoSwitchEnabled) {
                                    WifiStateMonitor.getInstance().showNotification(WifiStateMonitor.getInstance().getShortSsid(), false);
                                }
                                SecurityApplication.getEventBus().post(new WifiStateEvent(true));
                                return;
                            }
                            if(autoJoinEnabled)
                            {
                                // Saved before notifying so later connect broadcasts for the same
                                // SSID and network id skip this whole block.
                                AppComponents.getInstance().getAppDataStore().saveAutoScannedWifi(ssid, connection.getNetworkId(), true);
                                WifiStateMonitor.getInstance().showNotification(WifiStateMonitor.getInstance().getShortSsid(), true);
                            }

                            // Posted whether or not the first setting is on, so listeners learn of
                            // every unrecorded connection that reaches this point.
                            SecurityApplication.getEventBus().post(new WifiStateEvent(true));
                        }
                    }
                }
                else if(state == NetworkInfo.State.DISCONNECTED)
                {
                    WifiStateMonitor.getInstance().cancelNotification();
                    SecurityApplication.getEventBus().post(new WifiStateEvent(false));
                }
            }
        }
    }
}
