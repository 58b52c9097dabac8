/*
 * Runs the deep disk scan screen: the first onResume starts an ApkScanTask, while progressHandler
 * animates the percentage on its own timer rather than from scan data. ScanItem events update the
 * current file name and count; the completion event records statistics, shows the threat total and
 * switches the handler to a quick finish that ends in openResultAndFinish. The lifecycle callbacks
 * share isScanning and pendingFinish, which decide whether results open or the screen just closes
 * when the user returns after backing out or leaving. A toolbar popup menu is shown on demand and
 * closed after a timer or on pause.
 */
package com.hi.security.scan;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hi.security.R;
import com.hi.security.activity.BaseActivity;
import com.hi.security.application.SecurityApplication;
import com.hi.security.view.DeepScanningView;
import com.hi.security.view.WanderingVirusView;

import unnamed.ApkScanTask;
import unnamed.AppComponents;
import unnamed.AdLoader3;
import unnamed.AsyncTaskBase;
import unnamed.DisplayUtil;
import unnamed.FileUtils;
import unnamed.LevelConfig;
import unnamed.ScanItem;
import unnamed.Statistics101Bean;
import unnamed.StatisticsUploader;
import unnamed.ViewFinder;

public class FullDiskScanActivity extends BaseActivity {
    private RelativeLayout container;
    private TextView percentText;
    private TextView filesText;
    private TextView fileNameText;
    private TextView threatText;
    private DeepScanningView deepScanningView;
    private WanderingVirusView wanderingVirusView;

    private String percentFormat;
    private String filesFormat;

    private ApkScanTask scanTask;
    /**
     * Set when the user backs out or leaves during a scan. onResume consumes it, and while it is
     * true openResultAndFinish does nothing.
     */
    private boolean pendingFinish = false;
    /**
     * True from the moment onResume launches the scan until a priority 3 or 4 event arrives.
     * onResume starts a scan whenever this is false and no finish is pending.
     */
    private boolean isScanning;
    /**
     * Wall-clock start of the scan in ms, used to report how long the scan took when it completes.
     */
    private long startTime;

    private PopupWindow menuPopup;

    //decides which result page is opened
    private int threatCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_disk_scan);

        initToolbarButtons();

        container = (RelativeLayout) findViewById(R.id.rl_container);
        deepScanningView = (DeepScanningView) findViewById(R.id.dv_deep_scan);
        deepScanningView.startScanAnimation();

        initVirusView();

        //textviews
        initTextViews();

        // Paired with the unregister call in onDestroy.
        SecurityApplication.getInstance().register(this);

        isScanning = false;
        AdLoader3.getInstance().requestAd();

        LevelConfig.refresh();
    }

    @Override
    protected void onDestroy() {
        wanderingVirusView.detach(container);
        deepScanningView.stopScanAnimation();
        // Drops every pending progress message, so no later tick updates views or opens a result
        // page after destruction.
        progressHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        SecurityApplication.getInstance().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set by back or by leaving the app. On return, the result page opens only if
        // the scan has already ended; a cancelled scan closes the screen.
        if (pendingFinish) {
            // Cleared before openResultAndFinish is called, because that method returns at once
            // while the flag is set.
            pendingFinish = false;
            if (!isScanning) {
                openResultAndFinish();
            } else {
                // The scan was cancelled on leaving, so no result will come.
                finish();
            }
        } else {
            // First resume, or a resume with no finish pending: the percentage animation and the
            // scan start together, and the start time is stamped for the duration statistic.
            if (!isScanning) {
                startProgressAnimation();
                startTime = System.currentTimeMillis();
                scanTask =  new ApkScanTask();
                scanTask.executeOnExecutor(AsyncTaskBase.EXECUTOR, new Void[0]);
                isScanning = true;
            }
        }
    }

    @Override
    protected void onPause() {
        // Closed here so the popup does not outlive the activity's visible window.
        dismissMenu();
        super.onPause();
    }

    /**
     * Synchronized and clears the field, so both the 4-second timer and onPause can call it;
     * whichever runs second finds nothing to dismiss.
     */
    private synchronized void dismissMenu() {
        if (menuPopup != null && menuPopup.isShowing() && getBaseContext() != null) {
            menuPopup.dismiss();
            menuPopup = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Marked so that a later onResume closes the screen instead of starting a new scan, and so
        // that openResultAndFinish stays a no-op.
        pendingFinish = true;
        if (scanTask != null) {
            scanTask.cancel();
        }
        Statistics101Bean event = new Statistics101Bean();
        event.operateId = "dep_sca_back";
        StatisticsUploader.upload101Bean(event);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        if (scanTask != null) {
            scanTask.cancel();
        }
        // Leaving the app always cancels the task, but pendingFinish is set only while scanning,
        // so leaving after the scan has ended does not block the result page.
        if (isScanning) {
            pendingFinish = true;
        }
    }

    private void initToolbarButtons() {
        View backButton = ViewFinder.find(this, R.id.ib_back);
        View menuButton = ViewFinder.find(this, R.id.ib_about);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is anchored below the back button, not below the menu button itself.
                showMenu(ViewFinder.find(FullDiskScanActivity.this,R.id.ib_back));
            }
        });
    }

    private void showMenu(View anchor) {
        View menuView = getLayoutInflater().inflate(R.layout.activity_full_disk_scan_menu, null);
        // The width is the screen width minus 20dp, and the final true makes the popup focusable.
        menuPopup = new PopupWindow(menuView, DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(20.0F, this), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        menuPopup.setOutsideTouchable(true);
        // An empty background drawable, which PopupWindow needs on older Android versions before
        // outside touches can dismiss it.
        menuPopup.setBackgroundDrawable(new BitmapDrawable());
        menuPopup.showAsDropDown(anchor, DisplayUtil.dpToPx(10.0F, this), 0);
        // Closes the menu automatically after 4 seconds; dismissMenu copes with the popup already
        // being gone.
        anchor.postDelayed(new Runnable() {
            public void run() {
                dismissMenu();
            }
        }, 4000L);
    }

    private void initTextViews() {
        percentText = (TextView) findViewById(R.id.tv_deep_scan_percent);
        filesText = (TextView) findViewById(R.id.tv_deep_scan_files);
        fileNameText = (TextView) findViewById(R.id.tv_deep_scan_fname);
        threatText = (TextView)findViewById(R.id.tv_deep_scan_threat);
        // The threat counter starts at 0, and the format strings are cached for the handler's
        // frequent updates.
        threatText.setText(String.format(getString(R.string.deep_scan_threat), 0));
        filesFormat = getString(R.string.deep_scan_files);
        percentFormat = getString(R.string.deep_scan_percent);
        ((ImageView) ViewFinder.find(this, R.id.iv_deep_virus)).setColorFilter(Color.WHITE);
    }

    private void initVirusView() {
        // Built only once, with the application context, and attachTo is skipped when the view is
        // already attached.
        if(wanderingVirusView == null)
        {
            wanderingVirusView = new WanderingVirusView(getApplicationContext());
        }
        if(!wanderingVirusView.isAttached())
        {
            wanderingVirusView.attachTo(container);
        }

    }

    //scan progress events
    public void onEventMainThread(ScanItem item)
    {
        // Priority 1 reports the file being scanned: kind fills the files-counter format, and
        // label is shortened for display.
        if (item.priority == 1) {
            filesText.setText(String.format(filesFormat, item.kind));
            fileNameText.setText(abbreviateFileName(item.label));
        } else if (item.priority == 3) {
            isScanning = false;
            deepScanningView.stopScanAnimation();
            wanderingVirusView.detach(container);
            startActivity(new Intent(this, FullDiskScanResultActivity.class));
            finish();
        } else if (item.priority == 4) {
            isScanning = false;
            long cost = System.currentTimeMillis() - startTime;
            Statistics101Bean event = new Statistics101Bean();
            event.operateId = "dep_sca_finsh";
            event.statisticsObject = String.valueOf(item.end);
            event.remark = String.valueOf(cost);
            StatisticsUploader.upload101Bean(event);
            // Stores when the last deep scan finished, under the msg_flow_last_deep_scan_time
            // preference key.
            AppComponents.getInstance().getPreferences().putLong("msg_flow_last_deep_scan_time",
                    System.currentTimeMillis());
            // When threats were found, the threat row slides up 40dp over 800 ms, the singular or
            // plural string is chosen by the count, and the background switches to the danger
            // drawable.
            if (item.start > 0) {
                View view = findViewById(R.id.ll_deep_threat);
                ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY",
                        view.getTranslationY() + DisplayUtil.dpToPx(-40.0F, getApplicationContext()));
                animator.setDuration(800L);
                animator.start();
                if(item.start == 1)
                {
                    threatText.setText(String.format( getString(R.string.deep_scan_threat), item.start));
                }
                else
                {
                    threatText.setText(String.format( getString(R.string.deep_scan_threats), item.start));
                }
                container.setBackgroundResource(R.drawable.bg_danger);
            }
            threatCount = item.start;
            // Splits the remaining distance into tenths, so message 51 reaches 100% in about ten
            // 200 ms ticks; for example, at progress 0.8 each tick adds 0.02, about two seconds in
            // all.
            finishStep = (1 - progress) / 10;
            progressHandler.sendEmptyMessageDelayed(51, 200);
        }
    }

    private String abbreviateFileName(String path)
    {
        // Null or empty paths give an empty string.
        if (path == null || TextUtils.isEmpty(path)) {
            return "";
        }

        String fileName = FileUtils.getBaseName(path);

        // A base name of 23 or more characters keeps only its first 20 plus three dots, so a
        // 25-character name is shown as 23 characters.
        if (fileName.length() >= 23) {
            fileName = fileName.substring(0,20) + "...";
        }

        int index = FileUtils.getExtensionIndex(path);
        // When the path has an extension index, the part of the path from that index is appended
        // after truncation, so the extension stays visible.
        fileName = fileName + (index != -1 ? path.substring(index) : "");

        return fileName;
    }

    /**
     * The displayed fraction, shown as a whole percent; only progressHandler and the completion
     * event read or change it.
     */
    float progress;
    /**
     * Amount added to stepSum on each early tick, so the climb below 0.5 speeds up tick by tick.
     */
    float baseStep = 0.001f;
    float stepSum = 0;
    float tailStep=0;
    float finishStep=0;

    /**
     * Three message codes drive the percentage: 49 is the first climb to 90%, 50 is a slowing
     * crawl after that, and 51 is the finish once the scan completes.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Code 49 ticks every 120 ms. Below 0.5, each tick adds the growing stepSum, so after
            // n ticks progress is 0.001·n(n+1)/2; it first exceeds 0.5 at tick 32 (0.528), about
            // 3.8 s in. After that it adds 0.0005 per tick, roughly 89 s more, until 0.90 hands
            // over to code 50.
            if (msg.what == 49) {
                float rawProgress = progress;
                percentText.setText(String.format(percentFormat, (int)(rawProgress * 100)));
                if (rawProgress >= 0.90f) {
                    sendEmptyMessageDelayed(50, 200);
                } else {
                    if (progress < 0.5f) {
                        stepSum += baseStep;
                        progress = rawProgress + stepSum;
                    } else {
                        progress = Math.max(progress + 0.0005f, rawProgress);
                    }
                    sendEmptyMessageDelayed(49, 120);
                }
            } else if (msg.what == 50) {
                if (progress == 1) {
                    if (tailStep == 0) {
                        tailStep = (1-progress)/10;
                    }
                    progress += tailStep;
                    progress = Math.min(progress, 1f);
                    percentText.setText(String.format(percentFormat, (int)(progress * 100)));
                    if (progress < 1) {
                        sendEmptyMessageDelayed(50, 10);
                    }
                } else {
                    // Below 100%, each tick adds 0.002 and waits 4·0.998/(0.998−p)² ms, so the
                    // crawl slows sharply near 99.8%. For example, at p = 0.902 the gap is 0.096
                    // and the delay is about 433 ms.
                    progress += 0.002f;
                    progress = Math.min(progress, 1f);
                    percentText.setText(String.format(percentFormat, (int)(progress * 100.0)));
                    float step = (0.998f - progress) * (0.998f - progress);
                    int delay = (int) (0.998f / step * 4f);
                    sendEmptyMessageDelayed(50, delay);
                }
            }else if (msg.what == 51){
                // Code 51 adds the finishStep set at completion every 200 ms, and opens the result
                // page once progress reaches 1.
                progress += finishStep;
                percentText.setText(String.format(percentFormat, (int)(progress * 100f)));
                if (progress < 1) {
                    sendEmptyMessageDelayed(51, 200);
                }else{
                    openResultAndFinish();
                }
            }
        }
    };

    private void startProgressAnimation() {
        // The first code-49 tick fires 20 ms after onResume starts the scan.
        progressHandler.sendEmptyMessageDelayed(49, 20);
    }

    private void openResultAndFinish() {
        // Skipped while a finish is pending, so backing out or leaving mid-scan never opens a
        // result page from here.
        if (pendingFinish) {
            return ;
        }
        // Shows exactly 100%, because the last finish tick can overshoot 1 and onResume may call
        // this with progress still short of 1.
        percentText.setText(String.format(percentFormat, 100));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                deepScanningView.stopScanAnimation();
                wanderingVirusView.detach(container);
                // With no threats, the ad page opens, marked as a clean deep scan by the no-virus
                // and deep-scan extras; otherwise the threat result page opens.
                if(threatCount == 0)
                {
                    Intent intent = new Intent(FullDiskScanActivity.this, FullDiskScanAdNewActivity.class);
                    intent.putExtra("no-virus",true);
                    intent.putExtra("deep-scan",true);
                    startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent(FullDiskScanActivity.this,FullDiskScanResultActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        }, 500);
    }
}
