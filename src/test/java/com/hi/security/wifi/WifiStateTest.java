package com.hi.security.wifi;

import android.os.SystemClock;
import android.widget.TextView;

import com.hi.security.R;
import com.hi.security.wifi.state.WifiStateActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Instant;

import unnamed.AppComponents;
import unnamed.WifiPingTester;
import unnamed.WifiStateMonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 2, the Wi-Fi state dashboard: the devices that answered on the configured prefix, and how
 * the connection is classified from the scan records.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiStateTest {
    private WifiTestEnv env;

    @Before
    public void setUp() throws Exception {
        env = new WifiTestEnv();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    private static String text(WifiStateActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void dashboardCountsTheDevicesThatAnswered() throws Exception {
        WifiTestEnv.connect("Home", true, -40);
        WifiStateActivity page = Robolectric.buildActivity(WifiStateActivity.class).setup().get();
        // the sweep of 127.0.0.x runs on the tester's threads; the page hears each answer
        for (int i = 0; i < 40; i++) {
            WifiTestEnv.pump(400);
        }
        int count = WifiPingTester.getInstance().getReachableCount();
        // every 127.0.0.x answers on the loopback; the own address is counted as one
        assertTrue("count " + count, count > 200);
        assertEquals(page.getString(R.string.wifi_state_wifi_count, count), text(page, R.id.tv_wifi_state_wifi_count));
    }

    @Test
    public void connectionStateFromTheRecords() throws Exception {
        // the store dates its records by the test clock and judges them by the calendar: set the
        // clock to now
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        WifiTestEnv.disconnect();
        WifiStateActivity page = Robolectric.buildActivity(WifiStateActivity.class).setup().get();
        assertEquals(page.getString(R.string.wifi_scanning_result_title_no_wifi), text(page, R.id.tv_wifi_state_title));

        WifiTestEnv.connect("Home", true, -40);
        page = Robolectric.buildActivity(WifiStateActivity.class).setup().get();
        assertEquals(page.getString(R.string.main_info_suspicious), text(page, R.id.tv_wifi_state_content_title));

        WifiStateMonitor wifi = WifiStateMonitor.getInstance();
        AppComponents.getInstance().getAppDataStore().saveWifi(wifi.getSsid(), wifi.getNetworkId(), false, false);
        page = Robolectric.buildActivity(WifiStateActivity.class).setup().get();
        assertEquals(page.getString(R.string.wifi_state_suggest_scan), text(page, R.id.tv_wifi_state_content_title));
        assertEquals(page.getString(R.string.scan_risk), text(page, R.id.tv_wifi_state_title));

        AppComponents.getInstance().getAppDataStore().updateWifiNotAutoScan(wifi.getSsid(), wifi.getNetworkId(), true);
        page = Robolectric.buildActivity(WifiStateActivity.class).setup().get();
        assertEquals(page.getString(R.string.finish_safe), text(page, R.id.tv_wifi_state_title));
    }
}
