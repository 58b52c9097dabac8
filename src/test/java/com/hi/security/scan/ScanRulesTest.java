/*
 * Checks the rules the scan jobs depend on: 200-app request batches, the level threshold, the
 * ignore list, the plaintext fallback, the daily request budget, the protection window after a
 * clean, and the remote config fetch. A subscriber collects both ScanResultEvent and
 * ConfigReadyEvent into one locked list. scanVirus clears that list, restarts the virus part and
 * waits for the first type-0 event, returning its value. Unlike the other scan tests, setUp leaves
 * the protection times alone; protectionTimesAfterClean sets its own.
 */
package com.hi.security.scan;

import android.content.Context;
import android.content.Intent;

import com.hi.security.application.SecurityApplication;
import com.hi.security.deep.DeepScanTest;
import com.hi.security.scan.result.bean.VirusBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystem;

import java.util.ArrayList;
import java.util.List;

import scanserver.ScanServer;
import unnamed.AdFullConfig;
import unnamed.AppComponents;
import unnamed.ClientKeyManager;
import unnamed.ConfigReadyEvent;
import unnamed.PreferenceStore;
import unnamed.ScanModeManager2;
import unnamed.ScanResultEvent;
import unnamed.ScanResultItem;
import unnamed.ScanResultManager;
import unnamed.ScanScheduler;
import unnamed.ScanServers;
import unnamed.WhitelistUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the scan jobs rest on: batches of 200, the level rule, the ignore list, the
 * plaintext fallback, the daily budget, the protection times and the remote config.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanRulesTest {

    /**
     * A plain list, so the subscriber and the waits lock on it before touching it.
     */
    private final List<Object> events = new ArrayList<>();
    private final Object subscriber = new Object() {
        public void onEvent(ScanResultEvent event) {
            synchronized (events) {
                events.add(event);
            }
        }

        // Config events land in the same list, which is why scanVirus checks instanceof before
        // reading a type.
        public void onEvent(ConfigReadyEvent event) {
            synchronized (events) {
                events.add(event);
            }
        }
    };
    private ScanResultManager manager;
    private PreferenceStore prefs;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        manager = ScanResultManager.getInstance();
        manager.resetResults(false);
        manager.getAppInfoCache().clear();
        prefs = AppComponents.getInstance().getPreferences();
        prefs.putLong("dh_secret_out_time", 0L);
        prefs.putInt("request_scan_times", 0);
        DeepScanTest.resetBus();
        SecurityApplication.getEventBus().register(subscriber);
        ScanFixture.await(() -> !ClientKeyManager.clientPrivateKey.isEmpty());
    }

    @After
    public void tearDown() {
        SecurityApplication.getEventBus().unregister(subscriber);
    }

    private int scanVirus() throws Exception {
        synchronized (events) {
            events.clear();
        }
        manager.resetType(0);
        // A one-slot array, because the lambda can't assign a local variable but can write into an
        // array it captures.
        final int[] value = new int[1];
        ScanFixture.await(() -> {
            synchronized (events) {
                for (Object e : events) {
                    if (e instanceof ScanResultEvent && ((ScanResultEvent) e).type == 0) {
                        value[0] = ((ScanResultEvent) e).value;
                        return true;
                    }
                }
            }
            return false;
        });
        return value[0];
    }

    private List<String> virusPackages() {
        List<String> list = new ArrayList<>();
        for (ScanResultItem item : manager.getResults()) {
            // Only kind 1 entries count, and the cast relies on every type-0 result being a
            // VirusBean.
            if (item.type == 0 && ((VirusBean) item).kind == 1) {
                list.add(((VirusBean) item).packageName);
            }
        }
        return list;
    }

    @Test
    public void appsGoInBatchesOf200() throws Exception {
        // 201 apps split into one batch of 200 and one of 1, which gives the two scanner hits
        // asserted below.
        for (int i = 0; i < 201; i++) {
            ScanFixture.install("com.test.batch" + i, "batch " + i);
        }
        // An empty signature list means no app is flagged, so the scan value is 0 and all 201 apps
        // end up in the cache.
        ScanServer server = ScanFixture.server();
        assertEquals(0, scanVirus());
        assertEquals(Integer.valueOf(2), server.hits.get("/api/v1/virus/scanner"));
        assertEquals(201, manager.getAppInfoCache().size());
    }

    /**
     * Score 7 is a virus, 6 is not; "UNKNOW" is neither cached nor shown; an ignored package is
     * not shown. When the key exchange fails the plaintext scan is used.
     */
    @Test
    public void levelRuleIgnoreListAndPlaintextFallback() throws Exception {
        String six = ScanFixture.install("com.test.six", "six");
        String seven = ScanFixture.install("com.test.seven", "seven");
        String unknown = ScanFixture.install("com.test.unknown", "unknown");
        String ignored = ScanFixture.install("com.test.ignored", "ignored");
        // The signature lines read MD5|level|type|name: six is below the threshold, seven meets
        // it, unknown has the UNKNOW type, and ignored has level 10 but is on the ignore list.
        ScanServer server = ScanFixture.server(six + "|6|RISK|Adware", seven + "|7|MALWARE|Trojan",
                unknown + "|0|UNKNOW|unknown", ignored + "|10|MALWARE|Spy");
        // addIgnored is given only the package name, which is enough for that package to be kept
        // out of the results.
        VirusBean kept = new VirusBean();
        kept.packageName = "com.test.ignored";
        WhitelistUtils.addIgnored(ctx, kept);
        // The key exchange host is unreachable (a closed port)
        ScanServers.scanApi = "http://127.0.0.1:1";
        try {
            // A value of 1 counts only seven: six, unknown and ignored are all left out.
            assertEquals(1, scanVirus());
        } finally {
            ScanServers.scanApi = server.url();
        }
        List<String> found = virusPackages();
        assertEquals(1, found.size());
        assertEquals("com.test.seven", found.get(0));
        // six is cached as a checked app, while the UNKNOW verdict is never cached and would be
        // asked for again.
        assertTrue(manager.getAppInfoCache().containsKey("com.test.six"));
        assertFalse(manager.getAppInfoCache().containsKey("com.test.unknown"));
        // One plaintext request and no encrypted one, because the key exchange could not complete.
        assertEquals(Integer.valueOf(1), server.hits.get("/api/virus/scanner"));
        assertNull(server.hits.get("/api/v1/virus/scanner"));
    }

    /**
     * 30 cloud requests a day; the 31st is refused until the date changes.
     */
    @Test
    public void dailyBudgetOf30Requests() throws Exception {
        // A fresh manager, so its date receiver is registered with this test's application
        java.lang.reflect.Field instance = ScanModeManager2.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ScanModeManager2.init();
        ScanModeManager2 modes = ScanModeManager2.getInstance();
        // Each getRequestMode call uses up one request: calls 1 to 30 get gomo_only and call 31
        // gets no_request.
        for (int i = 0; i < 30; i++) {
            assertEquals("gomo_only", modes.getRequestMode("one_key_scan"));
        }
        assertEquals("no_request", modes.getRequestMode("one_key_scan"));
        ctx.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        // Idling the main looper delivers the broadcast to the receiver, which resets the count.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("gomo_only", modes.getRequestMode("one_key_scan"));
    }

    /**
     * Junk and boost scans are skipped for 30 minutes after a clean; after that they run again.
     */
    @Test
    public void protectionTimesAfterClean() throws Exception {
        long now = ShadowSystem.currentTimeMillis();
        // 29 minutes is inside the 30-minute window, so both parts are protected.
        prefs.putLong("key_junk_protect_last_junk_time", now - 29 * 60 * 1000L);
        prefs.putLong("key_boost_protect_last_boost_time", now - 29 * 60 * 1000L);
        manager.resetType(2);
        manager.resetType(3);
        // Protected: both answer at once, without a scan
        assertEquals(2, events.size());

        // Only junk is moved to 31 minutes, so boost stays protected and only type 2 runs a real
        // scan.
        prefs.putLong("key_junk_protect_last_junk_time", now - 31 * 60 * 1000L);
        synchronized (events) {
            events.clear();
        }
        manager.resetType(2);
        ScanFixture.await(() -> !events.isEmpty());
    }

    /**
     * The remote config is fetched from the config server and read by name.
     */
    @Test
    public void remoteConfigFetched() throws Exception {
        ScanServer server = ScanFixture.server();
        // The config holds ad_full_config with buy times 3, which getConfig returns as
        // AdFullConfig.buyTimes.
        server.setConfig("{\"ad_full_config\":{\"buy\":{\"times\":3,\"touch\":1,\"area\":[]}}}");
        // A last update of 0 makes the stored config count as stale, so start(0) fetches it.
        prefs.putLong("key_remote_config_last_update", 0L);
        ScanScheduler.getInstance(ctx).start(0);
        ScanFixture.await(() -> ScanScheduler.getInstance(ctx).getConfig("ad_full_config") != null);
        assertEquals(3, ((AdFullConfig) ScanScheduler.getInstance(ctx).getConfig("ad_full_config")).buyTimes);
        // the start's own fetch may reach the server too: the host settings outlive a test
        assertNotNull(server.hits.get("/api/v1/config"));
    }
}
