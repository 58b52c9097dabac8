/*
 * A splash screen that waits 2 seconds on a background thread, opens MainActivity and finishes
 * itself 500 ms later. Without privacy consent it opens MainActivity at once and skips the layout,
 * wait and show event. The volatile delayThread field marks the current wait: onPause clears and
 * interrupts it, onResume starts a new one, and a thread proceeds only while it is still the
 * stored one.
 */
package com.hi.security;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import unnamed.PrivacyUtil;
import unnamed.Statistics101Bean;
import unnamed.StatisticsUploader;

public class SplashScreenActivity extends Activity {
    private View splashView;
    private volatile Thread delayThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(shouldSkipSplash()){
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }else {
            setContentView(R.layout.activity_splash_screen);
            splashView = findViewById(R.id.splash_screen_activity);
            startWithDelay();
            reportSliceShow();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only when the splash is shown. Right after onCreate the thread already exists, so
        // no second wait starts.
        if (splashView != null && delayThread == null) {
            startWithDelay();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The field is cleared before the interrupt, so the woken thread sees it is no longer
        // current and skips the launch.
        Thread thread = delayThread;
        delayThread = null;
        if (thread != null) {
            thread.interrupt();
        }
    }

    private boolean shouldSkipSplash(){
        return !PrivacyUtil.isPrivacyAgreed();
    }

    private void reportSliceShow(){
        Statistics101Bean stat = Statistics101Bean.create();
        stat.operateId = "Slice_show";
        StatisticsUploader.upload101Bean(stat);
    }

    private void startWithDelay(){
        delayThread = new Thread(){
            @Override
            public void run() {
                boolean cancelled = false;
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                }finally {
                    // Starts MainActivity unless the wait was cancelled because the splash was left.
                    cancelled = delayThread != this;
                    if (!cancelled) {
                        Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                        SplashScreenActivity.this.startActivity(intent);
                    }
                }
                if (cancelled) {
                    return;
                }
                // finish runs half a second after MainActivity was started, posted through the
                // splash view.
                splashView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                },500);
            }
        };
        delayThread.start();
    }
}
