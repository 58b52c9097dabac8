/*
 * Runs real scan parts against the local scan server, then builds the result screen in Robolectric
 * and checks its cards and the actions behind them. setUp empties the shared ScanResultManager,
 * zeroes the stored scan preferences, resets the event bus and registers a subscriber that flags
 * each finished scan type in done, then waits for the client private key. scan(type) clears that
 * type's flag, restarts the part through resetType and drives the main looper until the flag is
 * set. open() builds ScanResultActivity from whatever the manager now holds, and card() and
 * tapLatestPopup() find and press the views each test checks.
 */
package com.hi.security.scan;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.hi.security.MainActivity;
import com.hi.security.R;
import com.hi.security.application.SecurityApplication;
import com.hi.security.deep.DeepScanTest;
import com.hi.security.scan.result.IgnoreListActivity;
import com.hi.security.view.PanelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import scanserver.ScanServer;
import unnamed.AppComponents;
import unnamed.ClientKeyManager;
import unnamed.ClipboardCleaner;
import unnamed.PreferenceStore;
import unnamed.PrivacyUtil;
import unnamed.ScanResultEvent;
import unnamed.ScanResultManager;
import unnamed.WhitelistUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The result screen after real scan parts: its cards and what they do.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanResultScreenTest {

    /**
     * Indexed by ScanResultEvent.type, so only types 0 to 5 fit; a higher type would throw inside
     * onEvent.
     */
    private final boolean[] done = new boolean[6];
    private final Object subscriber = new Object() {
        public void onEvent(ScanResultEvent event) {
            done[event.type] = true;
        }
    };
    private ScanResultManager manager;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        manager = ScanResultManager.getInstance();
        // ScanResultManager comes from getInstance and outlives a single test, so its results and
        // app info cache are emptied first; otherwise a verdict from an earlier test would show up
        // as a card here.
        manager.resetResults(false);
        manager.getAppInfoCache().clear();
        PreferenceStore prefs = AppComponents.getInstance().getPreferences();
        // Zeroed so each test starts with no stored key-exchange time and no counted scan
        // requests.
        prefs.putLong("dh_secret_out_time", 0L);
        prefs.putInt("request_scan_times", 0);
        // Only the junk time is set, since this class never runs the boost part (type 3); 31
        // minutes is past the 30-minute protection window, so scan(2) really scans instead of
        // answering at once.
        prefs.putLong("key_junk_protect_last_junk_time", ShadowSystem.currentTimeMillis() - 31 * 60 * 1000L);
        // The bus is reset before the subscriber registers, so the subscriber sits on the bus the
        // scans will post to.
        DeepScanTest.resetBus();
        SecurityApplication.getEventBus().register(subscriber);
        ScanFixture.await(() -> !ClientKeyManager.clientPrivateKey.isEmpty());
        // Taps right after start count as double taps otherwise
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
    }

    @After
    public void tearDown() {
        SecurityApplication.getEventBus().unregister(subscriber);
    }

    private void scan(final int type) throws Exception {
        // Cleared first so a flag left over from an earlier run of the same type can't end the
        // wait at once.
        done[type] = false;
        manager.resetType(type);
        ScanFixture.await(() -> done[type]);
    }

    private Activity open() {
        // Built with no intent, so the cards come only from the manager's current results.
        return Robolectric.buildActivity(ScanResultActivity.class).setup().get();
    }

    /**
     * The card whose title contains text.
     */
    private static View card(Activity activity, String text) {
        ViewGroup cards = activity.findViewById(R.id.ll_card_container);
        for (int i = 0; i < cards.getChildCount(); i++) {
            // Looks in both the title view and the app-name view because virus cards carry the
            // package name, while the junk and clipboard cards carry a title sentence.
            View title = cards.getChildAt(i).findViewById(R.id.tv_title);
            View name = cards.getChildAt(i).findViewById(R.id.tv_app_name);
            for (View v : new View[]{title, name}) {
                // findViewById returns null when a card lacks the view, and instanceof is false
                // for null, so such cards are skipped. The match is a substring, and the first
                // matching card wins.
                if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
                    return cards.getChildAt(i);
                }
            }
        }
        return null;
    }

    private static void tapLatestPopup() {
        // Clicks the whole content view of the most recent popup window, which only works while
        // that popup's content is a single action.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
    }

    /**
     * A tap on the home screen's scan circle runs all five parts and opens the result screen,
     * where the marked app is a virus card.
     */
    @Test
    public void homeScanOpensResultWithVirusCard() throws Exception {
        // Installed before the server starts so the signature line can carry the MD5 that install
        // returns for the evil APK.
        String evil = ScanFixture.install("com.test.evil", "evil apk");
        ScanFixture.install("com.test.good", "good apk");
        ScanFixture.server(evil + "|9|MALWARE|Android.Trojan.Test|Sends premium SMS");
        PrivacyUtil.agreePrivacy();
        // Frames follow the clock, so the circle's endless pulse doesn't hold the looper
        ShadowChoreographer.setPaused(true);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        ((PanelView) main.findViewById(R.id.pv_scan_button)).beginStep(1);
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below
        // still returns the very intent the home screen started.
        ScanFixture.await(() -> shadowOf(main).peekNextStartedActivity() != null
                && ScanResultActivity.class.getName().equals(shadowOf(main).peekNextStartedActivity().getComponent().getClassName()));

        Activity result = Robolectric.buildActivity(ScanResultActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertNotNull(card(result, "com.test.evil"));
    }

    /**
     * The marked app shows as a virus card; ignoring it puts it on the ignore list.
     */
    @Test
    public void virusCardIgnoredGoesToIgnoreList() throws Exception {
        String evil = ScanFixture.install("com.test.evil", "evil apk");
        // Only the evil app is installed, so exactly one virus card is expected.
        ScanFixture.server(evil + "|9|MALWARE|Android.Trojan.Test|Sends premium SMS");
        scan(0);

        Activity activity = open();
        View virusCard = card(activity, "com.test.evil");
        assertNotNull(virusCard);
        TextView virusName = virusCard.findViewById(R.id.tv_containing_virus);
        assertEquals("Contains: Android.Trojan.Test", virusName.getText().toString());

        // The ignore button opens a popup, and tapping that popup confirms the ignore.
        virusCard.findViewById(R.id.btn_ignore).performClick();
        tapLatestPopup();
        assertTrue(WhitelistUtils.isIgnored(ctx, "com.test.evil"));

        // Moves the clock on so this tap is not taken as a double tap of the ignore tap just
        // before, just as setUp does for the first tap.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        activity.findViewById(R.id.ib_more).performClick();
        tapLatestPopup();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(IgnoreListActivity.class.getName(), next.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(IgnoreListActivity.class, next).setup().get();
        ListView rows = list.findViewById(R.id.lv_ignore_list);
        // The ignore list's first row must show the virus name, not just the package, which proves
        // the whole verdict was stored.
        assertTrue(rows.getAdapter().getItem(0).toString().contains("Android.Trojan.Test"));
    }

    /**
     * With the server down the cloud-failed card shows; its button asks for a rescan (10).
     */
    @Test
    public void cloudFailedCardAsksRescan() throws Exception {
        ScanFixture.install("com.test.good", "good apk");
        ScanServer server = ScanFixture.server();
        // Stopped after server() so the scan meets a closed server; the finally block restarts it
        // because the ScanFixture server is shared by later tests.
        server.stop();
        try {
            scan(0);
        } finally {
            server.start();
        }
        Activity activity = open();
        activity.findViewById(R.id.btn_rescan).performClick();
        // Result code 10 with scan-virus set to true is how the screen asks its caller to rerun
        // the virus scan.
        assertEquals(10, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("scan-virus", false));
    }

    /**
     * The junk card's dialog cleans the planted junk file.
     */
    @Test
    public void junkCardCleansFile() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A folder under Android/data for a package that is never installed, which the junk part
        // counts as residual.
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/com.gone.app");
        assertTrue(dir.mkdirs() || dir.isDirectory());
        final File junk = new File(dir, "old.log");
        FileOutputStream out = new FileOutputStream(junk);
        out.write(new byte[2048]);
        out.close();
        scan(2);

        Activity activity = open();
        // Would throw NullPointerException if no card matched, since card returns null in that
        // case.
        card(activity, "of junk found").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_dialog_right).performClick();
        // Polled with await, so the file may be deleted on another thread or on a later looper
        // turn.
        ScanFixture.await(() -> !junk.exists());
    }

    /**
     * The clipboard card's dialog clears the clipboard.
     */
    @Test
    public void clipboardCardCleansText() throws Exception {
        // Turned on before scan(1) runs and before the screen opens, so both see it set.
        AppComponents.getInstance().getProtectionSettings().setClipboardContentEnabled(true);
        ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("note", "card number 4111"));
        scan(1);

        Activity activity = open();
        card(activity, "texts found on the clipboard").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick();
        ScanFixture.await(() -> ClipboardCleaner.getInstance().read(ctx).isEmpty());
    }
}
