/*
 * Drives the app's reactions to a Wi-Fi connect by faking connectivity through WifiTestEnv and
 * sending NETWORK_STATE_CHANGED broadcasts. It reads the results from the notification manager
 * shadow, the app data store and, through reflection, the switch detector's private fields. setUp
 * builds a fresh WifiTestEnv for each test, which resets the singletons and starts the local
 * server; tearDown stops it. The first two tests compare open and password networks on
 * notification title and recorded scan state. The third rebuilds the detector, sends two connects,
 * and polls until its card and portal result are set.
 */
package com.hi.security.wifi;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import com.hi.security.R;
import com.hi.security.application.SecurityApplication;
import com.hi.security.wifi.wifiswitch.WifiSwitchDetector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import unnamed.AppComponents;
import unnamed.ResultView;
import unnamed.WifiStateMonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 4 and 5: the connection monitor's notification and record on a new network, and the
 * automatic switch detector's floating card after a connect.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiMonitorTest {
    private WifiTestEnv env;
    private Context context;

    @Before
    public void setUp() throws Exception {
        env = new WifiTestEnv();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    /**
     * setWifiNetwork also updates the ConnectivityManager shadow, so receivers see the same state
     * the extra carries. pump(100) sleeps 25 ms of real time, then advances the looper 100 ms so
     * the broadcast is delivered.
     */
    private void broadcastConnected() throws InterruptedException {
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, WifiTestEnv.setWifiNetwork(NetworkInfo.State.CONNECTED));
        context.sendBroadcast(intent);
        WifiTestEnv.pump(100);
    }

    private String notificationTitle() {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The monitor's notification is looked up under id 200; if nothing was posted, the test
        // fails with the message.
        Notification n = shadowOf(nm).getNotification(200);
        assertNotNull("no Wi-Fi notification", n);
        // contentView is a RemoteViews, which has to be inflated before its title TextView can be
        // read.
        View v = n.contentView.apply(context, null);
        return ((TextView) v.findViewById(R.id.tv_noti_title)).getText().toString();
    }

    @Test
    public void newOpenNetworkIsFlaggedAndNotRecorded() throws Exception {
        // An open network keeps WifiTestEnv's fixed network id 7 with no saved configuration; -40
        // dBm is a strong signal.
        WifiTestEnv.connect("Cafe", false, -40);
        broadcastConnected();
        assertEquals(context.getString(R.string.notification_insecure_wifi_title, "Cafe"), notificationTitle());
        WifiStateMonitor wifi = WifiStateMonitor.getInstance();
        // The store is keyed by the SSID and network id the monitor reports; an open network must
        // not be marked as scanned.
        assertFalse(AppComponents.getInstance().getAppDataStore().isWifiScanned(wifi.getSsid(), wifi.getNetworkId()));
    }

    @Test
    public void newSecuredNetworkIsRecorded() throws Exception {
        WifiTestEnv.connect("Home", true, -40);
        broadcastConnected();
        assertEquals(context.getString(R.string.notification_secure_wifi_title, "Home"), notificationTitle());
        WifiStateMonitor wifi = WifiStateMonitor.getInstance();
        // Unlike the open case, a password network is stored as scanned on connect.
        assertTrue(AppComponents.getInstance().getAppDataStore().isWifiScanned(wifi.getSsid(), wifi.getNetworkId()));
    }

    /** The detector skips the first connect after start; on the next it checks and shows its card. */
    @Test
    public void switchDetectorShowsItsCardForAnOpenNetwork() throws Exception {
        // the detector the app made at its start listens to a monitor of an earlier test
        Field current = WifiSwitchDetector.class.getDeclaredField("instance");
        current.setAccessible(true);
        // The old instance is taken off the application event bus before reset clears the field,
        // so only the detector created below reacts to the broadcasts.
        if (current.get(null) != null) {
            SecurityApplication.getEventBus().unregister(current.get(null));
        }
        WifiTestEnv.reset(WifiSwitchDetector.class);
        WifiSwitchDetector detector = WifiSwitchDetector.getInstance();
        detector.refreshWifiSwitch();

        WifiTestEnv.connect("Airport", false, -40);
        broadcastConnected();
        broadcastConnected();
        ResultView card = null;
        // The loop runs at most 200 pumps of 100 ms, which is 20 s of looper time and about 5 s of
        // real sleep. It stops once the card exists and the portal result is no longer 0.
        for (int i = 0; i < 200 && (card == null || detector.getPortalResult() == 0); i++) {
            WifiTestEnv.pump(100);
            // resultView has no getter, so it is read again through reflection on each round.
            card = (ResultView) field(detector, "resultView");
        }
        assertNotNull(card);
        assertEquals(1, detector.getPortalResult());
        // The card's private layout view holds the no-encryption text, which names the SSID.
        TextView text = (TextView) ((View) field(card, "layout")).findViewById(R.id.wifi_switch_no_encrypt_text);
        assertEquals(context.getString(R.string.wifi_scanning_result_desc_no_encryption, "Airport"), text.getText().toString());
    }

    /**
     * Only fields declared on the object's runtime class are found; a field inherited from a
     * superclass throws NoSuchFieldException.
     */
    private static Object field(Object o, String name) throws ReflectiveOperationException {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
