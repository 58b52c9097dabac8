/*
 * Single shared wrapper around the platform Wi-Fi services. It reports the current network's
 * state, SSID, addresses, security type and signal level, and forwards connect and disconnect
 * broadcasts to registered listeners. It also starts the connectivity and speed tests and shows a
 * notification that clears itself. The constructor registers a receiver for network state changes,
 * so the first getInstance call needs the application context to be available. Addresses come from
 * the platform's int form with the first octet in the low byte; getIpPrefix, getIpAddress and
 * getGatewayAddress all use that order so the ping sweep can compare their strings. Every
 * notification uses id 200; showing one cancels the previous and schedules its removal after 20
 * seconds.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.TaskStackBuilder;
import android.widget.RemoteViews;

import com.hi.security.R;
import com.hi.security.application.SecurityApplication;
import com.hi.security.wifi.WifiScanActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WifiStateMonitor {

    private static WifiStateMonitor instance = null;

    private Context context = null;

    public WifiManager wifiManager = null;
    private StateChangeReceiver receiver = null;
    /**
     * Holds each listener at most once; the receiver calls them in the order they were added.
     */
    private ArrayList<WifiStateListener> listeners;
    private NotificationManager notificationManager = null;
    /**
     * Last notification built; showNotification only checks whether it is non-null.
     */
    private Notification notification = null;
    /**
     * Timer for the pending automatic clear; a new one replaces it each time a notification is
     * shown.
     */
    private Timer clearTimer = null;

    // Setting: the /24 prefix the ping sweep uses instead of the connection's own, e.g.
    // "127.0.0."; runs set it with -Dwifi.ip.prefix, tests set the field
    public static String ipPrefixSetting = System.getProperty("wifi.ip.prefix");

    public interface WifiStateListener {
        public void onWifiConnected();
        public void onWifiDisconnected();
    }

    public static synchronized WifiStateMonitor getInstance() {
        if (instance == null) {
            instance = new WifiStateMonitor();
        }
        return instance;
    }

    private WifiStateMonitor() {
        context = SecurityApplication.getAppContext();
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        receiver = new StateChangeReceiver();
        listeners = new ArrayList<>();
        notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // From here on, every NETWORK_STATE_CHANGED_ACTION broadcast reaches StateChangeReceiver
        // for as long as the instance lives.
        context.registerReceiver(receiver, intentFilter);
    }

    /**
     * Reads the Wi-Fi NetworkInfo from ConnectivityManager. Only CONNECTED counts; CONNECTING,
     * other states and a null info all give false.
     */
    public boolean isWifiConnected() {
        boolean connected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo != null) {
            NetworkInfo.State state = networkInfo.getState();
            connected = state == NetworkInfo.State.CONNECTED;
        }

        return connected;
    }

    /**
     * The contains check keeps repeated registrations, such as one per ping sweep, from adding the
     * same listener twice.
     */
    public void addListener(WifiStateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(WifiStateListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }


    /**
     * Returns the SSID as the platform reports it, which may be wrapped in quotes; gives "" rather
     * than null.
     */
    public String getSsid() {
        String ssid = "";
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            ssid = wifiInfo.getSSID();
            if (ssid == null) {
                ssid = "";
            }
        }

        return ssid;
    }

    /**
     * Gives -1 when there is no connection info.
     */
    public int getNetworkId() {
        int networkId = -1;
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            networkId = wifiInfo.getNetworkId();
        }

        return networkId;
    }

    public String getShortSsid() {
        String ssid = "";
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            ssid = wifiInfo.getSSID();
            if (ssid == null) {
                ssid = "";
            } else {
                //清除ssid两翻起用的引号
                ssid = ssid.replace("\"", "");

                // Names longer than 18 characters keep the first 15 and gain "...", so the result
                // is 18 long. A name of exactly 18 is kept whole.
                if (ssid.length() > 18) {
                    ssid = ssid.substring(0, 15) + "...";
                }
            }
        }
        return ssid;
    }

    final class StateChangeReceiver extends BroadcastReceiver {

        private StateChangeReceiver() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only CONNECTED and DISCONNECTED dispatch to listeners; intermediate states and a
            // missing NetworkInfo extra are ignored.
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                NetworkInfo networkInfo = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (networkInfo != null) {
                    NetworkInfo.State state = networkInfo.getState();
                    if (state == NetworkInfo.State.CONNECTED) {
                        // The loop runs on the thread the receiver is registered for, the main
                        // thread by default, so listeners must return quickly.
                        for (int i = 0; i < listeners.size(); i++) {
                            WifiStateListener listener = listeners.get(i);
                            if (listener != null) {
                                listener.onWifiConnected();
                            }
                        }
                    } else if (state == NetworkInfo.State.DISCONNECTED) {
                        for (int i = 0; i < listeners.size(); i++) {
                            WifiStateListener listener = listeners.get(i);
                            if (listener != null) {
                                listener.onWifiDisconnected();
                            }
                        }
                    }
                }
            }
        }
    }

    private String ipIntToString(int val) {
        StringBuilder result = new StringBuilder();
        result.append(String.valueOf((val >> 0) & 0xFF)).append(".");
        result.append(String.valueOf((val >> 8) & 0xFF)).append(".");
        result.append(String.valueOf((val >> 16) & 0xFF)).append(".");
        result.append(String.valueOf((val >> 24) & 0xFF));

        return result.toString();
    }

    public String getIpAddress() {
        String ipAddress = null;
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            int addressInt = wifiInfo.getIpAddress();
            // 0 means no address is assigned, and the method returns null.
            if (addressInt != 0) {
                ipAddress = ipIntToString(addressInt);
            }
        }

        return ipAddress;
    }

    public String getIpPrefix() {
        // A non-null setting is returned as is. Otherwise the first three octets are built with a
        // trailing dot so callers append a host number. E.g. 0x0A01A8C0 gives "192.168.1.". With
        // no address the result is null.
        String ipPrefix = ipPrefixSetting;
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (ipPrefix == null && wifiInfo != null) {
            int addressInt = wifiInfo.getIpAddress();
            if (addressInt != 0) {
                StringBuilder result = new StringBuilder();
                result.append(String.valueOf((addressInt >> 0) & 0xFF)).append(".");
                result.append(String.valueOf((addressInt >> 8) & 0xFF)).append(".");
                result.append(String.valueOf((addressInt >> 16) & 0xFF)).append(".");
                ipPrefix = result.toString();
            }
        }

        return ipPrefix;
    }

    public String getGatewayAddress() {
        String gateway = null;
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        if (dhcpInfo != null) {
            int gatewayInt = dhcpInfo.gateway;
            // A gateway of 0 means DHCP gave none, and the method returns null.
            if (gatewayInt != 0) {
                gateway = ipIntToString(gatewayInt);
            }
        }

        return gateway;
    }

    /**
     * Codes: 0 when not connected or when connection info or the saved-network list is missing. 1
     * for open networks or no matching saved entry, 2 when a WEP key is set, 3 for WPA-PSK, and 4
     * for WPA-EAP or IEEE 802.1X. A saved entry matches only when both its quote-stripped SSID and
     * its network id equal the current connection's.
     */
    public int getSecurityType() {
        int ret = 0;

        if (isWifiConnected()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
            if (wifiInfo != null && configurations != null) {
                for (WifiConfiguration configuration : configurations) {
                    String configSsid = configuration.SSID;
                    if (configSsid != null) {
                        configSsid = configSsid.replace("\"", "");
                        String connectedSsid = wifiInfo.getSSID();
                        if (connectedSsid != null) {
                            connectedSsid = connectedSsid.replace("\"", "");
                            if (connectedSsid.equals(configSsid)) {
                                if (wifiInfo.getNetworkId() == configuration.networkId) {
                                    if (configuration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
                                        //WPA_PSK
                                        ret = 3;
                                    } else if (configuration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) || configuration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
                                        //WPA_EAP or IEEE8021x
                                        ret = 4;
                                    } else {
                                        //wep or none
                                        if (configuration.wepKeys[0] != null) {
                                            ret = 2;
                                        } else {
                                            ret = 1;
                                        }
                                    }
                                    // The first saved entry matching both SSID and network id
                                    // decides the result.
                                    break;
                                }
                            }

                        }
                    }
                }
                // Connected, but no saved entry matched, is reported as open.
                if (ret == 0) {
                    ret = 1;
                }
            }
        }

        return ret;
    }

    public int getSignalLevel() {
        int level = 0;
        if (isWifiConnected()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                int rssi = wifiInfo.getRssi();
                // Buckets: 0 to -50 gives 4, -51 to -80 gives 3, -81 to -100 gives 2, and anything
                // below -100 or above 0 gives 1. When not connected the level is 0. E.g. RSSI -65
                // gives 3.
                if (rssi <= 0 && rssi >= -50) {
                    level = 4;
                } else if (rssi < -50 && rssi >= -80) {
                    level = 3;
                } else if (rssi < -80 && rssi >= -100) {
                    level = 2;
                } else {
                    level = 1;
                }
            }
        }

        return level;
    }

    /**
     * 异步检测公网连通性, 结果通过回调返回
     */
    public void checkNetworkConnectivity(NetworkConnectivityChecker.ConnectivityCallback listener) {
        NetworkConnectivityChecker.start(listener);
    }

    /**
     * 检测网速
     */
    public void startSpeedTest() {
        // A new tester per call; context is set before start because runSpeedTest reads it to
        // choose the site list.
        NetworkSpeedTester tester = new NetworkSpeedTester();
        tester.context = context;
        tester.start();
    }

    private Notification buildNotification(Context context,
                                            String wifiName, boolean secure) {

        Notification.Builder builder = new Notification.Builder(context);
        builder.setAutoCancel(false);
        Notification notification = builder.getNotification();
        // FLAG_AUTO_CANCEL on the built notification makes a tap remove it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.when = System.currentTimeMillis();

        notification.icon = R.drawable.notification_wifi_scan;

        // The custom layout's title shows the network name through the format string; its
        // description and button text vary only by the secure flag.
        RemoteViews contentView = new RemoteViews(context.getPackageName(),
                R.layout.notification_wifi_monitor);
        if (secure) {
            contentView.setTextViewText(R.id.tv_noti_title,
                    context.getString(R.string.notification_secure_wifi_title, wifiName));
            contentView.setTextViewText(R.id.tv_noti_desc,
                    context.getString(R.string.notification_secure_wifi_desc));
        } else {
            contentView.setTextViewText(R.id.tv_noti_title,
                    context.getString(R.string.notification_insecure_wifi_title, wifiName));
            contentView.setTextViewText(R.id.tv_noti_desc,
                    context.getString(R.string.notification_insecure_wifi_desc));
        }
        contentView.setTextViewText(R.id.tv_noti_btn,
                context.getString(R.string.notification_wifi_btn));

        notification.contentView = contentView;

        Intent intent = new Intent(context, WifiScanActivity.class);
        // The extra uses the same coding as logNotificationShow's tab: "1" for secure, "2" for
        // insecure.
        intent.putExtra("wifi_notification_type", secure ? "1" : "2");
        // Adds WifiScanActivity's declared parent activities below it, so Back from the opened
        // screen leads to its parent rather than out of the app.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this.context);
        stackBuilder.addParentStack(WifiScanActivity.class);
        stackBuilder.addNextIntent(intent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, whose extras are
        // overwritten by each new notification.
        notification.contentIntent = stackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // 记录当前notification为展示的Notification
        this.notification = notification;

        return notification;
    }

    public void showNotification(String wifiName, boolean secure) {

        // 为了保证Notification不会重复弹出, 需要在弹出即将弹出notification前, 判断当前通知栏是否已经有相同的通知, 如果有, 需要将之先cancel
        if (this.notification != null)
            notificationManager.cancel(200);

        // buildNotification also stores the result in this.notification, so the next call knows a
        // notification has been shown.
        Notification notification = buildNotification(context, wifiName, secure);
        notificationManager.notify(200, notification);

        // 20 × 1000 ms = 20 seconds before automatic removal.
        long clearDelay = 20 * 1000;
        scheduleNotificationClear(200, clearDelay);

        WifiEventLogger.logNotificationShow(secure);
    }

    private void scheduleNotificationClear(final int notificationId, long delayMillis) {
        // Cancelling the earlier timer stops an old scheduled clear from removing the new
        // notification before its own 20 seconds pass.
        if (clearTimer != null) {
            clearTimer.cancel();
        }
        // Each Timer runs its own thread; cancel ends that thread and any task still waiting on
        // it.
        clearTimer = new Timer("clear_wifi_notification");
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                notificationManager.cancel(notificationId);
                if (200 == notificationId) {
                }
            }
        };
        clearTimer.schedule(timerTask, delayMillis);
    }

    /**
     * Removes the notification at once and drops any pending clear. this.notification stays set,
     * so the next showNotification still cancels id 200 first.
     */
    public void cancelNotification() {
        if (clearTimer != null) {
            clearTimer.cancel();
        }
        clearTimer = null;
        notificationManager.cancel(200);
    }


}
