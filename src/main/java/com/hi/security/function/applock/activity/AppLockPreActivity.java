package com.hi.security.function.applock.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.hi.security.R;

/**
 * The app lock's intro page, shown while no password is set; its button opens the app list,
 * where the first lock asks for a password.
 */
public class AppLockPreActivity extends AppLockerBaseActivity {

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, AppLockPreActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applock_pre_activity);
        findViewById(R.id.applock_pre_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(AppLockActivity.createIntent(AppLockPreActivity.this, false, false));
                finish();
            }
        });
    }
}
