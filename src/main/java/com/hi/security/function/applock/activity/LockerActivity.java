/*
 * Shows the lock screen for one component and decides what happens after each password attempt.
 * createIntent packs the component and an optional follow-up intent, and onCreate and onNewIntent
 * both pass the intent to bind. bind reads the unlock mode, resets the wrong-attempt count and
 * starts the locker view. The view calls isCorrect for each finished input. A match registers the
 * component with the launcher, plays the exit animation and then starts the follow-up intent. A
 * miss raises the count that can trigger an intruder photo.
 */
package com.hi.security.function.applock.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.hi.security.R;
import com.hi.security.function.applock.view.widget.LockerViewGroup;

import unnamed.AppLockLauncher;
import unnamed.AppLockSettings;
import unnamed.AppLockState;
import unnamed.IntruderManager;
import unnamed.LockerChangeListener;

/**
 * The lock screen shown over a locked app: the right password lets the app through, wrong ones
 * are counted and the set number of them takes an intruder photo. Back leaves a locked app for
 * the home screen, and turns Wi-Fi back when it was switched with the Wi-Fi switch item locked.
 */
public class LockerActivity extends AppLockerBaseActivity implements LockerChangeListener {
    private static final String EXTRA_COMPONENT = "extra_locker_component";
    private static final String EXTRA_NEXT = "extra_locker_next";

    private LockerViewGroup lockerView;
    private ComponentName component;
    private Intent next;
    private int unlockMode;
    private int wrongTimes = 0;

    public static Intent createIntent(Context context, ComponentName component, Intent next) {
        Intent intent = new Intent(context, LockerActivity.class);
        intent.putExtra(EXTRA_COMPONENT, component);
        intent.putExtra(EXTRA_NEXT, next);
        // NEW_TASK lets callers that are not activities start the lock screen, and
        // EXCLUDE_FROM_RECENTS keeps it out of the recent tasks list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applock_locker_activity);
        lockerView = (LockerViewGroup) findViewById(R.id.locker_view);
        lockerView.setOnLockerChangeListener(this);
        bind(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // The locker of the previous component is stopped before bind starts it again for the new
        // one.
        lockerView.stopLocker();
        bind(intent);
    }

    private void bind(Intent intent) {
        component = intent.getParcelableExtra(EXTRA_COMPONENT);
        next = intent.getParcelableExtra(EXTRA_NEXT);
        unlockMode = AppLockSettings.getInstance().getUnlockMode();
        // The count belongs to the bound component, so a new intent starts the intruder threshold
        // from zero.
        wrongTimes = 0;
        lockerView.setLockerApp(component);
        // The first flag is true when the locked component belongs to this app itself; the second
        // picks the number pad when the unlock mode is numbers.
        lockerView.setLockerTypeAndHeader(getPackageName().equals(component.getPackageName()),
                unlockMode == AppLockSettings.MODE_NUMBERS);
        lockerView.startLocker();
    }

    @Override
    public boolean isCorrect(String password) {
        if (AppLockState.getInstance().checkPassword(password, unlockMode)) {
            AppLockLauncher.getInstance().registerComponent(component);
            lockerView.playExitAnimation(new LockerViewGroup.LockerExitListener() {
                @Override
                public void onExitStart() {
                }

                @Override
                public void onExitEnd() {
                    // next is optional; when it is null, the lock screen only finishes.
                    if (next != null) {
                        startActivity(next);
                    }
                    finish();
                }
            });
            return true;
        }
        wrongTimes++;
        // The test is for equality, so with a threshold of 3 the photo is taken on the third wrong
        // input only, not on the fourth or later, until bind resets the count.
        if (AppLockSettings.getInstance().isRevealIntruderEnabled()
                && wrongTimes == AppLockSettings.getInstance().getIntruderWrongTimes()) {
            IntruderManager.getInstance(this).takePhoto(component.getPackageName());
        }
        return false;
    }

    @Override
    public void showPasswordError(boolean show) {
        lockerView.showPasswordError(show);
    }

    @Override
    public void onBackPressed() {
        // this app's own screens stay; a locked app is left for the home screen
        if (getPackageName().equals(component.getPackageName())) {
            finish();
            return;
        }
        // Wi-Fi is restored only when the locked component is the Wi-Fi switch item.
        if (AppLockLauncher.WIFI_SWITCH.equals(component)) {
            // the Wi-Fi switch stays as it was
            AppLockLauncher.getInstance().restoreWifi();
        }
        // The user is sent to the home screen instead of back into the locked app, and then the
        // lock screen closes.
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(home);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The locker is stopped and its ad panel recycled before the activity goes away.
        lockerView.stopLocker();
        lockerView.recycleAdPanel();
        super.onDestroy();
    }
}
