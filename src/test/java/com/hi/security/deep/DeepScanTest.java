/*
 * End-to-end Robolectric tests of the deep scan over APK files copied from test resources into the
 * Download folder on external storage. The APKs are judged by a local ScanServer whose signature
 * file marks marked.apk by its MD5. setUp starts the server, points both ScanServers addresses at
 * it and waits out the client key setup. Each test then drives FullDiskScanActivity or
 * ApkScanTask, sleeping in real time and idling the main looper until a next screen or event
 * appears. waitForClientKeys and resetBus are static so the other deep-scan tests reuse them.
 */
package com.hi.security.deep;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hi.security.R;
import com.hi.security.application.SecurityApplication;
import com.hi.security.scan.FullDiskScanActivity;
import com.hi.security.scan.FullDiskScanAdNewActivity;
import com.hi.security.scan.FullDiskScanResultActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import scanserver.ScanServer;
import unnamed.ApkScanTask;
import unnamed.AsyncTaskBase;
import unnamed.ScanItem;
import unnamed.ScanResultManager;
import unnamed.ScanServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The deep scan over a storage folder holding APK files, judged by the local scan server.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepScanTest {
    private ScanServer server;
    private File download;

    @Before
    public void setUp() throws Exception {
        download = new File(Environment.getExternalStorageDirectory(), "Download");
        // The folder may not exist on Robolectric's external storage, and the scan and the tests'
        // copies need it.
        download.mkdirs();
        File signatures = File.createTempFile("signatures", ".txt");
        signatures.deleteOnExit();
        // The server marks marked.apk by its MD5
        Files.write(signatures.toPath(), (md5(copyApk("marked.apk", new File(signatures.getParent(), "m.apk")))
                + "|9|MALWARE|Android.Trojan.Test|Sends premium SMS\n").getBytes("UTF-8"));
        server = new ScanServer(signatures);
        // The address is read back through url() rather than fixed, and both scan addresses point
        // at the same server.
        server.start(0);
        ScanServers.scanApi = server.url();
        ScanServers.scanner = server.url();
        waitForClientKeys();
    }

    /**
     * Each application makes its client key pair 1 s after it starts; the test waits until no key
     * change can fall into a key exchange (and frees the bus first).
     */
    static void waitForClientKeys() throws Exception {
        resetBus();
        Thread.sleep(1500);
    }

    @Test
    public void markedApkIsListedAsThreat() throws Exception {
        // One marked and one clean APK: only the marked one should reach the threat list.
        copyApk("marked.apk", new File(download, "marked.apk"));
        copyApk("clean.apk", new File(download, "clean.apk"));
        Intent next = scanUntilResult();
        assertEquals(FullDiskScanResultActivity.class.getName(), next.getComponent().getClassName());

        Activity result = Robolectric.buildActivity(FullDiskScanResultActivity.class, next).setup().get();
        ViewGroup list = result.findViewById(R.id.ll_virus_list);
        assertEquals(1, list.getChildCount());
        assertEquals("marked", ((TextView) list.getChildAt(0).findViewById(R.id.tv_app_name)).getText().toString());
        // The title is the threat string formatted with the count 1.
        assertEquals(result.getString(R.string.deep_scan_result_threats, 1),
                ((TextView) result.findViewById(R.id.tv_title)).getText().toString());
        // Delete removes the APK file and its row
        list.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        assertTrue(!new File(download, "marked.apk").exists());
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void noMarkedApkEndsOnCleanPage() throws Exception {
        copyApk("clean.apk", new File(download, "clean.apk"));
        Intent next = scanUntilResult();
        assertEquals(FullDiskScanAdNewActivity.class.getName(), next.getComponent().getClassName());
        // A clean scan opens the clean page with the no-virus extra set and leaves
        // ScanResultManager with no virus beans.
        assertTrue(next.getBooleanExtra("no-virus", false));
        assertTrue(ScanResultManager.getInstance().getVirusBeans().isEmpty());
        Activity page = Robolectric.buildActivity(FullDiskScanAdNewActivity.class, next).setup().get();
        assertEquals(page.getString(R.string.finish_no_threads),
                ((TextView) page.findViewById(R.id.tv_desc)).getText().toString());
    }

    /**
     * Copies of one package and version are scanned once; another version counts apart.
     */
    @Test
    public void apksAreDedupedByPackageAndVersion() throws Exception {
        copyApk("clean.apk", new File(download, "clean.apk"));
        // copy-of-clean.apk is the same content as clean.apk under another name; clean2.apk is a
        // different version.
        copyApk("clean.apk", new File(download, "copy-of-clean.apk"));
        copyApk("clean2.apk", new File(download, "clean2.apk"));
        final List<ScanItem> done = new ArrayList<>();
        Object subscriber = new Object() {
            public void onEventMainThread(ScanItem item) {
                // Only ScanItem events with priority 4 are collected; the test expects exactly
                // one, with start 0 and end 2.
                if (item.priority == 4) {
                    done.add(item);
                }
            }
        };
        // greenrobot EventBus finds onEventMainThread by its name, so the anonymous object needs
        // no annotation.
        SecurityApplication.getEventBus().register(subscriber);
        new ApkScanTask().executeOnExecutor(AsyncTaskBase.EXECUTOR);
        // Polls up to 200 times at 50 ms, about 10 s, idling the main looper each round so
        // main-thread deliveries run.
        for (int i = 0; i < 200 && done.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Unregisters before asserting, so later tests do not feed this list.
        SecurityApplication.getEventBus().unregister(subscriber);
        assertEquals(1, done.size());
        assertEquals(0, done.get(0).start);
        assertEquals(2, done.get(0).end);
    }

    /**
     * The bus's main-thread poster may still wait for a message an earlier test's looper dropped.
     */
    public static void resetBus() throws Exception {
        // mainThreadPoster and handlerActive are private EventBus fields, reached by reflection;
        // clearing the flag lets the poster send a new message.
        Field poster = EventBus.class.getDeclaredField("mainThreadPoster");
        poster.setAccessible(true);
        Field active = poster.getType().getDeclaredField("handlerActive");
        active.setAccessible(true);
        active.set(poster.get(SecurityApplication.getEventBus()), false);
    }

    private Intent scanUntilResult() throws InterruptedException {
        // Polls up to 400 rounds, each sleeping 20 ms of real time and advancing the looper by 200
        // ms, and returns the first activity the scan screen starts.
        FullDiskScanActivity scan = Robolectric.buildActivity(FullDiskScanActivity.class).setup().get();
        for (int i = 0; i < 400; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Intent next = shadowOf(scan).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        throw new AssertionError("the deep scan did not end");
    }

    private static File copyApk(String name, File to) throws Exception {
        // Resources sit under /deep/ on the test classpath; an existing target file is replaced.
        InputStream in = DeepScanTest.class.getResourceAsStream("/deep/" + name);
        Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        in.close();
        // Returns the target so setUp can hash the copy directly.
        return to;
    }

    private static String md5(File file) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
        // BigInteger(1, digest) reads the bytes as positive, and %032X pads to 32 uppercase hex
        // digits, so a digest with leading zero bytes keeps its full length.
        return String.format("%032X", new BigInteger(1, digest));
    }
}
