/*
 * Runs an animated six-step Wi-Fi check and then opens a result screen. Each step has a single-bit
 * value from 1 to 32. For each step, startStepAnimation slides a container and spins the step's
 * icon; when the spin ends, isStepPassed picks the result icon and may add the step's bit to
 * problemFlags, and getNextStep picks the next step until step 32 ends the chain. Connectivity
 * results arrive through onResult, Wi-Fi changes through the WifiStateMonitor listener callbacks,
 * and speed figures through event-bus handlers, and all of them write fields that the animation
 * chain reads. Setting currentStep to 0 stops the chain, and leftApp holds back openResultPage
 * until the user returns.
 */
package com.hi.security.wifi;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.hi.security.R;
import com.hi.security.activity.BaseActivity;
import com.hi.security.application.SecurityApplication;
import com.hi.security.view.MeasureNetworkSpeedView;
import com.hi.security.view.ProgressView;

import unnamed.AdRequestManager;
import unnamed.AppComponents;
import unnamed.DisplayUtil;
import unnamed.FloatBox;
import unnamed.LevelConfig;
import unnamed.NetworkConnectivityChecker;
import unnamed.NetworkSpeedTester;
import unnamed.Rotate3dAnimation;
import unnamed.SpeedTestFinishedEvent;
import unnamed.Statistics101Bean;
import unnamed.StatisticsUploader;
import unnamed.ViewFinder;
import unnamed.WifiEventLogger;
import unnamed.WifiPingTester;
import unnamed.WifiScanResultEvent;
import unnamed.WifiStateMonitor;
import unnamed.AnimationFactory;

/**
 * Registered as a Wi-Fi state listener in onCreate and removed in onDestroy; it is also the
 * callback object handed to checkNetworkConnectivity, whose answer lands in onResult.
 */
public class WifiScanActivity extends BaseActivity implements WifiStateMonitor.WifiStateListener, NetworkConnectivityChecker.ConnectivityCallback {
    private ViewGroup contentContainer;
    private ViewGroup scanResultContainer;
    private ViewGroup scanResultContainerInner;
    private ViewGroup securityContainer;
    private ViewGroup speedItem;
    private ViewGroup speedContainer;
    private ImageView securityImage;
    private ImageView speedImage;
    private TextView scanStatusText;
    private TextView speedText;
    private TextView speedUnitText;
    private ProgressView progressView;
    private MeasureNetworkSpeedView speedMeasureView;


    /**
     * Holds the rotation of the step now running; the speed-finished handler changes the repeat
     * count of whichever rotation this field holds at that moment.
     */
    private ObjectAnimator rotateAnimator;

    /**
     * Set once in onCreate and passed to the logger both on back press and when the scan succeeds.
     */
    private long startTime;
    /**
     * speedStartTime is set when the step-32 rotation starts and speedEndTime when
     * SpeedTestFinishedEvent arrives; their gap sizes the remaining spins.
     */
    private long speedStartTime;
    private long speedEndTime;

    private WifiStateMonitor wifiHelper = WifiStateMonitor.getInstance();
    /**
     * Bit value of the running step (1, 2, 4, 8, 16 or 32), or 0 once the scan is stopped or
     * finished; 0 also ends the animation chain.
     */
    private int currentStep = 0;
    /**
     * Last value from onResult: step 2 counts 2 as a problem, step 4 counts 3 as a problem, and
     * the endless step-2 spin keeps going while this is 0.
     */
    private int stepResult = 0;
    /**
     * Counts repeats of the endless step-2 rotation across the whole activity; it is never reset.
     */
    private int repeatCounter = 0;

    // tracker value hold the WIFI problems type
    // first bit: 0x01 Wifi connective problem
    // second bit: 0x02 Wifi portal problem
    // third bit: 0x04 Wifi Internet problem
    // forth bit: 0x08 Wifi security problem
    // fifth bit: 0x10 Wifi signal low
    // sixth bit: 0x20 Wifi speed problem
    private int problemFlags = 0;
    /**
     * Set once the name is filled in, so onWifiConnected does not start the connectivity check and
     * ping a second time.
     */
    private boolean wifiNameShown = false;
    /**
     * True while the user has left during a running scan; openResultPage does nothing while it is
     * set.
     */
    private boolean leftApp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_scan);
        // Registering lets the two onEventMainThread handlers receive speed events; onDestroy
        // undoes it.
        SecurityApplication.getEventBus().register(this);

        setupBackButton();

        contentContainer = (ViewGroup) findViewById(R.id.wifi_scan_content);
        scanResultContainer = (ViewGroup) findViewById(R.id.wifi_scan_result_container);
        scanResultContainerInner = (ViewGroup) findViewById(R.id.wifi_scan_result_container_inner);
        speedContainer = (ViewGroup) findViewById(R.id.real_time_speed_container);
        scanStatusText = (TextView) findViewById(R.id.wifi_scan_status);
        speedText = (TextView) findViewById(R.id.real_time_speed_text);
        speedUnitText = (TextView) findViewById(R.id.real_time_speed_unit);

        progressView = (ProgressView) findViewById(R.id.pv_wifi_progress);
        speedMeasureView = (MeasureNetworkSpeedView) findViewById(R.id.measure_network_speed_view);

        securityContainer = (ViewGroup) findViewById(R.id.wifi_scan_security);
        securityImage = (ImageView) findViewById(R.id.wifi_scan_security_img);
        speedItem = (ViewGroup) findViewById(R.id.wifi_scan_speed);
        speedImage = (ImageView) findViewById(R.id.wifi_scan_speed_img);

        // Lets onWifiConnected and onWifiDisconnected change the scan while it runs.
        WifiStateMonitor.getInstance().addListener(this);

        TextView wifiNameText = (TextView) findViewById(R.id.wifi_name);
        ImageView wifiIcon = (ImageView) findViewById(R.id.wifi_icon);

        // if wifi is not connected, hide wifi name and icon
        if (!wifiHelper.isWifiConnected()) {
            wifiNameText.setVisibility(View.INVISIBLE);
            wifiIcon.setVisibility(View.INVISIBLE);
        } else {
            // The checks start here only when Wi-Fi is already connected; otherwise
            // onWifiConnected starts them if a connection appears later.
            wifiNameText.setText(wifiHelper.getShortSsid());
            wifiNameShown = true;

            // start Internet and portal check
            wifiHelper.checkNetworkConnectivity(this);
            // start ping test
            WifiPingTester.getInstance().startPingScan();
        }

        startTime = System.currentTimeMillis();

        // start wifi scan process
        currentStep = 1;

        // Sets the starting background before any step result exists; applyRiskBackground may
        // replace it as problems are found.
        updateBackground();

        // Starts step 1 only; every later step is started from the end of the previous step's
        // animations.
        startStepAnimation();

        progressView.startAnim();

        Intent intent = getIntent();
        if (intent != null) {
            String notificationType = intent.getStringExtra("wifi_notification_type");
            // A null or empty notification type is not logged.
            if (notificationType != null && notificationType.length() > 0) {
                WifiEventLogger.logNotificationClick(notificationType);
            }
            // Only a true "ongoing-notification" extra uploads the statistics record; a missing
            // extra defaults to false.
            if(intent.getBooleanExtra("ongoing-notification", false)){
                Statistics101Bean statistics101Bean = new Statistics101Bean();
                statistics101Bean.operateId = "notice_icon_cli";
                statistics101Bean.entrance = "2";
                StatisticsUploader.upload101Bean(statistics101Bean);

            }

        }
        AdRequestManager.getInstance().requestAd(22);

        LevelConfig.update();
    }

    @Override
    public void onResult(int checkResult) {
        // Stored for the step-2 and step-4 checks; any nonzero value also lets the endless step-2
        // spin stop.
        stepResult = checkResult;
    }

    @Override
    protected void onDestroy() {
        WifiStateMonitor.getInstance().removeListener(this);
        SecurityApplication.getEventBus().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

        // Only a running scan marks the user as gone, so leaving after the scan stopped does not
        // hold back a result page.
        if (currentStep > 0) {
            leftApp = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared first so that openResultPage, here or at the end of the chain, is no
        // longer blocked.
        if (leftApp) {
            leftApp = false;

            // open scan result page if user left WIFI scan step and back to this page
            if (currentStep == 0) {
                // The scan ended while the user was away, either at step 32 or through a
                // disconnect, so the result page held back then opens now; if a step is still
                // running, the chain opens it later.
                openResultPage();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // stop scan, set currentStep as 0 to represent scan is stopped
        currentStep = 0;
        // Because currentStep is 0 before the activity closes, a pending animation end computes a
        // next step of 0 and the chain stops.
        WifiEventLogger.logScanBackground(startTime);
        super.onBackPressed();
    }

    private void setupBackButton() {
        ViewFinder.find(this, R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through onBackPressed so the on-screen button stops the scan and logs
                // exactly as the system back key does.
                WifiScanActivity.this.onBackPressed();
            }
        });

    }

    /**
     * Trace: for an empty SSID or a network id of -1, isWifiBlacklisted returns false, so the
     * danger background is chosen.
     */
    private void updateBackground() {
        // choose the initial background from the stored record of this network
        if (!isWifiBlacklisted()) {
            contentContainer.setBackgroundResource(R.drawable.bg_danger);
        } else if (isWifiSuspicious()) {
            // keep the default background
        } else {
            // show the suspicious background color
            contentContainer.setBackgroundResource(R.drawable.bg_suspicious);
        }
    }

    private boolean isWifiBlacklisted() {
        String ssid = wifiHelper.getSsid();
        // The value from getNetworkId is used as the second key of the stored record, and -1
        // counts as no usable key.
        int encryptionType = wifiHelper.getNetworkId();
        if (ssid.isEmpty() || encryptionType == -1) {
            return false;
        } else {
            return AppComponents.getInstance().getAppDataStore().isWifiSecureRecent(ssid, encryptionType, false);
        }
    }

    private boolean isWifiSuspicious() {
        String ssid = wifiHelper.getSsid();
        int encryptionType = wifiHelper.getNetworkId();
        if (ssid.isEmpty() || encryptionType == -1) {
            return false;
        } else {
            // Same key rules as isWifiBlacklisted, but this queries whether a record for the
            // network has been scanned.
            return AppComponents.getInstance().getAppDataStore().isWifiScanned(ssid, encryptionType);
        }
    }

    /**
     * True means the current step found a problem. The result icon becomes ic_risk and the step's
     * bit is added to problemFlags. Step 32 flags a speed below the slow band (50 KB/s).
     */
    public boolean isStepPassed() {
        // Any step value not listed, including 0 after a stop, leaves this false, so the icon
        // shows as checked.
        boolean passed = false;
        if (currentStep == 1) {
            // Step 1 fails when Wi-Fi is not connected, which ends the scan early at the end of
            // its animation.
            passed = !wifiHelper.isWifiConnected();
        } else if (currentStep == 2) {
            passed = stepResult == 2;
        } else if (currentStep == 4) {
            passed = stepResult == 3;
        } else if (currentStep == 8) {
            passed = (wifiHelper.getSecurityType() == 1);
        } else if (currentStep == 16) {
            // Signal levels of 2 or lower count as weak; level 3 passes.
            passed = (wifiHelper.getSignalLevel() <= 2);
        } else if (currentStep == 32) {
            // Example: a measured speed of 40000 is below 51200, so step 32 shows ic_risk and adds
            // 0x20.
            passed = NetworkSpeedTester.speed < 51200;
        }

        return passed;
    }

    /**
     * Doubles the step from 1 up to 32; 32 and any other value give 0, which startStepAnimation
     * treats as a stop.
     */
    public int getNextStep() {
        int nextStep;
        if (currentStep == 1) {
            nextStep = 2;
        } else if (currentStep == 2) {
            nextStep = 4;
        } else if (currentStep == 4) {
            nextStep = 8;
        } else if (currentStep == 8) {
            nextStep = 16;
        } else if (currentStep == 16) {
            nextStep = 32;
        } else {
            nextStep = 0;
        }
        return nextStep;
    }

    public void applyRiskBackground() {
        // Security (0x08) or Internet (0x04) problems outrank the others; for example, flags 0x12
        // give the suspicious background, and flags of only 0x02 or 0x20 leave it unchanged.
        if ((problemFlags & 0x08) == 0x08 || (problemFlags & 0x04) == 0x04) {
            contentContainer.setBackgroundResource(R.drawable.bg_danger);
        } else if ((problemFlags & 0x01) == 0x01 || (problemFlags & 0x10) == 0x10) {
            contentContainer.setBackgroundResource(R.drawable.bg_suspicious);
        }
    }

    public void startStepAnimation() {
        // Runs before the stop check, so the pulsing scan animation and the speed-test start also
        // depend on currentStep.
        startScanAnimation();

        if (currentStep == 0) {
            return;
        }

        ViewGroup animTarget = scanResultContainer;
        // Steps 1 and 2 move the outer result container, and steps 4 to 32 move the inner one.
        if (currentStep == 8 || currentStep == 16 || currentStep == 32 || currentStep == 4) {
            animTarget = scanResultContainerInner;
        }
        // Offsets add to the current translation: step 1 moves the outer container up 56dp and
        // step 2 another 40dp, then each later step moves the inner container up 40dp.
        float translateOffset = DisplayUtil.dpToPx(currentStep == 1 ? -56.0f : -40.0f, getApplicationContext());

        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(
                animTarget, "translationY", translateOffset + animTarget.getTranslationY());
        translateAnimator.setDuration(600);
        translateAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // get scan image view and result image view
                int scanImageId = 0;
                int resultImageId = 0;
                // Picks the spinning icon and the result icon for the current step; an unknown
                // step leaves both ids at 0.
                if (WifiScanActivity.this.currentStep == 1) {
                    scanImageId = R.id.wifi_connective_image;
                    resultImageId = R.id.wifi_connective_image2;
                } else if (WifiScanActivity.this.currentStep == 2) {
                    scanImageId = R.id.wifi_portal_image;
                    resultImageId = R.id.wifi_portal_image2;
                } else if (WifiScanActivity.this.currentStep == 4) {
                    scanImageId = R.id.wifi_internet_image;
                    resultImageId = R.id.wifi_internet_image2;
                } else if (WifiScanActivity.this.currentStep == 8) {
                    scanImageId = R.id.wifi_security_image;
                    resultImageId = R.id.wifi_security_image2;
                } else if (WifiScanActivity.this.currentStep == 16) {
                    scanImageId = R.id.wifi_strength_image;
                    resultImageId = R.id.wifi_strength_image2;
                } else if (WifiScanActivity.this.currentStep == 32) {
                    scanImageId = R.id.wifi_network_speed_image;
                    resultImageId = R.id.wifi_network_speed_image2;
                }

                final ImageView stepImage = (ImageView) findViewById(scanImageId);
                final ImageView resultImage = (ImageView) findViewById(resultImageId);
                // One turn takes 800ms after a 200ms delay, and total turns are repeatCount + 1;
                // for example, step 8 without ads repeats twice, giving 3 turns and 2.6s.
                rotateAnimator = ObjectAnimator.ofFloat(stepImage, "rotation", 0, 360)
                        .setDuration(800);
                rotateAnimator.setStartDelay(200);
                // keep rotating while the portal check is running
                if (WifiScanActivity.this.currentStep == 2) {
                    rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
                } else if (currentStep == 4) {
                    // Step 4 spins one turn more than the other fixed steps, with or without ads.
                    rotateAnimator.setRepeatCount(AdRequestManager.getInstance().hasAds() ? 1 : 3);
                } else if (currentStep == 32) {
                    // 25 repeats is only the starting count; the SpeedTestFinishedEvent handler
                    // replaces it when the test ends.
                    rotateAnimator.setRepeatCount(25);
                    speedStartTime = System.currentTimeMillis();
                } else {
                    rotateAnimator.setRepeatCount(AdRequestManager.getInstance().hasAds() ? 1 : 2);
                }

                rotateAnimator.setInterpolator(new LinearInterpolator());
                rotateAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        // Only the step-2 rotation is infinite, so only step 2 counts repeats and
                        // can time out here.
                        if (((ObjectAnimator) animation).getRepeatCount() == ValueAnimator.INFINITE) {
                            WifiScanActivity.this.repeatCounter++;

                            // after 11 repeats mark the result as overtime
                            if (WifiScanActivity.this.repeatCounter > 11) {
                                // From the 12th repeat on, a missing connectivity answer is
                                // treated as 3, so step 2 passes as checked and step 4 later
                                // reports a problem.
                                WifiScanActivity.this.stepResult = 3;
                            }

                            // Trace without ads: if the answer arrives during repeat 2, the spin
                            // is cancelled on repeat 4, the first one where the counter exceeds 3;
                            // cancelling ends the animation and triggers the result handling
                            // below.
                            if (WifiScanActivity.this.repeatCounter > (AdRequestManager.getInstance().hasAds() ? 1 : 3) && WifiScanActivity.this.stepResult != 0) {
                                animation.cancel();
                            }
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // hide scan image view
                        ObjectAnimator scanImageHider = ObjectAnimator.ofFloat(stepImage, "alpha", 1, 0).setDuration(600);
                        scanImageHider.start();

                        if (WifiScanActivity.this.isStepPassed()) {
                            resultImage.setImageResource(R.drawable.ic_risk);
                            // Adding acts as setting the bit, because the step values are distinct
                            // powers of two and each step runs once.
                            WifiScanActivity.this.problemFlags += WifiScanActivity.this.currentStep;
                            applyRiskBackground();
                        } else {
                            resultImage.setImageResource(R.drawable.ic_check_on);
                        }

                        ObjectAnimator resultImageShow = ObjectAnimator.ofFloat(resultImage, "alpha", 0, 1).setDuration(600);
                        resultImageShow.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator rotateAnimation) {
                                // A failed step 1 skips all other steps: the flags are forced to
                                // exactly 0x01 and the result page opens.
                                if (WifiScanActivity.this.currentStep == 1 && WifiScanActivity.this.isStepPassed()) {
                                    WifiScanActivity.this.currentStep = 0;
                                    WifiScanActivity.this.problemFlags = 0x01;
                                    WifiEventLogger.logProtocols(problemFlags);
                                    openResultPage();
                                } else if (WifiScanActivity.this.currentStep == 32) {
                                    WifiScanActivity.this.currentStep = 0;
                                    WifiEventLogger.logScanSuccess(startTime);

                                    // The current network is recorded only when the SSID is not
                                    // empty and the id is not -1.
                                    String ssid = wifiHelper.getSsid();
                                    int encryption = wifiHelper.getNetworkId();
                                    int security = wifiHelper.getSecurityType();
                                    boolean notInCheckList = false;
                                    if (!"".equals(ssid) && encryption != -1) {
                                        // update the stored record of this network, or add it if it is not stored yet
                                        if (AppComponents.getInstance().getAppDataStore().isAutoScanned(ssid, encryption, false)) {
                                            // The third argument is true for security types other
                                            // than 0 and 1; a record found by isAutoScanned is
                                            // updated instead of saved again.
                                            AppComponents.getInstance().getAppDataStore().updateWifiNotAutoScan(ssid, encryption, security != 0 && security != 1);
                                            notInCheckList = true;
                                        }

                                        if (!notInCheckList) {
                                            AppComponents.getInstance().getAppDataStore().saveWifi(ssid, encryption, security != 0 && security != 1, false);
                                        }
                                    }

                                    // Other listeners learn through the bus whether any problem
                                    // was found.
                                    if (problemFlags > 0) {
                                        WifiEventLogger.logProtocols(problemFlags);
                                        SecurityApplication.getEventBus().post(new WifiScanResultEvent(true));
                                    } else {
                                        SecurityApplication.getEventBus().post(new WifiScanResultEvent(false));
                                    }
                                    openResultPage();
                                } else {
                                    // Steps 1 to 16 continue here; after a stop, currentStep is 0,
                                    // so the next step is 0 and the chain ends.
                                    currentStep = getNextStep();
                                    startStepAnimation();
                                }
                            }
                        });
                        resultImageShow.start();
                    }
                });
                rotateAnimator.start();
            }
        });

        translateAnimator.start();
    }

    private void openResultPage() {
        // Does nothing while the user is away; onResume calls it again after clearing leftApp.
        if (!leftApp) {
            Intent intent;
            if (problemFlags > 0) {
                intent = new Intent(this, WifiScanResultActivity.class);
                intent.putExtra("wifi-problems", problemFlags);
                // The network name is attached unless the only flag is the connectivity one.
                if (problemFlags != 0x01) {
                    intent.putExtra("wifi-name", wifiHelper.getShortSsid());
                }
                startActivity(intent);
            } else {
                // With no problems found, the user goes to the ad screen instead of the result
                // screen.
                intent = new Intent(this, WifiScanAdNewActivity.class);
                startActivity(intent);
            }

            finish();
        }
    }

    @Override
    public void onWifiConnected() {
        // Shows the name and starts the checks only if onCreate did not already do so.
        if (!wifiNameShown) {
            TextView wifiNameText = (TextView) findViewById(R.id.wifi_name);
            wifiNameText.setVisibility(View.VISIBLE);
            wifiNameText.setText(wifiHelper.getShortSsid());

            ImageView wifiIcon = (ImageView) findViewById(R.id.wifi_icon);
            wifiIcon.setVisibility(View.VISIBLE);

            // start check urls and ping
            wifiHelper.checkNetworkConnectivity(this);
            WifiPingTester.getInstance().startPingScan();
        }
    }

    @Override
    public void onWifiDisconnected() {
        // While the user is away, the disconnect is recorded and the chain is stopped, but the
        // page opens later in onResume; it is recorded only if a scan is still running.
        if (leftApp) {
            if (currentStep != 0) {
                currentStep = 0;
                problemFlags = 0x01;
                WifiEventLogger.logProtocols(problemFlags);
            }
        } else {
            // In the foreground, any disconnect ends the scan at once and reports only the
            // connectivity problem.
            currentStep = 0;
            problemFlags = 0x01;
            WifiEventLogger.logProtocols(problemFlags);
            openResultPage();
        }
    }

    private void startScanAnimation() {
        // One shared pulse animation, fading from full to half opacity over 1000ms, runs on either
        // the security icon or the speed icon.
        Animation scanAnim = AnimationFactory.createAlphaAnimation(1.0f, 0.5f, 1000);
        scanAnim.setRepeatCount(Animation.INFINITE);

        if (currentStep != 32) {
            // Steps before 32 dim the speed card and pulse the security card.
            speedItem.setAlpha(0.3f);
            securityImage.startAnimation(scanAnim);
        } else {
            scanStatusText.setText(getResources().getString(R.string.wifi_scanning_network_speed));
            // Start network speed test
            wifiHelper.startSpeedTest();

            speedItem.setAlpha(1);

            // Apply rotate animation for security picture in card
            Rotate3dAnimation rotateAnim = new Rotate3dAnimation(0, -90, securityImage.getWidth() / 2.0f, securityImage.getHeight() / 2.0f, 0, Rotate3dAnimation.ROTATE_AXIS, true);
            rotateAnim.setDuration(500);
            securityImage.startAnimation(rotateAnim);

            securityImage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    securityImage.setImageDrawable(getResources().getDrawable(R.drawable.wifi_checked_security));
                }
            }, 500);

            speedImage.startAnimation(scanAnim);

            // Stop ProgressView animation
            progressView.stopAnim();
            progressView.setVisibility(View.GONE);

            speedMeasureView.setVisibility(View.VISIBLE);
            speedMeasureView.startMeasure();

            speedContainer.setVisibility(View.VISIBLE);
        }
    }

    public void onEventMainThread(FloatBox speedChangedEvent) {
        float speedChangedValue = speedChangedEvent.value;
        // Example: 1572864 is over 1048576, so it becomes 1.5 after the round to two decimals and
        // shows "1.5" in MB/s; 2048 shows "2" in KB/s; exactly 1024 falls into the KB branch as
        // "1"; 500 shows "500" in B/s.
        if (speedChangedValue > 1024 * 1024) {
            speedText.setText(String.valueOf(Math.round(speedChangedValue / (1024 * 1024) * 100) / 100.0f));
            speedUnitText.setText(getResources().getText(R.string.MBS));
        } else if (speedChangedValue < 1024) {
            speedText.setText(String.valueOf((int) speedChangedValue));
            speedUnitText.setText(getResources().getText(R.string.BS));
        } else {
            speedText.setText(String.valueOf((int) (speedChangedValue / 1024)));
            speedUnitText.setText(getResources().getText(R.string.KB));
        }
    }

    public void onEventMainThread(SpeedTestFinishedEvent testEndEvent) {
        speedEndTime = System.currentTimeMillis();
        // The elapsed test time is counted in 800ms turns; for example, 4000ms gives 5, so the
        // rotation gets a repeat count of 9 instead of its starting 25.
        long interval = (speedEndTime - speedStartTime) / 800;
        rotateAnimator.setRepeatCount((int) interval + 4);
    }

}
