/*
 * Robolectric tests drive the app-lock screens, settings, intruder photos and recommendations
 * through real activities, with simulated system services. setUp clears the intruder folder,
 * installs the package APP as a launchable app and gives it usage stats. Most tests then call
 * helpers in a fixed order: setUpPattern stores the pattern 1-2-3-6, lockApp locks APP and
 * initializes the lock state, and bringToFront reports a foreground switch and collects any lock
 * screen this starts. Timed work on the main looper runs only when a test calls idle. Work on
 * other threads gets a short real sleep through waitForWorker.
 */
package com.hi.security.applock;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.hi.security.R;
import com.hi.security.deep.DeepScanTest;
import com.hi.security.application.SecurityApplication;
import com.hi.security.function.applock.activity.AppLockSettingActivity;
import com.hi.security.function.applock.activity.InitializationPasswordActivity;
import com.hi.security.function.applock.activity.LockerActivity;
import com.hi.security.function.applock.intruder.IntruderMainActivity;
import com.hi.security.function.applock.model.bean.LockerGroup;
import com.hi.security.function.applock.model.bean.LockerItem;
import com.hi.security.function.applock.view.widget.graphic.LockerGraphicPasswordCell;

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
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.AdLoader;
import unnamed.AppComponents;
import unnamed.AppLockLauncher;
import unnamed.AppLockRecommender;
import unnamed.AppLockSettings;
import unnamed.AppLockState;
import unnamed.IntruderManager;
import unnamed.LockerClosedEvent;
import unnamed.LockerGroupListener;
import unnamed.PreferenceStore;
import unnamed.RecommendDialog;
import unnamed.RecommendSelectionCallback;
import unnamed.SelectionEvent;
import unnamed.UsageWatcher;
import unnamed.UsageWatcherCallback;
import unnamed.WifiSwitchState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric simulates the activities, shadows of system services and the main looper. The tests
 * advance the looper's clock by hand, so posted delays pass instantly once idle is called.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
    /**
     * APP is the only package that setUp installs with usage stats, and it is the app locked in
     * most tests.
     */
    private static final String APP = "com.example.notes";
    /**
     * Maps a pattern number to its cell view id at index number minus one, so cell 1 is graphic1
     * and cell 9 is graphic9. draw and isError read cells through this table.
     */
    private static final int[] CELLS = {R.id.graphic1, R.id.graphic2, R.id.graphic3, R.id.graphic4,
            R.id.graphic5, R.id.graphic6, R.id.graphic7, R.id.graphic8, R.id.graphic9};

    /**
     * Assigned in setUp before any helper that reads the package manager or system services runs.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the bus's main-thread poster may still wait for a message the last test's looper dropped
        DeepScanTest.resetBus();
        // Removes photo files left in files/intruder, so intruder record counts start at zero.
        // listFiles returns null when the folder does not exist, and the loop condition checks for
        // that before indexing.
        File[] left = new File(app.getFilesDir(), "intruder").listFiles();
        for (int i = 0; left != null && i < left.length; i++) {
            left[i].delete();
        }
        // Installs APP and then adds a usage-stats entry for it covering the last second, ending
        // at the simulated now.
        installApp(APP);
        shadowOf((UsageStatsManager) app.getSystemService(Application.USAGE_STATS_SERVICE)).addUsageStats(
                UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                        .setPackageName(APP).setFirstTimeStamp(now() - 1000).setLastTimeStamp(now()).build());
    }

    // ---- jobs ----

    /**
     * First password (a pattern twice, then the e-mail), one app locked; bringing it to the front
     * shows the lock screen, a wrong pattern shows the error, the right one lets it through.
     */
    @Test
    public void patternLockScreenForLockedApp() {
        setUpPattern();
        // Setup alone must leave a stored password and the e-mail typed in setUpPattern.
        assertTrue(AppLockState.getInstance().isPasswordSet());
        assertEquals("test@mail.example", AppLockState.getInstance().getEmail());
        lockApp();

        // bringToFront returns the LockerActivity intent started for APP, or null if the switch
        // started no lock screen.
        Intent lockIntent = bringToFront(APP);
        assertNotNull(lockIntent);
        assertEquals(LockerActivity.class.getName(), lockIntent.getComponent().getClassName());
        ActivityController<LockerActivity> locker = Robolectric.buildActivity(LockerActivity.class, lockIntent).setup();
        // idle(0) runs tasks already due without moving the clock, so the pattern pad has been
        // laid out before cells are looked up.
        idle(0);
        View pad = locker.get().findViewById(R.id.locker_pwd_graphic);
        assertNotNull(pad);

        // 1-5-9-8 differs from the stored 1-2-3-6. isError then checks that cell 1, where the path
        // began, shows the error drawable.
        draw(pad, 1, 5, 9, 8);
        assertTrue(isError(pad, 1));
        // Lets the error display time pass; a wrong pattern must leave the lock screen open.
        idle(1000);
        assertFalse(locker.get().isFinishing());

        // The stored pattern closes the lock screen once the following second has passed.
        draw(pad, 1, 2, 3, 6);
        idle(1000);
        assertTrue(locker.get().isFinishing());
        // the app let through stays open while in front
        assertNull(bringToFront(APP));
    }

    /**
     * The lock is stored: after a restart the app is still locked and locks again.
     */
    @Test
    public void lockSurvivesRestart() {
        setUpPattern();
        lockApp();
        // a restart: the application makes its components and starts the watcher again
        AppLockLauncher.getInstance().release();
        AppComponents.init(app);
        assertTrue(AppLockState.getInstance().isLocked(APP));
        // After start the watcher runs again, so bringing APP forward must start a lock screen.
        AppLockLauncher.getInstance().start(app);
        assertNotNull(bringToFront(APP));
    }

    /**
     * With the Wi-Fi switch item locked, turning Wi-Fi off shows the lock screen for it; back on
     * the lock screen turns Wi-Fi on again, and that change asks for nothing.
     */
    @Test
    public void lockedWifiSwitchAsksForPassword() {
        setUpPattern();
        lockApp();
        // Locks the Wi-Fi switch item, on top of the app locked just before.
        WifiSwitchState.setLocked(true);
        WifiManager wifi = (WifiManager) app.getSystemService(Application.WIFI_SERVICE);
        // Turns Wi-Fi off and then sends the state-changed broadcast by hand, carrying the
        // disabled state.
        wifi.setWifiEnabled(false);
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        idle(0);
        // The lock screen intent carries the locked component under "extra_locker_component". Here
        // it must equal AppLockLauncher.WIFI_SWITCH, not an app.
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(AppLockLauncher.WIFI_SWITCH, lock.getParcelableExtra("extra_locker_component"));

        // Backing out of this lock screen must switch Wi-Fi back on.
        Robolectric.buildActivity(LockerActivity.class, lock).setup().get().onBackPressed();
        assertTrue(wifi.isWifiEnabled());
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        idle(0);
        // One started activity is taken without being checked, and then the queue must be empty.
        // So the enabled broadcast may start at most that one activity, not a second lock screen.
        shadowOf(app).getNextStartedActivity();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Switching to numbers re-runs the setup with digits; the lock screen then shows the number
     * pad and opens on the right four digits only.
     */
    @Test
    public void numberModeSetupAndUnlock() {
        setUpPattern();
        // startNumberSetup starts the setup activity, and the test takes that started intent to
        // build it.
        InitializationPasswordActivity.startNumberSetup();
        Intent setup = shadowOf(app).getNextStartedActivity();
        InitializationPasswordActivity init = Robolectric.buildActivity(InitializationPasswordActivity.class, setup).setup().get();
        // The same four digits are typed twice, once to enter and once to confirm.
        type(init, "2468");
        type(init, "2468");
        idle(1000);
        assertTrue(init.isFinishing());
        // Finishing the digit setup switches the stored unlock mode to numbers.
        assertEquals(AppLockSettings.MODE_NUMBERS, AppLockSettings.getInstance().getUnlockMode());
        lockApp();

        LockerActivity locker = Robolectric.buildActivity(LockerActivity.class, bringToFront(APP)).setup().get();
        // In numbers mode the lock screen has no pattern panel.
        assertNull(locker.findViewById(R.id.locker_pwd_graphic_panel));
        type(locker, "1357");
        TextView input = locker.findViewById(R.id.locker_pwd_number_input);
        // Wrong digits turn the input text to the locker_path_wrong color.
        assertEquals(app.getResources().getColor(R.color.locker_path_wrong), input.getCurrentTextColor());
        idle(1000);
        assertFalse(locker.isFinishing());
        type(locker, "2468");
        idle(1000);
        assertTrue(locker.isFinishing());
    }

    /**
     * An ad loaded for the lock screen's entrance shows on the app's next lock screen.
     */
    @Test
    public void lockScreenShowsTheAdLoadedForIt() {
        setUpPattern();
        lockApp();
        AppComponents.getInstance().getPreferences().putInt("key_gp_out_of_data", -1);
        // Unlocks APP, then moves the launcher to the front. The launcher is not locked, so it
        // must start no lock screen.
        unlock(bringToFront(APP));
        assertNull(bringToFront("com.android.launcher"));
        // The second of idle waits for the load before the next lock screen is built.
        AdLoader.getInstance().loadAd(26, 1, false);
        idle(1000);
        LockerActivity locker = Robolectric.buildActivity(LockerActivity.class, bringToFront(APP)).setup().get();
        // The ad container must be visible on the lock screen built after the load.
        assertEquals(View.VISIBLE, locker.findViewById(R.id.layout_ads_view).getVisibility());
    }

    /**
     * With intruder photos on, the set number of wrong tries (three) takes one front-camera photo.
     */
    @Test
    public void wrongTriesTakeIntruderPhoto() throws Exception {
        // Registers a front-facing camera with id 0 in the camera shadow, so a front-camera photo
        // can be taken.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        setUpPattern();
        AppLockSettings.getInstance().setRevealIntruderEnabled(true);
        lockApp();

        LockerActivity locker = Robolectric.buildActivity(LockerActivity.class, bringToFront(APP)).setup().get();
        idle(0);
        View pad = locker.findViewById(R.id.locker_pwd_graphic);
        // Each try is a wrong pattern followed by main-looper time and a worker wait. The record
        // count is 0 after tries one and two (i = 0, 1) and 1 after try three (i = 2).
        for (int i = 0; i < 3; i++) {
            draw(pad, 7, 8, 9, 6);
            idle(1000);
            waitForWorker();
            assertEquals(i < 2 ? 0 : 1, IntruderManager.getInstance(app).getAllRecords().size());
        }
        assertEquals(APP, IntruderManager.getInstance(app).getAllRecords().get(0).getPackageName());
        // The new photo also counts as a new record until the intruder page is opened.
        assertEquals(1, IntruderManager.getInstance(app).getNewRecords().size());

        // the intruder page lists it, and deleting it from the pager removes it
        IntruderMainActivity page = Robolectric.buildActivity(IntruderMainActivity.class).setup().get();
        // Opening the intruder page clears the new-record count (asserted below), while the one
        // photo stays listed under the first day.
        idle(0);
        android.widget.ListView days = page.findViewById(R.id.intruder_list);
        android.widget.LinearLayout photos = days.getChildAt(0).findViewById(R.id.intruder_day_photos);
        assertEquals(1, photos.getChildCount());
        assertEquals(0, IntruderManager.getInstance(app).getNewRecords().size());
        // Tapping the thumbnail opens the pager, and delete asks for confirmation through an
        // AlertDialog whose positive button confirms.
        photos.getChildAt(0).performClick();
        idle(0);
        page.findViewById(R.id.delete_image).performClick();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        waitForWorker();
        // After the worker finishes, no records remain and the page shows its empty view.
        assertEquals(0, IntruderManager.getInstance(app).getAllRecords().size());
        assertEquals(View.VISIBLE, page.findViewById(R.id.intruder_empty).getVisibility());
    }

    /**
     * Deleting a photo that has an encrypted ".enc" twin takes only that photo off the pager.
     */
    @Test
    public void deletingPhotoWithEncryptedTwinRemovesOneEntry() throws Exception {
        // Writes two empty photos named timestamp_package.jpg, taken 2000 ms and 1000 ms before
        // now. Each gets a ".enc" file beside it.
        File folder = new File(app.getFilesDir(), "intruder");
        folder.mkdirs();
        File older = new File(folder, (now() - 2000) + "_" + APP + ".jpg");
        File newer = new File(folder, (now() - 1000) + "_" + APP + ".jpg");
        for (File photo : new File[]{older, newer}) {
            assertTrue(photo.createNewFile());
            assertTrue(new File(photo.getPath() + ".enc").createNewFile());
        }
        // refresh rescans the folder on a worker, so the test waits before opening the page.
        IntruderManager.getInstance(app).refresh();
        waitForWorker();

        IntruderMainActivity page = Robolectric.buildActivity(IntruderMainActivity.class).setup().get();
        idle(0);
        android.widget.ListView days = page.findViewById(R.id.intruder_list);
        android.widget.LinearLayout photos = days.getChildAt(0).findViewById(R.id.intruder_day_photos);
        // Four files give two thumbnails, so a ".enc" twin adds no entry of its own.
        assertEquals(2, photos.getChildCount());
        // the newest photo comes first
        photos.getChildAt(0).performClick();
        // a tap within half a second of the clock's start counts as a double tap
        idle(1000);
        // Deletes the photo open in the pager, confirmed through the positive button of the latest
        // dialog.
        page.findViewById(R.id.delete_image).performClick();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        waitForWorker();
        // Only the newer jpg is removed; the older one stays. The pager title then reads "1/1" for
        // the one photo left.
        assertFalse(newer.exists());
        assertTrue(older.exists());
        assertEquals(1, IntruderManager.getInstance(app).getAllRecords().size());
        assertEquals("1/1", ((TextView) page.findViewById(R.id.title).findViewById(R.id.common_title_name)).getText().toString());
    }

    /**
     * The settings screen stores its switches and dialog choices, and the unlock mode radio starts
     * the setup for the other mode.
     */
    @Test
    @Config(qualifiers = "w360dp-h900dp")
    public void settingsAreStored() {
        // The tall screen qualifier lets the settings list lay out all the rows that rowWithTitle
        // searches, since a list view holds children only for rows that fit.
        setUpPattern();
        AppLockSettingActivity settings = Robolectric.buildActivity(AppLockSettingActivity.class).setup().get();
        idle(0);
        View relock = rowWithTitle(settings, R.string.app_lock_setting_others_relock);
        // Clicking the row's switch view turns on relock when the screen turns on.
        relock.findViewById(R.id.select_setting_item).performClick();
        assertTrue(AppLockSettings.getInstance().isRelockOnScreenOn());

        rowWithTitle(settings, R.string.app_lock_setting_others_brief_eixt).performClick();
        // Choosing item 3 in the brief exit dialog stores time 3, which getBriefExitMillis turns
        // into 60 * 1000 = 60000 ms.
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals(3, AppLockSettings.getInstance().getBriefExitTime());
        assertEquals(60 * 1000, AppLockSettings.getInstance().getBriefExitMillis());

        // Picking the numbers radio must start InitializationPasswordActivity for the other mode,
        // not switch the mode at once.
        rowWithTitle(settings, R.string.app_lock_setting_unlock_mode_numbers).findViewById(R.id.radio_setting_item).performClick();
        Intent setup = shadowOf(app).getNextStartedActivity();
        assertEquals(InitializationPasswordActivity.class.getName(), setup.getComponent().getClassName());
    }

    /**
     * Home, Recents and screen-off are reported; the lock screens close on LockerClosedEvent.
     */
    @Test
    public void leavingClosesLockScreens() {
        // The AtomicReference gives the anonymous callback a string it can append to. The appended
        // words record both which callbacks ran and their order.
        final AtomicReference<String> seen = new AtomicReference<String>("");
        UsageWatcher watcher = new UsageWatcher(app, new UsageWatcherCallback() {
            public void onHomePressed() {
                seen.set(seen.get() + "home ");
            }

            public void onRecentAppsPressed() {
                seen.set(seen.get() + "recents ");
            }

            public void onScreenOff() {
                seen.set(seen.get() + "off");
            }
        });
        // A close-system-dialogs broadcast with reason "homekey" must map to onHomePressed, and
        // "recentapps" to onRecentAppsPressed.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        // The watcher is released before the check, so later tests' broadcasts do not reach this
        // callback.
        watcher.release();
        assertEquals("home recents off", seen.get());

        AppLockSettingActivity settings = Robolectric.buildActivity(AppLockSettingActivity.class).setup().get();
        // The check follows the post with no idle, so the settings screen must begin finishing
        // during postEvent itself.
        SecurityApplication.postEvent(new LockerClosedEvent());
        assertTrue(settings.isFinishing());
    }

    /**
     * The recommend dialog locks the apps ticked in it and reports them; cancel reports nothing.
     */
    @Test
    public void recommendDialogLocksSelected() {
        installApp("com.example.photos");
        final List<String> reported = new ArrayList<String>();
        // Collects the package names of each SelectionEvent delivered to it on the application's
        // event bus.
        Object subscriber = new Object() {
            public void onEventMainThread(SelectionEvent event) {
                reported.addAll(event.getPackageNames());
            }
        };
        SecurityApplication.getEventBus().register(subscriber);
        // No select-all state, no click interception and no selection limit, so the dialog handles
        // ticks by itself.
        RecommendSelectionCallback callback = new RecommendSelectionCallback() {
            public boolean isAllSelected() {
                return false;
            }

            public boolean interceptItemClick(int position, LockerItem item) {
                return false;
            }

            public boolean isSelectionLimited() {
                return false;
            }
        };
        // Any activity can host the dialog; the settings screen is used as the window owner.
        android.app.Activity host = Robolectric.buildActivity(AppLockSettingActivity.class).setup().get();
        RecommendDialog cancelled = new RecommendDialog(host, items(APP, "com.example.photos"), callback);
        cancelled.show();
        idle(0);
        // Cancelling must report no SelectionEvent.
        cancelled.findViewById(R.id.applock_recommend_cancel).performClick();
        assertTrue(reported.isEmpty());

        RecommendDialog dialog = new RecommendDialog(host, items(APP, "com.example.photos"), callback);
        dialog.show();
        idle(0);
        android.widget.ListView list = dialog.findViewById(R.id.applock_recommend_list);
        // Ticks the second entry, com.example.photos, then confirms with the ok button.
        list.getChildAt(1).findViewById(R.id.applock_recommend_item_state).performClick();
        dialog.findViewById(R.id.applock_recommend_ok).performClick();
        idle(0);
        // Unregistering before the checks leaves no subscriber behind for later tests.
        SecurityApplication.getEventBus().unregister(subscriber);
        // Only the ticked package is reported and locked; APP, left unticked, stays unlocked.
        assertEquals(java.util.Collections.singletonList("com.example.photos"), reported);
        assertTrue(AppLockState.getInstance().isLocked("com.example.photos"));
        assertFalse(AppLockState.getInstance().isLocked(APP));
    }

    /**
     * Two hours after the first start, with three recommended apps installed, the recommender
     * posts its notification once; it leads to the home screen.
     */
    @Test
    public void recommendNotificationOnce() {
        // Installs the three packages the recommender looks for, as launchable apps.
        for (String packageName : new String[]{"com.whatsapp", "com.facebook.katana", "com.instagram.android"}) {
            installApp(packageName);
        }
        PreferenceStore prefs = AppComponents.getInstance().getPreferences();
        prefs.putInt("key_install_after_170_first_time", 40);
        // Sets the first start to 3 * 60 * 60 * 1000 = 10800000 ms (three hours) ago, past the two
        // hours the notification waits for.
        prefs.putLong("key_first_start_app_time", now() - 3 * 60 * 60 * 1000L);
        // Only getInstance is called, so building the recommender must be enough to start its
        // check.
        AppLockRecommender.getInstance();
        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        android.app.Notification notification = null;
        // Polls up to 100 times. Each waitForWorker sleeps 200 ms of real time, so it gives the
        // worker about 20 seconds before notification 105 must exist.
        for (int i = 0; i < 100 && notification == null; i++) {
            waitForWorker();
            notification = shadowOf(nm).getNotification(105);
        }
        assertNotNull(notification);
        assertEquals("applock", notification.getChannelId());
        // The notification's content intent opens MainActivity with the "applock-notification"
        // extra set to true.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(com.hi.security.MainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("applock-notification", false));
        // The stored shown flag is what limits the notification to one post.
        assertTrue(prefs.getBoolean("key_applock_recommend_notification_showed", false));
    }

    // ---- rules ----

    /**
     * The password matches only in the mode it was set in.
     */
    @Test
    public void passwordCheckedPerMode() {
        // Saves 1236 as a pattern directly, without the setup screens.
        AppLockState.getInstance().savePassword("1236", AppLockSettings.MODE_PATTERN);
        assertTrue(AppLockState.getInstance().checkPassword("1236", AppLockSettings.MODE_PATTERN));
        // The same digits checked in numbers mode must fail, because the mode is part of the
        // match.
        assertFalse(AppLockState.getInstance().checkPassword("1236", AppLockSettings.MODE_NUMBERS));
        assertFalse(AppLockState.getInstance().checkPassword("1235", AppLockSettings.MODE_PATTERN));
    }

    /**
     * A pattern under four dots and a second entry that differs are both refused at setup.
     */
    @Test
    public void setupRefusesShortOrDifferentPattern() {
        // A fresh setup screen, with no setUpPattern call before it, so no password is stored yet.
        InitializationPasswordActivity init = Robolectric.buildActivity(InitializationPasswordActivity.class).setup().get();
        idle(0);
        View pad = init.findViewById(R.id.locker_pwd_graphic);
        // Three dots get the too-short prompt straight away.
        draw(pad, 1, 2, 3);
        assertEquals(init.getString(R.string.applock_init_pattern_too_short), promptOf(init));
        idle(1000);
        // After the too-short try, 1-2-3-6 is a valid first entry. The second entry 1-2-3-5
        // differs, so the mismatch prompt shows and nothing is stored.
        draw(pad, 1, 2, 3, 6);
        idle(1000);
        draw(pad, 1, 2, 3, 5);
        assertEquals(init.getString(R.string.applock_init_mismatch), promptOf(init));
        assertFalse(AppLockState.getInstance().isPasswordSet());
    }

    /**
     * Brief exit: a locked app left and reopened within the chosen time opens without the
     * password, later it is locked again; with brief exit off it is locked at once.
     */
    @Test
    public void briefExitTime() {
        setUpPattern();
        lockApp();
        // Brief exit time 1, set after APP is locked and before the first unlock.
        AppLockSettings.getInstance().setBriefExitTime(1);
        Intent lock = bringToFront(APP);
        assertNotNull(lock);
        unlock(lock);

        // Trace: the launcher comes forward one second after the unlock, and APP returns after 10
        // s of idle plus the 1 s wait inside bringToFront, about 11 s later. That is within time
        // 1, so APP opens without a lock.
        assertNull(bringToFront("com.android.launcher"));
        idle(10 * 1000);
        assertNull(bringToFront(APP));
        assertNull(bringToFront("com.android.launcher"));
        // The launcher comes forward again, and APP returns after 20 s of idle plus 1 s, about 21
        // s later. That is beyond time 1, so APP locks again.
        idle(20 * 1000);
        assertNotNull(bringToFront(APP));

        // Time 0 turns brief exit off: a one-second absence already locks APP.
        AppLockSettings.getInstance().setBriefExitTime(0);
        assertNull(bringToFront("com.android.launcher"));
        idle(1000);
        assertNotNull(bringToFront(APP));
    }

    // ---- helpers ----

    private static ArrayList<LockerItem> items(String... packages) {
        // Builds unticked recommend items whose target activity is packageName.Main, the same name
        // installApp registers.
        ArrayList<LockerItem> items = new ArrayList<LockerItem>();
        for (String packageName : packages) {
            LockerItem item = new LockerItem();
            item.setTarget(packageName, packageName + ".Main");
            item.setLabel(packageName);
            items.add(item);
        }
        return items;
    }

    /**
     * Reads Robolectric's simulated clock, so the value moves with idle and not with real time.
     */
    private static long now() {
        return ShadowSystem.currentTimeMillis();
    }

    /**
     * Moves the main looper's clock forward by millis and runs every task due by then; with 0 it
     * runs only tasks already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Background threads do not follow the looper's clock, so a real 200 ms sleep gives them time.
     * idle(0) then delivers what they posted to the main thread.
     */
    private static void waitForWorker() {
        sleep(200);
        idle(0);
    }

    /**
     * Turns an interrupt into an AssertionError, so an interrupted wait fails the test.
     */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Registers packageName with one activity, packageName.Main. Its MAIN/LAUNCHER intent filter
     * lets queries for launchable apps find it.
     */
    private void installApp(String packageName) {
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = packageName;
        activity.name = packageName + ".Main";
        activity.applicationInfo = new ApplicationInfo();
        activity.applicationInfo.packageName = packageName;
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = activity.applicationInfo;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, activity.name);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /**
     * Sets the pattern 1-2-3-6 and the e-mail as a first setup does.
     */
    private void setUpPattern() {
        // First-time setup: the pattern is drawn, then confirmed after a second. The result is
        // RESULT_OK only after the second matching entry.
        InitializationPasswordActivity init = Robolectric.buildActivity(InitializationPasswordActivity.class).setup().get();
        idle(0);
        View pad = init.findViewById(R.id.locker_pwd_graphic);
        draw(pad, 1, 2, 3, 6);
        idle(1000);
        draw(pad, 1, 2, 3, 6);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(init).getResultCode());
        ((TextView) init.findViewById(R.id.init_password_email)).setText("test@mail.example");
        // Confirming the e-mail finishes the setup screen.
        init.findViewById(R.id.init_password_email_ok).performClick();
        assertTrue(init.isFinishing());
    }

    /**
     * Locks the app as the list does, from the loaded group, and starts the watcher.
     */
    private void lockApp() {
        // loadLockerGroup delivers the group through a callback, and the test polls for it.
        final AtomicReference<LockerGroup> loaded = new AtomicReference<LockerGroup>();
        AppLockState.getInstance().loadLockerGroup(new LockerGroupListener() {
            @Override
            public void onLoaded(LockerGroup group) {
                loaded.set(group);
            }
        });
        // Waits up to 100 × 20 ms = 2 s of real time for the callback.
        for (int i = 0; i < 100 && loaded.get() == null; i++) {
            sleep(20);
        }
        List<LockerItem> items = loaded.get().getItems();
        LockerItem item = null;
        // Picks the entry for APP from the loaded list. It must exist, because APP was installed
        // in setUp.
        for (LockerItem candidate : items) {
            if (APP.equals(candidate.packageName)) {
                item = candidate;
            }
        }
        assertNotNull(item);
        // Locks the found item, then initialize applies the stored lock state so the watcher acts
        // on it.
        AppLockState.getInstance().lockItems(item);
        AppLockState.getInstance().initialize();
    }

    /**
     * Reports the package in front and lets the watcher poll; returns the lock screen it started.
     */
    private Intent bringToFront(String packageName) {
        // Reports APP moving to the foreground at the simulated now, as a usage event with the
        // class name installApp registered.
        UsageEvents.Event event = ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(packageName)
                .setClass(packageName + ".Main").setTimeStamp(now()).setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build();
        shadowOf((UsageStatsManager) app.getSystemService(Application.USAGE_STATS_SERVICE)).addEvent(event);
        // The second of idle is the time the watcher gets to poll usage events and react.
        idle(1000);
        Intent next;
        Intent lock = null;
        // Drains every started activity and keeps the last LockerActivity. Draining also keeps
        // activities from this call out of the next call's result.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (LockerActivity.class.getName().equals(next.getComponent().getClassName())) {
                lock = next;
            }
        }
        return lock;
    }

    /**
     * Draws the stored pattern 1-2-3-6 on a lock screen built from the given intent and expects it
     * to close.
     */
    private void unlock(Intent lock) {
        LockerActivity locker = Robolectric.buildActivity(LockerActivity.class, lock).setup().get();
        idle(0);
        draw(locker.findViewById(R.id.locker_pwd_graphic), 1, 2, 3, 6);
        idle(1000);
        assertTrue(locker.isFinishing());
    }

    /**
     * All events share one timestamp. DOWN lands on the first cell, MOVE visits every cell
     * including the first, and UP reuses rect, which still holds the last cell. getHitRect gives
     * the cell's bounds in its parent's coordinates, and the touches use them as they are.
     */
    private static void draw(View pad, int... cells) {
        long t = SystemClock.uptimeMillis();
        Rect rect = new Rect();
        pad.findViewById(CELLS[cells[0] - 1]).getHitRect(rect);
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0));
        for (int cell : cells) {
            pad.findViewById(CELLS[cell - 1]).getHitRect(rect);
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, rect.centerX(), rect.centerY(), 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0));
    }

    /**
     * A cell is in error when its inner dot is unchecked and shows locker_cell_error.
     * ConstantState is compared because each getDrawable call returns a new object that shares
     * state with others from the same resource.
     */
    private static boolean isError(View pad, int cell) {
        LockerGraphicPasswordCell dot = pad.findViewById(CELLS[cell - 1]).findViewById(R.id.locker_pwd_graphic_cell);
        return dot.getDrawable() != null && !dot.isChecked()
                && dot.getDrawable().getConstantState() == app().getResources().getDrawable(R.drawable.locker_cell_error).getConstantState();
    }

    /**
     * Static access to the application for the static helpers, which cannot read the app field.
     */
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Each character picks a button by c - '0'. For example, "2468" clicks number_2, number_4,
     * number_6 and number_8 in that order.
     */
    private static void type(android.app.Activity activity, String digits) {
        int[] ids = {R.id.locker_pwd_number_0, R.id.locker_pwd_number_1, R.id.locker_pwd_number_2, R.id.locker_pwd_number_3,
                R.id.locker_pwd_number_4, R.id.locker_pwd_number_5, R.id.locker_pwd_number_6, R.id.locker_pwd_number_7,
                R.id.locker_pwd_number_8, R.id.locker_pwd_number_9};
        for (char c : digits.toCharArray()) {
            activity.findViewById(ids[c - '0']).performClick();
        }
    }

    /**
     * Reads the setup screen's prompt text, which tells the too-short and mismatch cases apart.
     */
    private static String promptOf(InitializationPasswordActivity init) {
        return ((TextView) init.findViewById(R.id.init_password_prompt)).getText().toString();
    }

    /**
     * Searches only the child rows the list has laid out, matching the title text exactly. If none
     * matches, it fails with an AssertionError that names the missing title.
     */
    private static View rowWithTitle(android.app.Activity activity, int title) {
        String text = activity.getString(title);
        android.widget.ExpandableListView list = activity.findViewById(R.id.app_lock_setting_list_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView titleView = list.getChildAt(i).findViewById(R.id.title_setting_item);
            if (titleView != null && text.equals(titleView.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }
}
