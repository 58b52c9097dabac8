/*
 * Checks the app-update flow under Robolectric. The test puts a remote config holding update
 * fields into the preference store, asks UpdateDialogHelper to show its dialog, and advances the
 * main looper one second so the delayed dialog appears. It then reads the message, clicks confirm,
 * and checks three results: the started intent carries gp_url, the update_version_later flag is
 * set, and UpdateChecker no longer asks to show the update.
 */
package com.hi.security.shell2;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.hi.security.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import unnamed.AlertDialogBuilder;
import unnamed.AppComponents;
import unnamed.PreferenceStore;
import unnamed.UpdateChecker;
import unnamed.UpdateDialogHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {


    /**
     * A newer version in the remote config is offered a second after start; update opens its
     * store page, and "later" puts it off.
     */
    @Test
    public void newerVersionIsOffered() {
        // The app's clock starts at 1970 under Robolectric; the check interval needs a real date
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // The JSON is read from key_remote_config: detail becomes the dialog text and gp_url the
        // data of the started intent, as the assertions below check.
        PreferenceStore prefs = AppComponents.getInstance().getPreferences();
        prefs.putString("key_remote_config", "{\"update_config\":{\"version_code\":99,\"update_way\":2,"
                + "\"detail\":\"Faster scans\",\"gp_url\":\"market://details?id=com.hi.security\"}}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new UpdateDialogHelper(activity).showUpdateDialog();
        // idleFor runs every main-looper task due within the next second, including the one that
        // shows the dialog; without it getLatestDialog would find no dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The cast fails the test with a ClassCastException if the latest dialog is of another
        // type.
        AlertDialogBuilder dialog = (AlertDialogBuilder) ShadowDialog.getLatestDialog();
        assertEquals("Faster scans", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(R.id.dialog_confirm).performClick();
        // getNextStartedActivity takes the intent recorded on the application; a null here would
        // fail on getDataString.
        Intent store = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.hi.security", store.getDataString());
        // Clicking confirm both starts the store intent and stores this flag, after which
        // shouldShowUpdate returns false.
        assertTrue(prefs.getBoolean("update_version_later", false));
        assertFalse(UpdateChecker.shouldShowUpdate());
    }
}
