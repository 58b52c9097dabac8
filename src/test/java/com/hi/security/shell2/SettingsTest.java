/*
 * Tests the settings screen by tapping rows of its expandable list and checking stored switches,
 * dialogs and started intents. The class-wide h2000dp qualifier makes the screen tall so every row
 * is laid out, which row relies on because it searches only existing list children.
 * Restart.components confirms that switch states come from stored data. PackageChangeReceiver is
 * called directly with a package-added intent to check that the install-time checks respect the
 * switches. Other tests follow advanced protection through its dialogs and the device-admin
 * request, the about dialog, the language chooser and the feedback row.
 */
package com.hi.security.shell2;

import android.app.Activity;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.hi.security.R;
import com.hi.security.function.menu.activity.MenuFeedbackActivity;
import com.hi.security.function.menu.activity.SecurityMenuSettingActivity;
import com.hi.security.receiver.PackageChangeReceiver;
import com.hi.security.receiver.SecurityDeviceAdminReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AdvanceProtectionConfirmDialog;
import unnamed.AdvanceProtectionSuccessDialog;
import unnamed.AppComponents;
import unnamed.ScanRecordManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SettingsTest {


    /**
     * setup() brings the activity to resumed so its list is built.
     */
    private static SecurityMenuSettingActivity open() {
        return Robolectric.buildActivity(SecurityMenuSettingActivity.class).setup().get();
    }

    /**
     * The settings row whose title is the given string.
     */
    private static View row(Activity activity, int titleRes) {
        // Idles the main looper first so pending list updates are laid out before the search.
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView list = activity.findViewById(R.id.container_setting_setting);
        String title = activity.getString(titleRes);
        // Only children that exist are searched; a row scrolled out of the list would not be
        // found, hence the tall screen qualifier.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView text = child.findViewById(R.id.tv_setting_item_title);
            // Children without a title view are skipped rather than failing.
            if (text != null && title.contentEquals(text.getText())) {
                return child;
            }
        }
        // Fails the test loudly instead of returning null.
        throw new AssertionError("no row " + title);
    }

    /**
     * The row's state is read from its switch checkbox.
     */
    private static boolean checked(View row) {
        return ((CheckBox) row.findViewById(R.id.cb_setting_item_switch)).isChecked();
    }

    /**
     * Switches turned off stay off after a restart, and the install-time checks obey them: a new
     * app is neither scanned nor met with a permission alarm.
     */
    @Test
    public void switchesOffSurviveARestartAndTheFeaturesObey() {
        SecurityMenuSettingActivity settings = open();
        // The permission alarm starts switched on.
        assertTrue(checked(row(settings, R.string.settings_permission_alarm)));
        // Tapping the row itself toggles its switch; the row is looked up again for each tap.
        row(settings, R.string.settings_permission_alarm).performClick();
        row(settings, R.string.settings_real_time_protection).performClick();

        Restart.components();
        SecurityMenuSettingActivity again = open();
        assertFalse(checked(row(again, R.string.settings_permission_alarm)));
        assertFalse(checked(row(again, R.string.settings_real_time_protection)));
        // An untouched switch stays on after the restart, so only the tapped ones were turned off.
        assertTrue(checked(row(again, R.string.settings_clipboard_content)));
        // After the restart, ScanRecordManager reports itself disabled.
        assertFalse(ScanRecordManager.getInstance().isEnabled());

        Context app = RuntimeEnvironment.getApplication();
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.newapp"));
        // The receiver is called directly rather than through a broadcast.
        new PackageChangeReceiver().onReceive(app, added);
        // No activity starts, so the new app gets neither a scan screen nor a permission alarm.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Advanced protection explains itself, asks for device admin and, once granted, says so.
     */
    @Test
    public void advancedProtectionAsksForDeviceAdmin() {
        ActivityController<SecurityMenuSettingActivity> controller = Robolectric.buildActivity(SecurityMenuSettingActivity.class).setup();
        SecurityMenuSettingActivity settings = controller.get();
        row(settings, R.string.settings_advanced_protection).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof AdvanceProtectionConfirmDialog);
        confirm.findViewById(R.id.dialog_confirm).performClick();

        // The device-admin request is started for a result.
        Intent request = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        ComponentName admin = new ComponentName(settings, SecurityDeviceAdminReceiver.class);
        // The admin is marked active before the result arrives, so the screen sees the grant when
        // it checks.
        shadowOf((DevicePolicyManager) RuntimeEnvironment.getApplication().getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
        // receiveResult delivers RESULT_OK to the activity's result handler for this request.
        shadowOf(settings).receiveResult(request, Activity.RESULT_OK, null);

        assertTrue(ShadowDialog.getLatestDialog() instanceof AdvanceProtectionSuccessDialog);
        // The advanced-protection switch now reads as on.
        assertTrue(checked(row(settings, R.string.settings_advanced_protection)));
    }

    /**
     * About names the app's version.
     */
    @Test
    public void aboutShowsTheVersion() {
        SecurityMenuSettingActivity settings = open();
        row(settings, R.string.settings_about).performClick();
        // About is shown as an AlertDialog whose message holds the app name and version.
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Hi Security version 1.7.0",
                ((TextView) about.findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * The language row lists the languages; a choice retitles the open screen at once. The
     * feedback row opens the feedback screen.
     */
    @Test
    public void languageAndFeedbackRows() {
        SecurityMenuSettingActivity settings = open();
        row(settings, R.string.settings_language).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Idling lets the chooser's list create its item views before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup items = chooser.getListView();
        assertEquals("English", ((TextView) items.getChildAt(0)).getText().toString());
        // Position 1 is the second listed language; the checks below show it is Spanish.
        chooser.getListView().performItemClick(items.getChildAt(1), 1, 1);

        Toolbar toolbar = settings.findViewById(R.id.toolbar);
        // The open screen's toolbar title changes to Spanish without recreating the activity.
        assertEquals("Ajustes", toolbar.getTitle().toString());
        assertEquals("es", AppComponents.getInstance().getLanguageManager().getCurrentLanguage());

        // The feedback row starts MenuFeedbackActivity.
        row(settings, R.string.settings_feedback).performClick();
        assertEquals(MenuFeedbackActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
