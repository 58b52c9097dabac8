/*
 * Shows a single-choice dialog of wrong-password counts, with the count stored in AppLockSettings
 * pre-selected. Picking a row stores that count, posts an AppLockSettingChangedEvent so listeners
 * refresh, and closes the dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.hi.security.R;
import com.hi.security.application.SecurityApplication;

/**
 * Picks after how many wrong passwords the intruder photo is taken.
 */
public class WrongTimesDialog {
    /**
     * The dialog's row index is used directly as an index into this array, both for the
     * preselection and in the click handler, so labels and choices must keep the same order.
     */
    private static final int[] CHOICES = {2, 3, 5};

    private final Activity activity;

    public WrongTimesDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        // Stays 0 when the stored count matches no choice, so the first row, 2, then shows as
        // selected.
        int checked = 0;
        String[] labels = new String[CHOICES.length];
        for (int i = 0; i < CHOICES.length; i++) {
            labels[i] = CHOICES[i] == 2 ? activity.getString(R.string.app_lock_setting_intruder_twice)
                    : CHOICES[i] + " " + activity.getString(R.string.app_lock_setting_intruder_times);
            if (CHOICES[i] == AppLockSettings.getInstance().getIntruderWrongTimes()) {
                checked = i;
            }
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_lock_setting_intruder_wrong_times)
                .setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppLockSettings.getInstance().setIntruderWrongTimes(CHOICES[which]);
                        SecurityApplication.postEvent(new AppLockSettingChangedEvent());
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.common_cancel, null)
                .show();
    }
}
