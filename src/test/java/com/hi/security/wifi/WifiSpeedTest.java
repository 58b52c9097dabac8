/*
 * Runs WifiMeasureSpeedActivity against a throttled route and checks the intent it starts and the
 * NetworkSpeedTester.speed it leaves behind. The speed is then turned into a verdict by building
 * WifiScanAdNewActivity and matching its title against the slow, medium and fast strings.
 * speedBands skips the download and writes the static speed directly to test the band edges.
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

import unnamed.NetworkSpeedTester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 3, the speed test screen, against a local server that serves its bytes at a known pace,
 * and the slow / medium / fast bands of the verdict page.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiSpeedTest {
    private WifiTestEnv env;

    @Before
    public void setUp() throws Exception {
        env = new WifiTestEnv();
        WifiTestEnv.connect("Home", true, -40);
    }

    @After
    public void tearDown() {
        env.stop();
    }

    @Test
    public void speedTestGivesTheVerdictOfTheBytesServed() throws Exception {
        // 32 KB in 1 KB pieces, 50 ms apart: about 20 KB/s, so "slow"
        env.server.createContext("/slow", new WifiTestEnv.Reply(200, 32 * 1024, 32, 50));
        // Both URL lists point at /slow, so whichever list the tester picks, it downloads the same
        // route.
        NetworkSpeedTester.domesticUrls = NetworkSpeedTester.foreignUrls = new String[]{env.base + "/slow"};
        WifiMeasureSpeedActivity screen = Robolectric.buildActivity(WifiMeasureSpeedActivity.class).create().start().resume().get();
        // While real_time_speed_text is visible, the clock runs at real time, because the download
        // is timed on it.
        Intent next = WifiTestEnv.pumpUntilStarted(screen, 60000, R.id.real_time_speed_text);
        assertNotNull(next);
        assertEquals("fast_medium_slow", next.getStringExtra("wifi_network_speed"));
        // 32 KB sent in 32 pieces of 50 ms each takes about 1.6 s, which is about 20 KB/s; the
        // 10–30 KB/s bounds leave room for timing slack.
        assertTrue("speed " + NetworkSpeedTester.speed, NetworkSpeedTester.speed > 10 * 1024 && NetworkSpeedTester.speed < 30 * 1024);

        assertEquals(R.string.wifi_speed_slow, verdictFor(next));
    }

    @Test
    public void speedBands() {
        Intent intent = new Intent().putExtra("wifi_network_speed", "fast_medium_slow");
        // Paired with the verdicts, these values set the edges: 51199 is slow, 51200 and 511999
        // are medium, and 512000 is fast.
        float[] speeds = {51199f, 51200f, 511999f, 512000f};
        int[] verdicts = {R.string.wifi_speed_slow, R.string.wifi_speed_medium, R.string.wifi_speed_medium, R.string.wifi_speed_fast};
        for (int i = 0; i < speeds.length; i++) {
            // speed is a static field, so the page built next reads the value just set.
            NetworkSpeedTester.speed = speeds[i];
            assertEquals("speed " + speeds[i], verdicts[i], verdictFor(intent));
        }
    }

    /**
     * Returns the string id whose text equals the page title, or 0 if none matches, which then
     * fails the caller's assertEquals.
     */
    private static int verdictFor(Intent intent) {
        WifiScanAdNewActivity page = Robolectric.buildActivity(WifiScanAdNewActivity.class, intent).setup().get();
        String title = ((TextView) page.findViewById(R.id.tv_title)).getText().toString();
        for (int id : new int[]{R.string.wifi_speed_slow, R.string.wifi_speed_medium, R.string.wifi_speed_fast}) {
            if (page.getString(id).equals(title)) {
                return id;
            }
        }
        return 0;
    }
}
