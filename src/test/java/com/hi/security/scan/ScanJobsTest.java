package com.hi.security.scan;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;

import com.hi.security.application.SecurityApplication;
import com.hi.security.deep.DeepScanTest;
import com.hi.security.scan.result.bean.VirusBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import scanserver.ScanServer;
import unnamed.AppComponents;
import unnamed.ClientKeyManager;
import unnamed.ClipboardCleaner;
import unnamed.ClipboardInfo;
import unnamed.JunkScanner;
import unnamed.MemoryScanManager;
import unnamed.PreferenceStore;
import unnamed.ScanResultEvent;
import unnamed.ScanResultItem;
import unnamed.ScanResultManager;
import unnamed.ScanStats;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The parts of the one-key scan, each started as ScanResultManager starts it, against the local
 * scan server.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanJobsTest {

    final List<ScanResultEvent> events = Collections.synchronizedList(new ArrayList<ScanResultEvent>());
    private final Object subscriber = new Object() {
        public void onEvent(ScanResultEvent event) {
            events.add(event);
        }
    };
    private ScanResultManager manager;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        manager = ScanResultManager.getInstance();
        manager.resetResults(false);
        manager.getAppInfoCache().clear();
        PreferenceStore prefs = AppComponents.getInstance().getPreferences();
        prefs.putLong("dh_secret_out_time", 0L);
        prefs.putInt("request_scan_times", 0);
        // The last cleans were 31 minutes ago on the app's (Robolectric's) clock
        prefs.putLong("key_junk_protect_last_junk_time", ShadowSystem.currentTimeMillis() - 31 * 60 * 1000L);
        prefs.putLong("key_boost_protect_last_boost_time", ShadowSystem.currentTimeMillis() - 31 * 60 * 1000L);
        DeepScanTest.resetBus();
        SecurityApplication.getEventBus().register(subscriber);
        // The client key pair is made on a timer after start
        ScanFixture.await(() -> !ClientKeyManager.clientPrivateKey.isEmpty());
    }

    @After
    public void tearDown() {
        SecurityApplication.getEventBus().unregister(subscriber);
    }

    private ScanResultEvent run(final int type) throws Exception {
        events.clear();
        manager.resetType(type);
        ScanFixture.await(() -> find(type) != null);
        return find(type);
    }

    private ScanResultEvent find(int type) {
        synchronized (events) {
            for (ScanResultEvent e : events) {
                if (e.type == type) {
                    return e;
                }
            }
        }
        return null;
    }

    private List<VirusBean> viruses() {
        List<VirusBean> list = new ArrayList<>();
        for (ScanResultItem item : manager.getResults()) {
            if (item.type == 0) {
                list.add((VirusBean) item);
            }
        }
        return list;
    }

    /**
     * An app listed in the signature file comes back as a virus, the other app as safe and cached;
     * the request went through the key exchange and the encrypted scan.
     */
    @Test
    public void cloudScanMarksListedAppAsVirus() throws Exception {
        String evil = ScanFixture.install("com.test.evil", "evil apk");
        ScanFixture.install("com.test.good", "good apk");
        ScanServer server = ScanFixture.server(evil + "|9|MALWARE|Android.Trojan.Test|Sends premium SMS");

        ScanResultEvent event = run(0);

        assertEquals(1, event.value);
        List<VirusBean> found = viruses();
        assertEquals(1, found.size());
        VirusBean virus = found.get(0);
        assertEquals("com.test.evil", virus.packageName);
        assertEquals(1, virus.kind);
        assertEquals(9, virus.level);
        assertEquals("Android.Trojan.Test", virus.virusName);
        assertArrayEquals(new String[]{"Sends premium SMS"}, virus.summary);
        assertTrue(manager.getAppInfoCache().containsKey("com.test.good"));
        assertFalse(manager.getAppInfoCache().containsKey("com.test.evil"));
        assertEquals(Integer.valueOf(1), server.hits.get("/api/dhsecret/exchange"));
        assertEquals(Integer.valueOf(1), server.hits.get("/api/v1/virus/scanner"));
        assertNull(server.hits.get("/api/virus/scanner"));
    }

    /**
     * With the server down no verdict comes back: the scan ends failed (-1) with no type-0
     * result, which the result screen shows as the cloud-failed card, not as clean.
     */
    @Test
    public void serverDownGivesFailedScan() throws Exception {
        ScanFixture.install("com.test.good", "good apk");
        ScanServer server = ScanFixture.server();
        server.stop();
        try {
            ScanResultEvent event = run(0);
            assertEquals(-1, event.value);
            assertTrue(viruses().isEmpty());
        } finally {
            server.start();
        }
    }

    /**
     * A residual folder of an app no longer installed is found, cleaned, and a scan right after
     * reports nothing (protection time).
     */
    @Test
    public void junkFileFoundAndCleaned() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/com.gone.app/cache");
        assertTrue(dir.mkdirs() || dir.isDirectory());
        File junk = new File(dir, "junk.tmp");
        FileOutputStream out = new FileOutputStream(junk);
        out.write(new byte[1000]);
        out.close();

        assertEquals(1000, run(2).value);
        assertEquals(1000, ((ScanStats) manager.findResult(4)).residualSize);

        JunkScanner.getInstance().cleanJunkFiles();
        assertFalse(junk.exists());
        assertEquals(0, run(2).value);
    }

    /**
     * Text on the clipboard is found by the privacy scan and cleaned.
     */
    @Test
    public void clipboardTextFoundAndCleaned() throws Exception {
        ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("note", "my secret pin 1234"));

        assertEquals(1, run(1).value);
        ClipboardInfo info = (ClipboardInfo) manager.findResult(3);
        assertEquals(Collections.singletonList("my secret pin 1234"), info.items);

        ClipboardCleaner.getInstance().clean(ctx);
        assertTrue(ClipboardCleaner.getInstance().read(ctx).isEmpty());
    }

    /**
     * A running user app is offered to the boost; boosting stops it and a scan right after
     * reports nothing (protection time).
     */
    @Test
    public void memoryBoostStopsRunningApp() throws Exception {
        ScanFixture.install("com.test.game", "game apk");
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo("com.test.game", 4242, new String[]{"com.test.game"});
        shadowOf(am).setProcesses(Collections.singletonList(process));

        run(3);
        assertEquals(1, ((ScanStats) manager.findResult(4)).count);

        MemoryScanManager.getInstance().cleanJunk();
        assertEquals("com.test.game", shadowOf(am).getBackgroundPackage());
        assertEquals(0, run(3).value);
    }
}
