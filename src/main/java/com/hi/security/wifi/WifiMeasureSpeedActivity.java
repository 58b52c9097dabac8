/*
 * Runs a speed test for the current Wi-Fi network and then moves on to a result screen. onCreate
 * registers with the event bus and the Wi-Fi monitor, starts the measuring view and the test, and
 * begins an animation chain. The container slides up, an icon spins, then cross-fades to a check
 * mark, and when that fade ends the result screen opens and this one finishes. Rate events update
 * the speed text as they arrive, and the finish event resets the spin's repeat count from elapsed
 * time, which sets how long the chain lasts. onDestroy undoes both registrations.
 */
package com.hi.security.wifi;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.hi.security.R;
import com.hi.security.activity.BaseActivity;
import com.hi.security.application.SecurityApplication;
import com.hi.security.view.MeasureNetworkSpeedView;

import unnamed.DisplayUtil;
import unnamed.ViewFinder;
import unnamed.SpeedTestFinishedEvent;
import unnamed.FloatBox;
import unnamed.AdRequestManager;
import unnamed.WifiStateMonitor;
import unnamed.StatisticsUploader;
import unnamed.Statistics101Bean;

public class WifiMeasureSpeedActivity extends BaseActivity implements WifiStateMonitor.WifiStateListener {

    private ObjectAnimator rotationAnimator;

    private long startTime;
    private long endTime;
    private WifiStateMonitor wifiModel = WifiStateMonitor.getInstance();
    private TextView speedText;
    private TextView speedUnit;
    private MeasureNetworkSpeedView speedView;
    private ViewGroup container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_measure_speed);
        // Registration lets the two onEventMainThread methods receive rate and finish events;
        // onDestroy unregisters so a destroyed activity stops receiving them.
        SecurityApplication.getEventBus().register(this);
        setupBackButton();
        TextView textFiled = (TextView) findViewById(R.id.wifi_name);
        textFiled.setText(wifiModel.getShortSsid());
        container = (ViewGroup) findViewById(R.id.wifi_scan_result_container);
        speedText = (TextView) findViewById(R.id.real_time_speed_text);
        speedUnit = (TextView) findViewById(R.id.real_time_speed_unit);
        speedView = (MeasureNetworkSpeedView) findViewById(R.id.measure_network_speed_view);
        speedView.startMeasure();
        WifiStateMonitor.getInstance().addListener(this);
        AdRequestManager.getInstance().requestAd(30);
        startSpeedAnimation();
    }

    @Override
    protected void onDestroy() {
        WifiStateMonitor.getInstance().removeListener(this);
        SecurityApplication.getEventBus().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void setupBackButton() {
        View backButton = ViewFinder.find(this, R.id.ib_back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }

        });
    }

    public void startSpeedAnimation() {
        wifiModel.startSpeedTest();
        ViewGroup container = this.container;
        // -56 dp converted to pixels and added to the current translation, so the 600 ms slide
        // moves up relative to wherever the container already sits.
        float toY = DisplayUtil.dpToPx(-56f, getApplicationContext());
        ObjectAnimator oa = ObjectAnimator.ofFloat(container, "translationY", toY + container.getTranslationY());
        oa.setDuration(600);
        oa.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                final ImageView wifiResult = (ImageView) findViewById(R.id.wifi_network_speed_image);
                final ImageView wifiResultOk = (ImageView) findViewById(R.id.wifi_network_speed_image2);
                // Kept in a field so the finish event can change its repeat count while it spins.
                WifiMeasureSpeedActivity.this.rotationAnimator = ObjectAnimator.ofFloat(wifiResult, "rotation", 0f, 360f);
                rotationAnimator.setStartDelay(200);
                rotationAnimator.setDuration(800);
                // With no finish event, 25 repeats give 26 turns of 800 ms, about 20.8 s after the
                // 200 ms delay.
                rotationAnimator.setRepeatCount(25);
                rotationAnimator.setInterpolator(new LinearInterpolator());
                rotationAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                       // The spinning icon fades out while the check image fades in over the same
                       // 600 ms.
                       ObjectAnimator alphaOut = ObjectAnimator.ofFloat(wifiResult, "alpha", 1f, 0f);
                       alphaOut.setDuration(600);
                       alphaOut.start();
                        wifiResultOk.setImageResource(R.drawable.ic_check_on);
                        ObjectAnimator alphaIn = ObjectAnimator.ofFloat(wifiResultOk, "alpha", 0f, 1f);
                        alphaIn.setDuration(600);
                        alphaIn.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                 // The result screen opens only after the check mark has fully
                                 // faded in.
                                 openResultPage();
                            }
                        });
                        alphaIn.start();
                    }
                });
                rotationAnimator.start();
                // Marks when the spin starts; the finish handler measures elapsed time from here.
                WifiMeasureSpeedActivity.this.startTime = System.currentTimeMillis();
            }
        });
        oa.start();
    }

    private void openResultPage() {
        // Animation callbacks can fire after the activity is destroyed, so the statistic,
        // navigation and finish are skipped then.
        if (!isDestroyed()) {
            Statistics101Bean statEvent = Statistics101Bean.create();
            statEvent.operateId = "c000_wifi_speed_finish";
            StatisticsUploader.upload101Bean(statEvent);
            Intent intent = new Intent(this, WifiScanAdNewActivity.class);
            intent.putExtra("wifi_network_speed", "fast_medium_slow");
            startActivity(intent);
            // Finishing removes this screen so going back from the result screen does not return
            // here.
            finish();
        }
    }

    @Override
    public void onWifiConnected() {

    }

    @Override
    public void onWifiDisconnected() {

    }

    /**
     * Chooses the unit by size: above 1,048,576 it shows two decimals, for example 3,000,000 /
     * 1,048,576 = 2.861, rounded to 2.86. From 1024 up it shows whole thousands, so 5000 shows 4.
     * Anything below shows the integer value.
     */
    public void onEventMainThread(FloatBox rateEvent) {
        float max = 1 * 1024 * 1024 * 1.0f;
        float rate = rateEvent.value;
        if (rate > max) {
            speedText.setText(String.valueOf(Math.round(rate / max * 100) / 100f));
            speedUnit.setText(getResources().getText(R.string.MBS));
        } else if (rate >= 1024) {
            speedText.setText(String.valueOf((int) (rate / 1024)));
            speedUnit.setText(getResources().getText(R.string.KB));
        } else {
            speedText.setText(String.valueOf((int) rate));
            speedUnit.setText(getResources().getText(R.string.BS));
        }
    }

    public void onEventMainThread(SpeedTestFinishedEvent doneEvent) {
        endTime = System.currentTimeMillis();
        long interval = 800;
        // Counts the 800 ms turns already elapsed since the spin began; for example 6,500 ms gives
        // 8, so the repeat count becomes 12.
        long repeat = (endTime - startTime)/interval;
        rotationAnimator.setRepeatCount(4 + (int) repeat);
    }
}
