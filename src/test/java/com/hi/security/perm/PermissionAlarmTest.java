/*
 * Checks the permission alarm. An install broadcast sent while GuardService exists records the app
 * and starts PermissionAlarmDialogActivity; ScanRecordManager.checkPermissions for an app just
 * left compares its current permissions with the list stored in the scan DAO and may start the
 * same dialog. Later launches reach the built dialog through newIntent: an alert with new
 * permissions gets its own PermissionAlertView, the rest gather in one PermissionMergeAlertView.
 * The diff and level helpers are checked on their own.
 */
package com.hi.security.perm;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hi.security.R;
import com.hi.security.function.permissionalarm.view.PermissionAlarmDialogActivity;
import com.hi.security.function.permissionalarm.view.PermissionAlertView;
import com.hi.security.function.permissionalarm.view.PermissionMergeAlertView;
import com.hi.security.service.GuardService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AppComponents;
import unnamed.AppPermissionsDao;
import unnamed.NewInstallRecords;
import unnamed.ScanRecordManager;

import static com.hi.security.perm.PermTestSupport.app;
import static com.hi.security.perm.PermTestSupport.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionAlarmTest {
    /**
     * Short names for the three permissions these tests install and store.
     */
    private static final String SMS = Manifest.permission.READ_SMS;
    private static final String CONTACTS = Manifest.permission.READ_CONTACTS;
    private static final String LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;

    @Before
    public void setUp() throws Exception {
        PermTestSupport.freshApp();
    }

    /**
     * Takes the next activity started from the application, asserts it is the dialog, and builds
     * it through setup from that intent.
     */
    private PermissionAlarmDialogActivity nextAlarm() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(PermissionAlarmDialogActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PermissionAlarmDialogActivity.class, intent).setup().get();
    }

    private static String title(View alert) {
        return ((TextView) alert.findViewById(R.id.tv_permission_alarm_title)).getText().toString();
    }

    /**
     * An install heard by the guard's package receiver is recorded and shows the app's risky
     * permissions.
     */
    @Test
    public void installShowsAlarmWithRiskyPermissions() {
        // The service is created first so that a receiver is in place when the package broadcast
        // is sent.
        Robolectric.buildService(GuardService.class).create();
        install("com.test.newapp", "New App", 10201, SMS, LOCATION, Manifest.permission.INTERNET);
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.test.newapp")));
        // Broadcasts are delivered on the main looper, so it must run before the results are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("com.test.newapp"), NewInstallRecords.getNewInstalls());
        PermissionAlarmDialogActivity alarm = nextAlarm();
        FrameLayout content = alarm.findViewById(R.id.fl_permission_alarm_content);
        assertEquals(1, content.getChildCount());
        assertTrue(content.getChildAt(0) instanceof PermissionAlertView);
        // The first in the fixed order (location before SMS) sets the level and the names shown.
        assertEquals("Precise location (GPS): 2 sensitive permissions", title(content.getChildAt(0)));
        AppPermissionsDao dao = AppComponents.getInstance().getAppDataStore().getScanDao();
        // Only the risky permissions are stored, location before SMS; INTERNET is left out.
        assertEquals(Arrays.asList(LOCATION, SMS), Arrays.asList(dao.getPermissions("com.test.newapp")));
    }

    /**
     * Leaving an app whose permissions grew since they were stored shows only the new ones; the
     * stored list is brought up to date, and back removes the top alert.
     */
    @Test
    public void leavingAppWithGrownPermissionsShowsNewOnes() {
        install("com.test.game", "Game", 10202, CONTACTS, LOCATION);
        install("com.test.notes", "Notes", 10203, CONTACTS);
        AppPermissionsDao dao = AppComponents.getInstance().getAppDataStore().getScanDao();
        // Game's stored list lacks LOCATION and its leave alert is marked shown; Notes' stored
        // list equals what it requests.
        dao.updatePermissions("com.test.game", new String[]{CONTACTS});
        dao.setAppExitShowed("com.test.game", true);
        dao.updatePermissions("com.test.notes", new String[]{CONTACTS});

        // What the foreground watcher runs for the app just left.
        ScanRecordManager.getInstance().checkPermissions("com.test.game");
        ActivityController<PermissionAlarmDialogActivity> controller = Robolectric.buildActivity(
                PermissionAlarmDialogActivity.class, shadowOf(app()).getNextStartedActivity()).setup();
        PermissionAlarmDialogActivity alarm = controller.get();
        FrameLayout content = alarm.findViewById(R.id.fl_permission_alarm_content);
        String gameTitle = title(content.getChildAt(0));
        assertTrue(gameTitle.startsWith("Precise location"));
        // Only the new LOCATION reaches the title; CONTACTS was already stored.
        assertFalse(gameTitle.contains("contacts"));
        // After the check the stored list matches the installed one, so the second check below
        // finds nothing new.
        assertEquals(Arrays.asList(CONTACTS, LOCATION), Arrays.asList(dao.getPermissions("com.test.game")));

        // Unchanged and already shown: nothing.
        ScanRecordManager.getInstance().checkPermissions("com.test.game");
        assertNull(shadowOf(app()).getNextStartedActivity());

        // Notes was never shown on leaving and has nothing new: its alert merges.
        ScanRecordManager.getInstance().checkPermissions("com.test.notes");
        // newIntent hands the second launch to the dialog already built, so both alerts end up in
        // one content frame.
        controller.newIntent(shadowOf(app()).getNextStartedActivity());
        assertEquals(2, content.getChildCount());
        assertTrue(content.getChildAt(0) instanceof PermissionMergeAlertView);

        // Back removes the other view, leaving only the merge view at index 0.
        alarm.onBackPressed();
        assertEquals(1, content.getChildCount());
        assertTrue(content.getChildAt(0) instanceof PermissionMergeAlertView);
    }

    /**
     * Entries of the new list not in the stored one, in order and once each.
     */
    @Test
    public void diffKeepsOnlyNewPermissions() {
        ScanRecordManager records = ScanRecordManager.getInstance();
        // LOCATION appears twice in the new list but once in the result, and CONTACTS is dropped
        // as already stored.
        assertEquals(Arrays.asList(LOCATION), records.diffPermissions(Arrays.asList(CONTACTS, LOCATION, LOCATION), new String[]{CONTACTS}));
        // A null stored array counts as empty, so every new entry is kept.
        assertEquals(Arrays.asList(CONTACTS), records.diffPermissions(Arrays.asList(CONTACTS), null));
        // An entry stored but no longer requested, here SMS, does not show up; the result is
        // empty.
        assertTrue(records.diffPermissions(Arrays.asList(CONTACTS), new String[]{CONTACTS, SMS}).isEmpty());
        // Expected level and classification values for single permissions.
        assertEquals(1, ScanRecordManager.getPermissionLevel(SMS));
        assertEquals(2, ScanRecordManager.getPermissionLevel(LOCATION));
        assertEquals(3, ScanRecordManager.getPermissionLevel(Manifest.permission.READ_PHONE_STATE));
        assertEquals(4, ScanRecordManager.getClassification(Manifest.permission.CAMERA));
    }

    /**
     * Alerts without new permissions gather in one merge view; a new install with no risky
     * permission still gets its own alert.
     */
    @Test
    public void alertsWithoutNewPermissionsMerge() {
        install("com.test.a", "A", 10211, CONTACTS);
        install("com.test.b", "B", 10212, CONTACTS);
        install("com.test.c", "C", 10213, Manifest.permission.INTERNET);
        AppPermissionsDao dao = AppComponents.getInstance().getAppDataStore().getScanDao();
        // A and B are stored with exactly the CONTACTS they request, so their launches below carry
        // nothing new.
        dao.updatePermissions("com.test.a", new String[]{CONTACTS});
        dao.updatePermissions("com.test.b", new String[]{CONTACTS});

        PermissionAlarmDialogActivity.launch("com.test.a", new ArrayList<>(Arrays.asList(CONTACTS)), true);
        ActivityController<PermissionAlarmDialogActivity> controller = Robolectric.buildActivity(
                PermissionAlarmDialogActivity.class, shadowOf(app()).getNextStartedActivity()).setup();
        PermissionAlarmDialogActivity.launch("com.test.b", new ArrayList<>(Arrays.asList(CONTACTS)), true);
        controller.newIntent(shadowOf(app()).getNextStartedActivity());
        // C is launched with a null list and false, unlike the two before it.
        PermissionAlarmDialogActivity.launch("com.test.c", null, false);
        controller.newIntent(shadowOf(app()).getNextStartedActivity());

        FrameLayout content = controller.get().findViewById(R.id.fl_permission_alarm_content);
        // C's own alert sits at index 0, and the merge view gathering A and B at index 1 with two
        // logos.
        assertEquals(2, content.getChildCount());
        assertTrue(content.getChildAt(0) instanceof PermissionAlertView);
        PermissionMergeAlertView merged = (PermissionMergeAlertView) content.getChildAt(1);
        assertEquals(2, ((LinearLayout) merged.findViewById(R.id.ll_permission_alarm_merge_logo)).getChildCount());
        // The merge title counts the gathered apps.
        assertTrue(title(merged).startsWith("2 apps"));
    }
}
