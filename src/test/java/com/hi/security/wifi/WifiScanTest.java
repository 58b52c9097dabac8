/*
 * Runs WifiScanActivity from start to end against WifiTestEnv's local server. The tests check the
 * intent it starts: the target activity, the wifi-problems bit mask and the wifi-name extra. Some
 * tests then build the result page to compare its title. The cases give these masks: 0x01 with
 * Wi-Fi off, 0x02 when the probe is answered with a page, 0x08 for an open network, and 0x04 |
 * 0x10 for a -90 dBm network whose probe path is not served. probeResultCodes calls
 * NetworkConnectivityChecker directly on each probe path.
 */
package com.hi.security.wifi;

import android.content.Intent;
import android.widget.TextView;

import com.hi.security.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import unnamed.NetworkConnectivityChecker;
import unnamed.NetworkSpeedTester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Job 1, the manual Wi-Fi scan, run against a local probe and download server, and the rules of
 * its steps.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiScanTest {
    private WifiTestEnv env;

    @Before
    public void setUp() throws Exception {
        env = new WifiTestEnv();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    /**
     * scan() waits up to 90000 ms of looper time, which is 900 rounds of 100 ms. While
     * real_time_speed_container is visible, pumpUntilStarted keeps the clock at real time.
     */
    private Intent scan() throws InterruptedException {
        // not made visible: that would run the looper (and the scan's clock) ahead at once
        ActivityController<WifiScanActivity> scan = Robolectric.buildActivity(WifiScanActivity.class).create().start().resume();
        // the probe answers after its 1.5 s wait, before the portal step ends
        Thread.sleep(2000);
        Intent next = WifiTestEnv.pumpUntilStarted(scan.get(), 90000, R.id.real_time_speed_container);
        // The activity is destroyed before the null check, so it is torn down even when the scan
        // never ended.
        scan.destroy();
        assertNotNull("scan never ended", next);
        return next;
    }

    @Test
    public void openNetworkWithInternetFlagsOnlyEncryption() throws Exception {
        WifiTestEnv.connect("Cafe", false, -40);
        Intent result = scan();
        assertEquals(WifiScanResultActivity.class.getName(), result.getComponent().getClassName());
        // Only the open-network bit is set: the probe answers 204 and -40 dBm is strong.
        assertEquals(0x08, result.getIntExtra("wifi-problems", 0));
        assertEquals("Cafe", result.getStringExtra("wifi-name"));
        // the download test ran against the local server and measured a speed
        assertEquals(true, NetworkSpeedTester.speed > 51200);

        WifiScanResultActivity page = Robolectric.buildActivity(WifiScanResultActivity.class, result).setup().get();
        TextView title = page.findViewById(R.id.tv_issues_title);
        assertEquals(page.getString(R.string.wifi_scanning_result_title_no_encryption), title.getText().toString());
    }

    @Test
    public void probeAnsweringWithAPageFlagsThePortal() throws Exception {
        WifiTestEnv.connect("Hotel", true, -40);
        // /portal answers 200 with a 2048-byte body, which the checker treats as a page rather
        // than internet access.
        env.probeAnswers("/portal");
        Intent result = scan();
        assertEquals(0x02, result.getIntExtra("wifi-problems", 0));

        WifiScanResultActivity page = Robolectric.buildActivity(WifiScanResultActivity.class, result).setup().get();
        TextView title = page.findViewById(R.id.tv_issues_title);
        assertEquals(page.getString(R.string.wifi_scanning_result_title_need_portal), title.getText().toString());
    }

    @Test
    public void wifiOffStopsAtTheConnectionStep() throws Exception {
        // Only the network state changes; the connection info set by earlier tests stays as it is.
        WifiTestEnv.disconnect();
        Intent result = scan();
        assertEquals(0x01, result.getIntExtra("wifi-problems", 0));
        // A scan that stops at the connection step sends no network name.
        assertEquals(null, result.getStringExtra("wifi-name"));
    }

    @Test
    public void cleanScanOpensTheSpeedVerdictPage() throws Exception {
        WifiTestEnv.connect("Home", true, -40);
        Intent result = scan();
        // With no problem bits set, the scan goes to the speed verdict page instead of
        // WifiScanResultActivity.
        assertEquals(WifiScanAdNewActivity.class.getName(), result.getComponent().getClassName());
    }

    /** A weak signal (below -80 dBm) and no answer at all (internet step) are flagged too. */
    @Test
    public void weakSignalAndNoInternetAreFlagged() throws Exception {
        WifiTestEnv.connect("Far", true, -90);
        env.probeAnswers("/missing");
        // -90 is below the -80 dBm limit. No context is registered for /missing, so the JDK server
        // answers 404.
        assertEquals(0x04 | 0x10, scan().getIntExtra("wifi-problems", 0));
    }

    /** Probe codes: 1 internet (204 or an empty 200), 2 an answer with a page, 3 no usable answer. */
    @Test
    public void probeResultCodes() throws Exception {
        // A Reply of size 0 sends a length of -1, meaning no body, so /empty is an empty 200.
        env.server.createContext("/empty", new WifiTestEnv.Reply(200, 0, 1, 0));
        String[] paths = {"/generate_204", "/empty", "/portal", "/missing"};
        final List<Integer> results = new ArrayList<>();
        for (String path : paths) {
            env.probeAnswers(path);
            // The checker reports through the callback once the looper runs; each call appends one
            // code.
            NetworkConnectivityChecker.start(new NetworkConnectivityChecker.ConnectivityCallback() {
                @Override
                public void onResult(int result) {
                    results.add(result);
                }
            });
            // The loop waits up to 100 pumps (10 s of looper time) until this path's code arrives,
            // which shows as the list growing past the path's index. For example, for /portal
            // (index 2) it pumps while the size is still 2.
            for (int i = 0; i < 100 && results.size() < paths.length && results.size() == indexOf(paths, path); i++) {
                WifiTestEnv.pump(100);
            }
        }
        assertEquals("[1, 1, 2, 3]", results.toString());
    }

    /**
     * Linear search returning -1 when the string is absent; the paths are distinct, so each index
     * is unique.
     */
    private static int indexOf(String[] a, String s) {
        for (int i = 0; i < a.length; i++) {
            if (a[i].equals(s)) {
                return i;
            }
        }
        return -1;
    }
}
