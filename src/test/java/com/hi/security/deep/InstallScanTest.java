/*
 * Tests the install-time scan and VirusDialogActivity's popup queue. setUp copies marked.apk to a
 * temp file and writes its MD5 into a signature file for a local ScanServer. It then registers a
 * fake installed package whose source dirs point at that file, so a scan of the package reads the
 * marked APK. The first test feeds PackageChangeReceiver an ACTION_PACKAGE_ADDED broadcast and
 * follows it to the popup, its notification and the Ignore action. The others build the dialog
 * activity directly. Popups are found as VirusFloatView views added to the window manager.
 */
package com.hi.security.deep;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.hi.security.R;
import com.hi.security.function.virusmonitor.view.VirusDialogActivity;
import com.hi.security.function.virusmonitor.view.VirusFloatView;
import com.hi.security.receiver.PackageChangeReceiver;
import com.hi.security.scan.result.bean.VirusBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;

import scanserver.ScanServer;
import unnamed.ScanServers;
import unnamed.WhitelistUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The install-time scan: a package-added broadcast for a marked app raises the virus popup and
 * its notification; the popup's Ignore puts the app on the ignore list.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallScanTest {
    private ScanServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        File apk = File.createTempFile("marked", ".apk");
        apk.deleteOnExit();
        InputStream in = InstallScanTest.class.getResourceAsStream("/deep/marked.apk");
        Files.copy(in, apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        in.close();
        File signatures = File.createTempFile("signatures", ".txt");
        signatures.deleteOnExit();
        // Same uppercase, zero-padded MD5 format as DeepScanTest.md5, which the signature line
        // must match.
        String md5 = String.format("%032X", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest(Files.readAllBytes(apk.toPath()))));
        Files.write(signatures.toPath(), (md5 + "|9|MALWARE|Android.Trojan.Test|Sends premium SMS\n").getBytes("UTF-8"));
        server = new ScanServer(signatures);
        server.start(0);
        ScanServers.scanApi = server.url();
        ScanServers.scanner = server.url();
        // Reuses the deep-scan wait so no client key change falls into this test's key exchange.
        DeepScanTest.waitForClientKeys();
        // The marked app as installed
        PackageInfo info = new PackageInfo();
        info.packageName = "com.deep.marked";
        info.versionCode = 1;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // Both source dirs point at the temp APK.
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void markedInstallShowsPopupAndNotificationAndIgnoreListsIt() throws Exception {
        // The receiver is called directly; the package: URI carries the name the scan looks up.
        new PackageChangeReceiver().onReceive(app,
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.deep.marked")));
        Intent popup = null;
        // Polls up to 200 times at 50 ms. Each round drains every started activity, since others
        // may start before the popup, and keeps the VirusDialogActivity intent.
        for (int i = 0; i < 200 && popup == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (VirusDialogActivity.class.getName().equals(next.getComponent().getClassName())) {
                    popup = next;
                }
            }
        }
        assertTrue("no virus popup", popup != null);
        VirusBean bean = popup.getParcelableExtra("extra_virus_info");
        assertEquals("com.deep.marked", bean.packageName);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The detection also posts exactly one notification.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());

        // Setting up the activity adds the dialog as an overlay view, not as the activity's own
        // content.
        Robolectric.buildActivity(VirusDialogActivity.class, popup).setup();
        View dialog = lastOverlay();
        assertEquals("(Android.Trojan.Test)", ((TextView) dialog.findViewById(R.id.tv_virus_name)).getText().toString());
        dialog.findViewById(R.id.iv_more).performClick();
        // Clicking the content of the popup window opened by iv_more acts as Ignore: the app goes
        // on the ignore list and its notification is cancelled.
        shadowOf(app).getLatestPopupWindow().getContentView().performClick();
        assertTrue(WhitelistUtils.isIgnored(app, "com.deep.marked"));
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    /**
     * A second virus arriving while one is shown waits; closing the first shows it, closing that
     * one ends the screen.
     */
    @Test
    public void popupsQueueUp() throws Exception {
        ActivityController<VirusDialogActivity> controller = Robolectric.buildActivity(VirusDialogActivity.class,
                popupIntent("com.first")).setup();
        // The second intent arrives while the first dialog is up, and the first stays shown.
        controller.newIntent(popupIntent("com.second"));
        assertEquals("com.first", ((TextView) lastOverlay().findViewById(R.id.tv_apk_name)).getText().toString());
        // The header's background fits the header, so the buttons below it stay on the screen
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lastOverlay().findViewById(R.id.tv_dialog_virus_close).getGlobalVisibleRect(new Rect()));
        lastOverlay().findViewById(R.id.tv_dialog_virus_close).performClick();
        assertEquals("com.second", ((TextView) lastOverlay().findViewById(R.id.tv_apk_name)).getText().toString());
        lastOverlay().findViewById(R.id.tv_dialog_virus_close).performClick();
        // Closing the last queued dialog finishes the activity.
        assertTrue(controller.get().isFinishing());
    }

    /**
     * Leaving the screen takes its dialog off the display.
     */
    @Test
    public void destroyedScreenRemovesItsPopup() {
        Robolectric.buildActivity(VirusDialogActivity.class, popupIntent("com.first")).setup().destroy();
        // After destroy no VirusFloatView remains attached.
        assertNull(lastOverlay());
    }

    private Intent popupIntent(String packageName) {
        VirusBean bean = new VirusBean();
        bean.packageName = packageName;
        // Builds a dialog intent for a package with no other virus fields set.
        return new Intent(app, VirusDialogActivity.class).putExtra("extra_virus_info", bean);
    }

    private View lastOverlay() {
        // Keeps the last VirusFloatView found, so with queued dialogs it returns the newest one,
        // and null when none is attached.
        View overlay = null;
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view instanceof VirusFloatView) {
                overlay = view;
            }
        }
        return overlay;
    }
}
