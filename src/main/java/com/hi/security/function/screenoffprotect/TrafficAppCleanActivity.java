/*
 * Shows a cleaning screen for apps listed by a traffic monitor. It starts a cleaner and an ad
 * request, then walks the app list on a background thread and pushes each app's icon and name to
 * the UI. After pacing through every app, it stops the clean view's animations. Two callbacks from
 * the clean view drive the rest: the end of a cycle shows a done message, and a reset opens an ad
 * activity and closes this one.
 */
package com.hi.security.function.screenoffprotect;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.hi.security.R;
import com.hi.security.activity.BaseActivity;

import java.util.List;

import unnamed.AdManager3;
import unnamed.AppUtils;
import unnamed.Cleaner;
import unnamed.MemoryMonitor;
import unnamed.TrafficAppInfo;
import unnamed.TrafficMonitor;
import unnamed.ViewFinder;

public class TrafficAppCleanActivity extends BaseActivity implements View.OnClickListener {
    private TrafficMonitor appManager;
    private Cleaner cleaner;

    private Handler handler;
    /**
     * Background thread that runs the paced loop in cleanApps so its sleeps do not block the UI
     * thread.
     */
    private HandlerThread workerThread = new HandlerThread("TrafficAppCleanActivity");
    /**
     * Loaded on the UI thread in onCreate, then read from the worker thread in cleanApps.
     */
    private List<TrafficAppInfo> appList = null;

    private ImageButton backButton;
    private TrafficMonitorCleanView cleanView;
    private TextView cleaningText;
    private ImageView appIcon;
    private TextView appName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traffic_app_clean);
        initViews();
        appManager = TrafficMonitor.getInstance();
        appList = appManager.getTrafficAppList();
        cleaner = MemoryMonitor.getInstance();
        startCleaner();
        AdManager3.getInstance().requestAd(37);
        // The thread must be started before getLooper is used, and the handler must exist before
        // cleanApps posts to it.
        workerThread.start();
        handler = new Handler(workerThread.getLooper());
        cleanApps();
        setCleanAnimating(true);
    }

    private void initViews() {
        backButton = ViewFinder.find(this, R.id.clean_back);
        backButton.setOnClickListener(this);
        cleanView = ViewFinder.find(this, R.id.clean_app);
        // onCycleReset finishes this activity after opening the ad screen.
        cleanView.setListener(new TrafficMonitorCleanView.CycleListener() {
            @Override
            public void onCycleEnd() {
                showDoneText();
            }

            @Override
            public void onCycleReset() {
                openAdActivity();
            }
        });

        cleaningText = ViewFinder.find(this, R.id.clean_ing);
        appIcon = ViewFinder.find(this, R.id.clean_app_icon);
        appName = ViewFinder.find(this, R.id.clean_app_name);
    }

    private void showDoneText() {
        cleaningText.setText(R.string.traffic_app_clear_done);
    }

    private void openAdActivity() {
        Intent adIntent = new Intent(this, TrafficAppImCleanAdActivity.class);
        startActivity(adIntent);
        finish();
    }

    private void startCleaner() {
        cleaner.start();
    }

    private void cleanApps() {
        // The 1000 ms delay postpones the first app update by a second after the screen appears.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int size = appList.size();
                // Lists longer than five apps get 7000 ms, others 4000 ms; 2000 ms is kept back
                // and the rest is split evenly, so 10 apps get 500 ms each and 3 apps about 666
                // ms.
                long defaultTime = size > 5 ? 7000 : 4000;
                long singleTime = defaultTime - 2000;
                // An empty list gives a zero interval, which avoids dividing by zero; the loop
                // then does nothing and only the final one-second pause runs.
                singleTime = size == 0 ? 0 : singleTime / size;
                for (int i = 0; i < size; i++) {
                    showAppDrawable(appList.get(i));
                    showAppInfo(appList.get(i));
                    try {
                        Thread.sleep(singleTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Animations stop one second after the last app is shown.
                setCleanAnimating(false);
            }
        }, 1000);
    }

    private void showAppDrawable(final TrafficAppInfo info) {
        // The icon is loaded on the worker thread; only adding the particle is posted to the UI
        // thread.
        final Drawable icon = AppUtils.getAppIcon(getApplicationContext(), info.getPackageName());
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cleanView.addParticle(icon);
            }
        });
    }

    private void showAppInfo(final TrafficAppInfo info) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Views are changed only inside runOnUiThread because this method is called from
                // the worker thread.
                appIcon.setImageDrawable(AppUtils.getAppIcon(getApplicationContext(), info.getPackageName()));
                appName.setText(info.getAppName());
            }
        });
    }

    private void setCleanAnimating(final boolean toStart) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toStart) {
                    cleanView.startMove();
                } else {
                    cleanView.stopAnimations();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending posts are dropped and the looper quits, so a loop that has not begun yet never
        // runs after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        workerThread.quit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The clean view is released before the list screen is opened and this activity finishes.
        cleanView.release();
        Intent intent = new Intent(this, TrafficMonitoringListActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clean_back:
                // The back button takes the same path as the system back key.
                onBackPressed();
                break;
        }
    }
}
