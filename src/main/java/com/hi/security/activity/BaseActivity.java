package com.hi.security.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.hi.security.R;
import com.hi.security.application.SecurityApplication;

import java.util.ArrayList;
import java.util.List;

import unnamed.LanguageChangeEvent;

/**
 * The base of the app's screens: re-applies the texts on a language change and closes every open
 * screen on exitAll().
 */
public class BaseActivity extends AppCompatActivity {
    private static final List<BaseActivity> openActivities = new ArrayList<>();

    private final Object languageListener = new Object() {
        public void onEventMainThread(LanguageChangeEvent event) {
            onRefreshUi();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openActivities.add(this);
        SecurityApplication.getEventBus().register(languageListener);
    }

    @Override
    protected void onDestroy() {
        SecurityApplication.getEventBus().unregister(languageListener);
        openActivities.remove(this);
        super.onDestroy();
    }

    /**
     * Runs after the app's language changed; screens set their texts again here.
     */
    protected void onRefreshUi() {
    }

    /**
     * Called on each open screen by exitAll().
     */
    protected void onExit() {
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * Closes every open screen of the app.
     */
    public void exitAll() {
        for (BaseActivity activity : new ArrayList<>(openActivities)) {
            activity.onExit();
        }
    }

    /**
     * Colours the screen's background after the scan state: 0 safe, 1 suspicious, 2 danger.
     */
    public void setScanState(int state) {
        int color = state == 0 ? R.color.state_safe : state == 1 ? R.color.state_suspicious : R.color.state_danger;
        getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(color)));
    }
}
