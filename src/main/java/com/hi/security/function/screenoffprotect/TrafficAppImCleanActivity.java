/*
 * Runs a timed cleaning animation over the apps that used data while the screen was off, ends
 * their background processes, then hands off to the ad page. onCreate sizes three views from the
 * screen centre, starts them, kills the processes and posts cleanView.stop() for CLEAN_TIME later.
 * The clean view then drives the rest through its callback: when its result is ready it stops the
 * icon and point views, and when its animation completes it opens TrafficAppImCleanAdActivity and
 * finishes this screen.
 */
package com.hi.security.function.screenoffprotect;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.hi.security.R;
import com.hi.security.activity.BaseActivity;

import java.util.List;

import unnamed.AdManager3;
import unnamed.TrafficAppInfo;
import unnamed.TrafficMonitor;
import unnamed.ViewFinder;

/**
 * The instant clean offered by the screen-off traffic popup: the icons of the apps that used data
 * fly into the circle while their background processes are ended, then the ad page opens.
 */
public class TrafficAppImCleanActivity extends BaseActivity {
    /**
     * Delay in milliseconds between starting the animation and calling cleanView.stop(), however
     * quickly the processes are ended.
     */
    private static final long CLEAN_TIME = 3000;

    private TrafficMonitorImCleanView cleanView;
    private AppIconAnimView iconView;
    private PointCircleView pointView;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traffic_app_im_clean);
        AdManager3.getInstance().requestAd(35);
        cleanView = ViewFinder.find(this, R.id.im_clean_view);
        iconView = ViewFinder.find(this, R.id.im_clean_icons);
        pointView = ViewFinder.find(this, R.id.im_clean_points);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int cx = dm.widthPixels / 2;
        int cy = dm.heightPixels / 2;
        // Example: a 1080x1920 screen gives cx 540 and cy 960, so radius is min(540, 960) / 2 =
        // 270, and the point view gets sizes 270 and 540.
        int radius = Math.min(cx, cy) / 2;
        List<Drawable> icons = TrafficMonitor.getInstance().getTrafficIcons();
        pointView.setData(cx, cy, radius, radius * 2);
        pointView.start();
        iconView.setData(icons, cx, cy, radius);
        // With no traffic icons the icon view still gets its data but is never started; the clean
        // animation and the kills run anyway.
        if (!icons.isEmpty()) {
            iconView.start();
        }
        cleanView.setListener(new TrafficMonitorImCleanView.AnimationCallback() {
            @Override
            public void onResultReady() {
                iconView.stop();
                pointView.stop();
            }

            @Override
            public void onAnimationComplete() {
                startActivity(new Intent(TrafficAppImCleanActivity.this, TrafficAppImCleanAdActivity.class));
                finish();
            }
        });
        cleanView.start();
        killTrafficApps();
        // Runs on the main thread; onDestroy removes it, so a stop is not posted to a finished
        // activity.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cleanView.stop();
            }
        }, CLEAN_TIME);
    }

    /**
     * Ends the background processes of the apps that used data while the screen was off.
     */
    private void killTrafficApps() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Ends only background processes of each listed package, synchronously on the main thread.
        for (TrafficAppInfo info : TrafficMonitor.getInstance().getTrafficAppList()) {
            am.killBackgroundProcesses(info.getPackageName());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        // The listener is dropped before stop(), so no callback that stop() may trigger can open
        // the ad page or finish the activity again.
        cleanView.setListener(null);
        cleanView.stop();
        pointView.stop();
    }
}
