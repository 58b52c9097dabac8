/*
 * Runs the memory-clean screen. On create it records memory status, starts the clean through
 * CleanManager and posts one task to a background HandlerThread, which scans the running apps.
 * That task walks the apps with a paced sleep, posting each app's icon and the running freed/total
 * size to the UI thread, and then posts stopScan. The progress view's listener then shows the
 * finished text and, after the completion animation, opens MemoryCleanAdNewActivity with
 * releaseTotal and finishes. Back resets the view first, so those callbacks no longer fire.
 */
package com.test.memory;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hi.security.R;
import com.hi.security.activity.BaseActivity;

import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import unnamed.AppUtils;
import unnamed.CleanManager;
import unnamed.LevelConfig;
import unnamed.MemoryMonitor;
import unnamed.MemoryStatus;
import unnamed.RunningApp;
import unnamed.RunningAppScanner;
import unnamed.Statistics101Bean;
import unnamed.StatisticsUploader;
import unnamed.ViewFinder;

/**
 * 内存清理界面
 */
public class MemoryCleanActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Worker for the scan task; started in onCreate and quit in onDestroy.
     */
    private HandlerThread workerThread = new HandlerThread("MemoryCleanActivity");
    private Handler workHandler;
    private Random random;

    private CleanProgressView progressView;
    private ImageView backButton;
    private TextView sizeText;
    private TextView contentText;
    private TextView appText;
    private TextView descText;

    private MemoryStatus memoryInfo;
    /**
     * releaseTotal is written on the worker thread; releasedSoFar is reset there and then
     * accumulated on the UI thread.
     */
    private int releaseTotal;
    private int releasedSoFar;

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        this.setContentView(R.layout.activity_memory_clean);
        this.bindViews();
        this.memoryInfo = MemoryMonitor.getMemoryStatus();
        this.measureFreedMemory();
        CleanManager.getInstance().startClean();
        workerThread.start();
        // The thread must be started before getLooper, which returns null for a thread that is not
        // alive.
        workHandler = new Handler(workerThread.getLooper());
        // random is set before startCleanup because the updateProgress callbacks of the posted
        // task use it.
        random = new Random();
        LevelConfig.markMemoryCleaned();
        this.startCleanup();
        this.setProgressRunning(true);
    }

    private void startCleanup() {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                Map runningApps = RunningAppScanner.scan( MemoryCleanActivity.this.getApplicationContext());
                int size = runningApps.keySet().size();
                int totalMillis;
                // More than five apps stretch the pacing to 6000 ms; otherwise it is 3000 ms.
                if (size > 5) {
                    totalMillis = 6000;
                } else {
                    totalMillis = 3000;
                }

                Iterator packageIterator = runningApps.keySet().iterator();
                while (packageIterator.hasNext()) {
                    String packageName = (String) packageIterator.next();
                    // Summed as a long and capped at Integer.MAX_VALUE, so a large total does not
                    // wrap around.
                    releaseTotal = (int) Math.min((long) releaseTotal + ((RunningApp) runningApps.get(packageName)).getMemorySize(), Integer.MAX_VALUE);
                }
                releasedSoFar = 0;
                if (size != 0) {
                    // Spreads totalMillis minus 2000 evenly: 8 apps get (6000 - 2000) / 8 = 500 ms
                    // each, and 3 apps get 1000 / 3 = 333 ms. The size check avoids dividing by
                    // zero.
                    int perAppDelay = (totalMillis - 2000) / size;
                    Iterator iterator = runningApps.keySet().iterator();
                    while (iterator.hasNext()) {
                        String packageName = (String) iterator.next();
                        RunningApp app = (RunningApp) runningApps.get(packageName);
                        MemoryCleanActivity.this.showAppIcon(app);
                        MemoryCleanActivity.this.updateProgress(app);
                        try {
                            // An interrupted sleep is only logged, and the loop moves on to the
                            // next app.
                            Thread.sleep(perAppDelay);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                try {
                    // A final one-second pause before stopScan, whose cancel ends the scan and
                    // triggers the completion stage.
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                setProgressRunning(false);
            }
        });
    }

    private void setProgressRunning(final boolean running) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (running) {
                    MemoryCleanActivity.this.progressView.startScan();
                } else {
                    MemoryCleanActivity.this.progressView.stopScan();
                }

            }
        });
    }

    private void updateProgress(final RunningApp app) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread and is capped like releaseTotal.
                MemoryCleanActivity.this.releasedSoFar = (int) Math.min((long) releasedSoFar + app.getMemorySize(), Integer.MAX_VALUE);
                MemoryCleanActivity.this.appText.setText(app.getAppName());
                // formatShortFileSize reads both sizes as bytes.
                MemoryCleanActivity.this.sizeText.setText(Formatter.formatShortFileSize(MemoryCleanActivity.this.getApplicationContext(), releasedSoFar) + "/" + Formatter.formatShortFileSize(MemoryCleanActivity.this.getApplicationContext(), releaseTotal));
                // nextInt(100) gives 0 to 99, and 34 of those values are multiples of 3, so
                // descText shows on about a third of the updates.
                if (random.nextInt(100) % 3 == 0) {
                    descText.setVisibility(View.VISIBLE);
                } else {
                    descText.setVisibility(View.INVISIBLE);
                }

            }
        });
    }

    private void showAppIcon(RunningApp app) {
        // The icon lookup happens on the calling worker thread; only addIcon is posted to the UI
        // thread, and the view replaces a null icon with its default.
        final Drawable appIcon = AppUtils.getAppIcon(this.getApplicationContext(), app.getPackageName());
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MemoryCleanActivity.this.progressView.addIcon(appIcon);
            }
        });
    }

    private void bindViews() {
        progressView = ViewFinder.find(this, R.id.cp_clean_memory);
        // onScanEnd follows stopScan's cancel; onFinishAnimationEnd follows the 500 ms completion
        // animation.
        progressView.setListener(new CleanProgressView.ProgressListener() {
            @Override
            public void onScanEnd() {
                showAcceleratedText();
            }

            @Override
            public void onFinishAnimationEnd() {
                openAdPage();
            }
        });
        sizeText = ViewFinder.find(this, R.id.tv_memory_clean);
        contentText = ViewFinder.find(this, R.id.tv_memory_clean_content);
        appText = ViewFinder.find(this, R.id.tv_memory_clean_app);
        descText = ViewFinder.find(this, R.id.tv_memory_clean_des);
        backButton = ViewFinder.find(this, R.id.ib_back);
        backButton.setOnClickListener(this);
    }

    private void showAcceleratedText() {
        contentText.setText(R.string.mem_clean_accelerated);
        appText.setVisibility(View.INVISIBLE);
        descText.setVisibility(View.INVISIBLE);
        sizeText.setVisibility(View.INVISIBLE);
    }

    private void openAdPage() {
        Intent intent = new Intent(this, MemoryCleanAdNewActivity.class);
        // Passes the scanned total, not releasedSoFar.
        intent.putExtra("extra_key_memory_release", releaseTotal);
        this.startActivity(intent);
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending tasks; quit stops the looper but does not interrupt a task that is already
        // running.
        workHandler.removeCallbacksAndMessages(null);
        workerThread.quit();
    }

    private int measureFreedMemory() {
        long availBytesBefore = memoryInfo.getAvailable();
        memoryInfo.refresh();
        long availBytesAfter = memoryInfo.getAvailable();
        // Shifting right by 10 turns bytes into KB, so 2,097,152 bytes become 2048. A positive
        // result means more memory is available after the refresh.
        int availBefore = (int) (availBytesBefore >> 10);
        int availAfter = (int) (availBytesAfter >> 10);
        return availAfter - availBefore;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // reset runs before finish, so cancelling the animators fires no listener and the ad page
        // does not open.
        progressView.reset();
        reportEvent("clean_sca_back");
        finish();
    }


    // 统计上报
    public void reportEvent(String keyString){
        Statistics101Bean bean = new Statistics101Bean();
        bean.operateId = keyString;
        StatisticsUploader.upload101Bean(bean);
    }

    @Override
    public void onClick(View view) {
        // The back button goes through onBackPressed, so it also resets the view and reports the
        // event.
        switch (view.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
