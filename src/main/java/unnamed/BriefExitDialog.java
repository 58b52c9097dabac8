/*
 * Shows a single-choice dialog of brief exit times from R.array.applock_brief_exit_choices, with
 * the index stored in AppLockSettings preselected. Tapping a row saves that row's index, posts
 * AppLockSettingChangedEvent and closes the dialog at once. Cancel leaves the stored value
 * unchanged.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.hi.security.R;
import com.hi.security.application.SecurityApplication;

/**
 * Picks the brief exit time: off, or how long a left app is let in again without the password.
 */
public class BriefExitDialog {
    private final Activity activity;

    public BriefExitDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_lock_setting_others_brief_eixt)
                .setSingleChoiceItems(R.array.applock_brief_exit_choices, AppLockSettings.getInstance().getBriefExitTime(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The stored value is the row index in the choices array, not a
                                // duration; tapping the first row stores 0.
                                AppLockSettings.getInstance().setBriefExitTime(which);
                                // Posted after the save, so handlers that read AppLockSettings see
                                // the new index.
                                SecurityApplication.postEvent(new AppLockSettingChangedEvent());
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(R.string.common_cancel, null)
                .show();
    }
}
