package com.hi.security.function.applock.intruder;

import android.os.Bundle;
import android.view.View;

import com.hi.security.R;
import com.hi.security.function.applock.activity.AppLockerBaseActivity;

import unnamed.AppComponents;
import unnamed.AppLockSettings;
import unnamed.IntruderManager;
import unnamed.PreferenceStore;

/**
 * Tells what the intruder photo does and turns it on.
 */
public class IntruderShotInfoActivity extends AppLockerBaseActivity {

    /**
     * For a user new to the intruder page: the photo is turned on unless the user already chose,
     * and the page counts as entered.
     */
    public static void initShotPage() {
        PreferenceStore prefs = AppComponents.getInstance().getPreferences();
        if (!prefs.getBoolean("key_intruder_setting_changed", false)) {
            AppLockSettings.getInstance().setRevealIntruderEnabled(true);
        }
        prefs.putBoolean("key_is_enter_intruder_show_page", true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intruder_shot_info_activity);
        findViewById(R.id.intruder_shot_info_enable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLockSettings.getInstance().setRevealIntruderEnabled(true);
                AppComponents.getInstance().getPreferences().putBoolean("key_intruder_setting_changed", true);
                // the intruder page below shows the photos as on
                IntruderManager.getInstance(IntruderShotInfoActivity.this).refresh();
                finish();
            }
        });
    }
}
