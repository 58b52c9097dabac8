/*
 * Robolectric tests of the app lock list on a tall 360dp by 1200dp screen, so the rows of both
 * fake apps can be laid out together. setUp installs two launcher apps, Notes and Maps, through
 * the shadow package manager, removes intruder photos left by earlier tests and resets the event
 * bus. Tests move between screens by reading each started Intent and building the next activity
 * from it. They wait by alternating real sleeps with main-looper idling, as waitForList and
 * waitUntil do. Adding usage stats for the locked app is how a test grants usage access.
 */
package com.hi.security.applock;

import android.app.Activity;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.hi.security.R;
import com.hi.security.deep.DeepScanTest;
import com.hi.security.activity.view.GroupSelectBox;
import com.hi.security.function.applock.activity.AppLockActivity;
import com.hi.security.function.applock.activity.AppLockPreActivity;
import com.hi.security.function.applock.activity.InitializationPasswordActivity;
import com.hi.security.function.applock.activity.LockerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import unnamed.AppComponents;
import unnamed.AppLockLauncher;
import unnamed.AppLockSettings;
import unnamed.AppLockState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app lock list: opening it, choosing apps, search, the first password gate and the intruder
 * entrance and page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class AppLockListTest {
    /**
     * The package that most tests lock; the Maps app appears only in the search and group test.
     */
    private static final String APP = "com.example.notes";

    /**
     * Set in setUp before any helper runs, because installApp and grantUsageAccess both read it.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the bus's main-thread poster may still wait for a message the last test's looper dropped
        DeepScanTest.resetBus();
        // listFiles returns null when the folder does not exist, which the loop condition allows
        // for.
        File[] left = new File(app.getFilesDir(), "intruder").listFiles();
        for (int i = 0; left != null && i < left.length; i++) {
            left[i].delete();
        }
        // Reinstalled before every test; installApp gives each app a launcher entry.
        installApp(APP, "Notes");
        installApp("com.example.maps", "Maps");
    }

    private void grantUsageAccess() {
        // The stats cover the second before the shadow clock's current time, which makes Notes a
        // recently used app.
        long now = ShadowSystem.currentTimeMillis();
        shadowOf((UsageStatsManager) app.getSystemService(Application.USAGE_STATS_SERVICE)).addUsageStats(
                UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                        .setPackageName(APP).setFirstTimeStamp(now - 1000).setLastTimeStamp(now).build());
    }

    /**
     * Without a password the entry leads through the intro page to the list; the first lock tap
     * asks for a password, and once it is set the tapped app is locked.
     */
    @Test
    public void firstLockAsksPasswordThenLocks() {
        grantUsageAccess();
        AppLockPreActivity pre = Robolectric.buildActivity(AppLockPreActivity.class, AppLockPreActivity.createIntent(app)).setup().get();
        pre.findViewById(R.id.applock_pre_start).performClick();
        Intent open = shadowOf(pre).getNextStartedActivity();
        // With no password yet, the intro page opens the list without the locker; the extra
        // defaults to true, so false here must come from the intent.
        assertFalse(open.getBooleanExtra(AppLockActivity.INTENT_EXTRA_SHOW_LOCKER, true));
        ActivityController<AppLockActivity> list = Robolectric.buildActivity(AppLockActivity.class, open).setup();
        waitForList();

        // The first lock tap with no password starts InitializationPasswordActivity and leaves the
        // app unlocked.
        itemRow(list.get(), "Notes").performClick();
        Intent setup = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(InitializationPasswordActivity.class.getName(), setup.getComponent().getClassName());
        assertFalse(AppLockState.getInstance().isLocked(APP));

        // Plays the part of the password screen: it stores the password and delivers that screen's
        // OK result with the has-password extra, then the list is paused and resumed before the
        // lock is checked.
        AppLockState.getInstance().savePassword("1236", AppLockSettings.MODE_PATTERN);
        shadowOf(list.get()).receiveResult(setup, Activity.RESULT_OK, new Intent().putExtra(AppLockActivity.INTENT_EXTRA_HAS_PASSWORD, true));
        list.pause().resume();
        assertTrue(AppLockState.getInstance().isLocked(APP));
    }

    /**
     * With a password set, the entry shows the app's own lock screen first and opens the list
     * after it.
     */
    @Test
    public void entryWithPasswordUnlocksOwnAppFirst() {
        AppLockState.getInstance().savePassword("2468", AppLockSettings.MODE_NUMBERS);
        // Launching the list's own component while a password exists starts LockerActivity instead
        // of the list.
        AppLockLauncher.getInstance().launch(new ComponentName(app, AppLockActivity.class));
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(LockerActivity.class.getName(), lock.getComponent().getClassName());
        LockerActivity locker = Robolectric.buildActivity(LockerActivity.class, lock).setup().get();
        // Taps 2, 4, 6 and 8, which match the saved numeric password 2468.
        for (int id : new int[]{R.id.locker_pwd_number_2, R.id.locker_pwd_number_4, R.id.locker_pwd_number_6, R.id.locker_pwd_number_8}) {
            locker.findViewById(id).performClick();
        }
        // Gives the locker a second of looper time to finish and start the list.
        idle(1000);
        assertTrue(locker.isFinishing());
        Intent next = shadowOf(locker).getNextStartedActivity();
        assertEquals(AppLockActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(AppLockActivity.INTENT_EXTRA_HAS_PASSWORD, false));
    }

    /**
     * Without usage access a lock tap asks for it; once granted in the settings the list opens
     * again ready to lock.
     */
    @Test
    public void usageAccessAskedBeforeLocking() {
        AppLockState.getInstance().savePassword("1236", AppLockSettings.MODE_PATTERN);
        AppLockActivity list = Robolectric.buildActivity(AppLockActivity.class,
                AppLockActivity.createIntent(app, false, true)).setup().get();
        waitForList();
        itemRow(list, "Notes").performClick();
        assertFalse(AppLockState.getInstance().isLocked(APP));
        // The dialog asking for usage access; confirm is tapped before access is granted.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_confirm).performClick();

        grantUsageAccess();
        // Access is granted first, and then the looper is idled so the app can respond by
        // reopening the list.
        idle(1000);
        Intent again = shadowOf(app).getNextStartedActivity();
        // Skips any other started intents until the one for the list, or until none are left.
        while (again != null && !AppLockActivity.class.getName().equals(again.getComponent().getClassName())) {
            again = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(again);
        assertTrue(again.getBooleanExtra(AppLockActivity.INTENT_EXTRA_HAS_PASSWORD, false));
    }

    /**
     * Search filters the apps by label; back restores both groups. A group's box locks and
     * unlocks all its apps.
     */
    @Test
    public void searchAndGroupToggle() {
        grantUsageAccess();
        AppLockState.getInstance().savePassword("1236", AppLockSettings.MODE_PATTERN);
        AppLockActivity list = Robolectric.buildActivity(AppLockActivity.class,
                AppLockActivity.createIntent(app, false, true)).setup().get();
        waitForList();
        // Enters search before typing into the search field.
        list.onLeftClick();
        ((TextView) list.findViewById(R.id.applock_search_input)).setText("MAP");
        // idle(0) runs only the work due now, which is enough for the filter to apply.
        idle(0);
        // MAP matches Maps although the case differs, so exactly one of the two rows is shown.
        assertEquals(1, rowsWithTitle(list, "Maps") + rowsWithTitle(list, "Notes"));
        list.onBackPressed();
        idle(0);
        assertEquals(2, rowsWithTitle(list, "Maps") + rowsWithTitle(list, "Notes"));

        // A click on the apps group's box locks both installed apps.
        GroupSelectBox appsBox = groupBox(list, list.getString(R.string.activity_applock_group_apps));
        appsBox.performClick();
        assertTrue(AppLockState.getInstance().isLocked(APP));
        assertTrue(AppLockState.getInstance().isLocked("com.example.maps"));
        idle(0);
        // The box is looked up again after idling instead of reusing the earlier view; a second
        // click unlocks the group.
        groupBox(list, list.getString(R.string.activity_applock_group_apps)).performClick();
        assertFalse(AppLockState.getInstance().isLocked(APP));
    }

    /**
     * A stored intruder photo shows in the list's header as a new intruder.
     */
    @Test
    public void intruderCountInHeader() throws Exception {
        // Before the list opens, a front-facing camera is registered and the paid flag is set to
        // 1.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        AppComponents.getInstance().getPreferences().putInt("key_gp_out_of_data", 1);
        File folder = new File(app.getFilesDir(), "intruder");
        folder.mkdirs();
        // The name follows the pattern current shadow time, underscore, package, .jpg; the file is
        // created empty.
        File photo = new File(folder, ShadowSystem.currentTimeMillis() + "_" + APP + ".jpg");
        new FileOutputStream(photo).close();
        AppLockState.getInstance().savePassword("1236", AppLockSettings.MODE_PATTERN);

        AppLockActivity list = Robolectric.buildActivity(AppLockActivity.class,
                AppLockActivity.createIntent(app, false, true)).setup().get();
        waitForList();
        final TextView newCount = list.findViewById(R.id.applock_intruder_entrance_new_count_view);
        // Polls until the new-intruder count view becomes visible.
        waitUntil(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return newCount.getVisibility() == View.VISIBLE;
            }
        });
        assertTrue(newCount.getText().toString().contains("1"));

    }

    // ---- helpers ----

    private static void idle(long millis) {
        // Advances only the main looper's clock; a value of 0 runs just the tasks that are already
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt is turned into a test failure instead of being ignored.
            throw new AssertionError(e);
        }
    }

    /**
     * Waits 20 rounds of 50 ms real sleep and 100 ms of looper time, about 1 s and 2 s in total,
     * without checking any condition.
     */
    private static void waitForList() {
        for (int i = 0; i < 20; i++) {
            sleep(50);
            idle(100);
        }
    }

    /**
     * Polls for up to 100 rounds, about 5 s of real time and 10 s of looper time, then asserts one
     * last time, so a condition that is still false fails plainly.
     */
    private static void waitUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            sleep(50);
            idle(100);
        }
        assertTrue(condition.call());
    }

    /**
     * The label is set as a non-localized label on both the activity and its application, so it
     * shows exactly as given, for example Notes.
     */
    private void installApp(String packageName, String label) {
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = packageName;
        activity.name = packageName + ".Main";
        activity.nonLocalizedLabel = label;
        activity.applicationInfo = new ApplicationInfo();
        activity.applicationInfo.packageName = packageName;
        activity.applicationInfo.nonLocalizedLabel = label;
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = activity.applicationInfo;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, activity.name);
        // A MAIN and LAUNCHER filter on the main activity makes the package resolve as a
        // launchable app.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /**
     * Searches only the rows currently laid out as children of the list, not the adapter's data,
     * and throws AssertionError when no row matches.
     */
    private static View itemRow(Activity list, String label) {
        ExpandableListView view = list.findViewById(R.id.applock_listview);
        for (int i = 0; i < view.getChildCount(); i++) {
            TextView name = view.getChildAt(i).findViewById(R.id.activity_applock_item_appname);
            if (name != null && label.equals(name.getText().toString())) {
                return view.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + label);
    }

    /**
     * Turns the AssertionError from itemRow into 0, so callers can add up the visible rows.
     */
    private static int rowsWithTitle(Activity list, String label) {
        try {
            itemRow(list, label);
            return 1;
        } catch (AssertionError e) {
            return 0;
        }
    }

    /**
     * Finds a group by its title among the laid-out rows and returns that row's select box, or
     * throws AssertionError.
     */
    private static GroupSelectBox groupBox(Activity list, String title) {
        ExpandableListView view = list.findViewById(R.id.applock_listview);
        for (int i = 0; i < view.getChildCount(); i++) {
            TextView name = view.getChildAt(i).findViewById(R.id.activity_applock_group_title);
            if (name != null && title.equals(name.getText().toString())) {
                return view.getChildAt(i).findViewById(R.id.activity_applock_group_selectbox);
            }
        }
        throw new AssertionError("no group " + title);
    }
}
