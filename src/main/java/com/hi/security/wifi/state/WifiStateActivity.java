/*
 * Presents the current Wi-Fi connection as one of four states and drives the page layout, title,
 * background, reachable-device count, live traffic speeds and an ad card from it.
 * refreshConnectionState derives connectionState from the shared WifiStateMonitor and stored scan
 * records, and updateForState renders it; both run on create, on every resume and after a delayed
 * message when Wi-Fi connects. A Handler holding the activity weakly runs delayed work by message
 * code, an event bus delivers ping, ad and network-visibility events, and NetSpeedMonitor reports
 * speeds between resume and pause or stop. initCore must run before bindViews, because the title
 * and handler-driven code read the state and handler it creates.
 */
package com.hi.security.wifi.state;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hi.security.R;
import com.hi.security.activity.BaseActivity;
import com.hi.security.application.SecurityApplication;
import com.hi.security.wifi.WifiMeasureSpeedActivity;
import com.hi.security.wifi.WifiScanActivity;

import java.lang.ref.WeakReference;
import java.util.Calendar;

import android.animation.AnimatorSet;
import unnamed.AdManager2;
import unnamed.AppComponents;
import unnamed.DisplayUtil;
import unnamed.IntBox;
import unnamed.Logger2;
import unnamed.NetSpeedMonitor;
import unnamed.NetworkVisibilityEvent;
import android.animation.ObjectAnimator;
import unnamed.Statistics101Bean;
import unnamed.StatisticsUploader;
import unnamed.ViewFinder;
import unnamed.WifiAdHideEvent;
import unnamed.WifiAdShowEvent;
import unnamed.WifiPingTester;
import unnamed.WifiStateMonitor;

public class WifiStateActivity extends BaseActivity implements WifiStateMonitor.WifiStateListener, NetSpeedMonitor.Listener, View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_state);
        initialize();
    }

    /**
     * Order matters: initCore sets connectionState and the handler, bindViews needs
     * connectionState for the title, and updateForState needs the bound views.
     */
    private void initialize() {
        initCore();
        bindViews();
        updateForState(connectionState); // initialize states

        // Registers this activity for the onEventMainThread handlers below; undone in onDestroy.
        SecurityApplication.getEventBus().register(this);
        AdManager2.getInstance().requestAd();
        WifiPingTester.getInstance().startPingScan();

        // Reports the screen view with entrance 1 for SAFE, 0 for UNCONNECTED and 2 for either
        // risk state, as computed by getStateCode.
        reportEvent("c000_wifi_sta_show", getStateCode(),0);
    }

    private void initCore() {
        wifiHelper = WifiStateMonitor.getInstance();
        handler = new ActivityHandler(this);
        // Needs wifiHelper and handler assigned first, since it reads the monitor and may queue
        // message 102.
        refreshConnectionState();
        WifiStateMonitor.getInstance().addListener(this); // 设置 Wifi 状态监听器
        networkReceiver = new NetworkReceiver();
        // Reset so the first ad show event can run the slide-in animation.
        adAnimatedIn = false;
    }

    private void bindViews() {
        initTitleBar();
        wifiSettingButton = ViewFinder.find(this, R.id.tv_wifi_state_wifi_setting);
        downCountView = ViewFinder.find(this, R.id.tv_wifi_state_bottom_net_down_count);
        upCountView = ViewFinder.find(this, R.id.tv_wifi_state_bottom_net_up_count);
        downCountUnitView = ViewFinder.find(this, R.id.tv_wifi_state_bottom_net_down_count_text);
        upCountUnitView = ViewFinder.find(this, R.id.tv_wifi_state_bottom_net_up_count_text);
        wifiSettingButton.setOnClickListener(this);

        noConnectionPage = ViewFinder.find(this, R.id.rl_wifi_state_page_no_connection);
        connectingPage = ViewFinder.find(this, R.id.rl_wifi_state_page_connecting);
        contentTitleView = ViewFinder.find(this, R.id.tv_wifi_state_content_title);
        wifiCountView = ViewFinder.find(this, R.id.tv_wifi_state_wifi_count);
        adView = ViewFinder.find(this, R.id.tv_wifi_state_ad_view);
        circleView = ViewFinder.find(this, R.id.ll_wifi_state_circle_content);
        circleView.setOnClickListener(this);
        bottomDataLayout = ViewFinder.find(this, R.id.rl_wifi_state_bottom_data);

        testSpeedIcon = ViewFinder.find(this, R.id.iv_wifi_state_test_speed);
        testSpeedText = ViewFinder.find(this, R.id.tv_wifi_state_test_speed_text);
        scanContentLayout = ViewFinder.find(this, R.id.wifi_scan_content);
        // Positioning waits for a layout pass because it reads view coordinates and sizes, which
        // are zero before layout.
        positionViews();

        testSpeedIcon.setOnClickListener(this);
        // A press shrinks the icon to 0.9 and release or cancel restores 1.0; returning false
        // leaves the event unconsumed so the click listener set above still fires.
        testSpeedIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        animateIconScale(v, true);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        animateIconScale(v, false);
                        break;
                }

                return false;
            }
        });

        // The ad card starts transparent and only becomes visible through animateAdIn.
        adView.setAlpha(0f);
    }

    /**
     * 布局完成后定位测速图标、文字和广告视图
     */
    private void positionViews() {
        scanContentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                float wifiCountTop = wifiCountView.getY();
                int circleBottom = circleView.getBottom();
                // Midpoint between the top of the device-count text and a point 35 dp above the
                // circle's bottom; e.g. wifiCountTop 600 and circleBottom minus 35 dp at 400 gives
                // 600 - 200 / 2 = 500.
                float marginTop = wifiCountTop - (wifiCountTop - (circleBottom - DisplayUtil.dpToPx(35, SecurityApplication.getAppContext()))) / 2;
                // Centres the icon on that midpoint, then lifts it a further 10 dp.
                testSpeedIcon.setY(marginTop - testSpeedIcon.getHeight() / 2 - DisplayUtil.dpToPx(10,
                        getBaseContext()));
                testSpeedText.setY(testSpeedIcon.getY() + testSpeedIcon.getHeight() + DisplayUtil.dpToPx(5, SecurityApplication.getAppContext()));

                // Hides the caption when its bottom would run past the top of the device-count
                // text.
                if (testSpeedText.getY() + testSpeedText.getHeight() > wifiCountView.getTop()) {
                    testSpeedText.setVisibility(View.INVISIBLE);
                }

                // The ad is centred on the same midpoint the icon was placed around.
                adView.setY(marginTop - adView.getHeight() / 2);

                // Removes the listener after its first run so later layout passes don't move views
                // the ad animations have placed; the removal method was renamed in API 16.
                if (Build.VERSION.SDK_INT >= 16) {
                    testSpeedIcon.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    testSpeedIcon.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    private void initTitleBar() {
        ViewFinder.find(this, R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleView = ViewFinder.find(this, R.id.tv_wifi_state_title);
        titleView.setText(getTitleForState());
    }

    private void updateBackground() {
        // UNCONNECTED maps to the suspicious background, SAFE to the safe one, and both risk
        // states to danger.
        int backgroundResId = backgroundFor(connectionState);
        scanContentLayout.setBackgroundResource(backgroundResId);
    }

    private void startNetSpeedMonitor() {
        // Reuses the monitor across resumes; onStop discards it, so the next start after a stop
        // builds a new one.
        if (netSpeedMonitor == null) {
            netSpeedMonitor = new NetSpeedMonitor(getMainLooper(), this);
        }
        netSpeedMonitor.start();
    }

    private int backgroundFor(ConnectionState state) {
        return (state == ConnectionState.SAFE) ? R.drawable.bg_safe : ((state == ConnectionState.UNCONNECTED) ? R.drawable
                .bg_suspicious : R.drawable.bg_danger);
    }

    @Override
    public void onBackPressed() {
        // Releases the ad view before the default back handling closes the activity.
        if (adView != null) {
            adView.release();
        }
        super.onBackPressed();
    }

    public ConnectionState getConnectionState() {
        return connectionState;
    }

    /**
     * The background is read from the connectionState field while the page branches use the
     * argument; every caller in this class passes the current field value. UNCONNECTED shows the
     * no-connection page and hides the connected page, and each other state fills in the connected
     * page before showing it.
     */
    public void updateForState(ConnectionState state) {
        Logger2.log("yyyy", state.name());
        updateBackground();
        if (state == ConnectionState.UNCONNECTED) {
            setNoConnectionVisible(true);
            connectingPage.setVisibility(View.GONE);
        } else {
            if (state == ConnectionState.SAFE) {
                setNoConnectionVisible(false);
                showSafeState();
                connectingPage.setVisibility(View.VISIBLE);
            } else if (state == ConnectionState.RISK_DISCONNECTED) {
                setNoConnectionVisible(false);
                showRiskDisconnectedState();
                connectingPage.setVisibility(View.VISIBLE);
            } else if (state == ConnectionState.RISK_NEVER_SCAN) {
                setNoConnectionVisible(false);
                showRiskNeverScanState();
                connectingPage.setVisibility(View.VISIBLE);
            }
        }
    }

    private String getConnectedWifiName() {
        return WifiStateMonitor.getInstance().getShortSsid();
    }

    private String getTitleForState() {
        // UNCONNECTED gives the no-Wi-Fi title, SAFE the safe title, and both risk states the risk
        // title.
        return getString(connectionState == ConnectionState.UNCONNECTED ? R.string.wifi_scanning_result_title_no_wifi
                : (connectionState == ConnectionState.SAFE) ? R.string.finish_safe : R.string.scan_risk);
    }

    private void setNoConnectionVisible(boolean isShow) {
        if (isShow) {
            noConnectionPage.setVisibility(View.VISIBLE);
            // After 1 s, message 101 hides the traffic row if the system reports no connected
            // active network of any kind.
            handler.sendEmptyMessageDelayed(101, 1000);
            titleView.setText(R.string.wifi_scanning_result_title_no_wifi);
        } else {
            noConnectionPage.setVisibility(View.GONE);
            // Shows the traffic row again, undoing message 101 or an earlier hidden
            // network-visibility event.
            bottomDataLayout.setVisibility(View.VISIBLE);
        }
    }

    private void animateIconScale(final View v, boolean isDown) {
        // Cancelling first keeps press and release from running two scale animations at once;
        // starting from the current iconScale lets a quick release return smoothly from
        // mid-shrink, e.g. 0.95 back to 1 within 100 ms.
        if (scaleAnimator != null) {
            scaleAnimator.cancel();
        }

        float startValue = iconScale;
        float endValue = 1f;
        if (isDown) {
            endValue = 0.9f;
        }
        scaleAnimator = ValueAnimator.ofFloat(startValue, endValue);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                iconScale = (float) valueAnimator.getAnimatedValue();
                v.setScaleX(iconScale);
                v.setScaleY(iconScale);
            }
        });
        scaleAnimator.setDuration(100);
        scaleAnimator.start();
    }

    private void showSafeState() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(getLastScanTime());
        // The stored last-scan time is shown as month and day; Calendar months start at 0, hence
        // the +1.
        contentTitleView.setText(getString(R.string.wifi_state_last_scan_time, cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH)));
        circleView.setWifiName(getConnectedWifiName());
        wifiCountView.setText(getString(R.string.wifi_state_wifi_count, WifiPingTester.getInstance().getReachableCount()));

        titleView.setText(R.string.finish_safe);

        // With an ad already loaded, message 103 posts WifiAdShowEvent after 1 s, which the event
        // handler turns into the slide-in while the state is still SAFE.
        if (adView != null && adView.hasAd()) {
            if (handler != null) {
                handler.sendEmptyMessageDelayed(103, 1000);
            }
        }
    }

    private void showRiskNeverScanState() {
        contentTitleView.setText(R.string.main_info_suspicious);
        circleView.setWifiName(getConnectedWifiName());
        wifiCountView.setText(getString(R.string.wifi_state_wifi_count, WifiPingTester.getInstance().getReachableCount()));
        titleView.setText(R.string.scan_risk);
    }

    private void showRiskDisconnectedState() {
        contentTitleView.setText(R.string.wifi_state_suggest_scan);
        circleView.setWifiName(getConnectedWifiName());
        wifiCountView.setText(getString(R.string.wifi_state_wifi_count, WifiPingTester.getInstance().getReachableCount()));
        titleView.setText(R.string.scan_risk);
    }

    /**
     * Looks the record up by full SSID and network id, whereas the displayed name uses the short
     * SSID.
     */
    private long getLastScanTime() {
        WifiStateMonitor wifiStateMonitor = WifiStateMonitor.getInstance();
        String wifiName = wifiStateMonitor.getSsid();
        int networkId = wifiStateMonitor.getNetworkId();
        return AppComponents.getInstance().getAppDataStore().getWifiLastUpdate(wifiName, networkId);
    }

    /**
     * Decision order: not connected gives UNCONNECTED; otherwise isSafeWifi gives SAFE, then
     * isUnsafeWifi gives RISK_DISCONNECTED, and anything else is RISK_NEVER_SCAN. While connected
     * and no ping scan is running, message 102 starts one after 1 s.
     */
    public void refreshConnectionState() {
        if (!wifiHelper.isWifiConnected()) {
            connectionState = ConnectionState.UNCONNECTED;
        } else {
            if (isSafeWifi()) {
                connectionState = ConnectionState.SAFE;
            } else if (isUnsafeWifi()) {
                connectionState = ConnectionState.RISK_DISCONNECTED;
            } else {
                connectionState = ConnectionState.RISK_NEVER_SCAN;
            }
            if (!WifiPingTester.getInstance().isScanning()) {
                handler.sendEmptyMessageDelayed(102, 1000);
            }
        }
    }

    private boolean isUnsafeWifi() {
        WifiStateMonitor wifiStateMonitor = WifiStateMonitor.getInstance();
        String wifiName = wifiStateMonitor.getSsid();
        int networkId = wifiStateMonitor.getNetworkId();
        // An empty SSID or a network id of -1 returns false without querying the data store.
        return !wifiName.isEmpty() && networkId != -1
                && AppComponents.getInstance().getAppDataStore().isWifiScanned(wifiName, networkId);
    }

    private boolean isSafeWifi() {
        WifiStateMonitor wifiStateMonitor = WifiStateMonitor.getInstance();
        String wifiName = wifiStateMonitor.getSsid();
        int networkId = wifiStateMonitor.getNetworkId();
        return !wifiName.isEmpty() && networkId != -1
                && AppComponents.getInstance().getAppDataStore().isWifiSecureRecent(wifiName, networkId, false);
    }

    public boolean isNetworkConnected() {
        // The active network may be any transport, not only Wi-Fi, so mobile data also counts as
        // connected here.
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED;
    }

    @Override
    public void onClick(View v) {
        // Dispatch by identity against the three views that registered this activity as their
        // click listener.
        if (v == wifiSettingButton) {
            onWifiSettingsClicked();
        } else if (v == circleView) {
            onScanClicked();
        } else if (v == testSpeedIcon) {
            onSpeedTestClicked();
        }
    }

    private void onSpeedTestClicked() {
        reportEvent("c000_wifi_speed_cli", 0,0);
        Intent intent = new Intent(this, WifiMeasureSpeedActivity.class);
        startActivity(intent);
    }

    private void onScanClicked() {
        // The reported value is 1 for SAFE and for the default, which covers UNCONNECTED, and 2
        // for either risk state; it lands in the entrance field because that is reportEvent's
        // second parameter.
        int tab = 1;
        if (connectionState == ConnectionState.SAFE) {
            tab = 1;
        } else if (connectionState == ConnectionState.RISK_DISCONNECTED || connectionState == ConnectionState.RISK_NEVER_SCAN) {
            tab = 2;
        }
        reportEvent("c000_wifi_exam", tab,0);
        startActivity(new Intent(this, WifiScanActivity.class));
    }

    private void onWifiSettingsClicked() {
        reportEvent("c000_no_wifi_cli",0,0);
        Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivity(wifiSettingsIntent);
    }

    @Override
    public void onSpeedUpdate(double downSpeed, double upSpeed) {
        // Incoming values are divided by 1000; above 1000 the result is divided again by 1024 and
        // labelled MB/s. E.g. 2,500,000 becomes 2500, then 2.44140625, shown as 2.44.
        downSpeed /= 1000;
        upSpeed /= 1000;
        if (downSpeed > 1000) {
            downCountUnitView.setText(R.string.MBS);
            downSpeed /= 1024;
        } else {
            downCountUnitView.setText(R.string.KB);
        }
        if (upSpeed > 1000) {
            upCountUnitView.setText(R.string.MBS);
            upSpeed /= 1024;
        } else {
            upCountUnitView.setText(R.string.KB);
        }
        // Rounds to two decimals, e.g. 12.3456 becomes 1234.56, rounds to 1235 and ends as 12.35.
        downSpeed = (double) Math.round(downSpeed * 100) / 100;
        upSpeed = (double) Math.round(upSpeed * 100) / 100;

        String downString = String.valueOf(downSpeed);
        String upString = String.valueOf(upSpeed);
        if (downCountView != null) {
            downCountView.setText(downString);
        }
        if (upCountView != null) {
            upCountView.setText(upString);
        }
    }

    @Override
    public void onWifiConnected() {
        if (handler != null) {
            // Message 100 re-runs refreshConnectionState and updateForState 1 s after the connect
            // callback.
            handler.sendEmptyMessageDelayed(100, 1000);
        }
    }

    @Override
    public void onWifiDisconnected() {
        // The field is set first because updateBackground reads the field, not the argument, to
        // pick the suspicious background.
        connectionState = ConnectionState.UNCONNECTED;
        updateForState(ConnectionState.UNCONNECTED);
    }

    private int getStateCode() {
        return ((connectionState == ConnectionState.SAFE) ? 1 : (connectionState == ConnectionState.UNCONNECTED ? 0 : 2));
    }

    /**
     * Each event becomes one Statistics101Bean with both numbers stored as strings and handed to
     * StatisticsUploader.
     */
    private void reportEvent(String eventId, int entrance, int tab) {
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = eventId;
        bean.entrance = String.valueOf(entrance);
        bean.tab = String.valueOf(tab);
        StatisticsUploader.upload101(bean, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered only while resumed and unregistered in onPause, so each
        // resume pairs with one pause.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
        // State is recomputed on each resume because the network may have changed while another
        // screen was in front, e.g. after returning from Wi-Fi settings.
        refreshConnectionState();
        updateForState(connectionState);
        startNetSpeedMonitor();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(networkReceiver);
        // Pause only stops the monitor; onStop also drops it so it is rebuilt on the next resume.
        if (netSpeedMonitor != null) {
            netSpeedMonitor.stop();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger2.log("yyyy", "onStop");
        if (netSpeedMonitor != null) {
            netSpeedMonitor.stop();
            netSpeedMonitor = null;
        }
    }

    public void onEventMainThread(final IntBox pingMsg) {
        // The IntBox payload is not used; the count is re-read from WifiPingTester.
        wifiCountView.setText(getString(R.string.wifi_state_wifi_count, WifiPingTester.getInstance().getReachableCount()));
    }

    public void onEventMainThread(WifiAdShowEvent adShowEvent) {
        // The ad slides in only in SAFE; in any other state it is kept transparent.
        if (connectionState == ConnectionState.SAFE) {
            animateAdIn();
        } else {
            adView.setAlpha(0f);
        }
    }

    public void onEventMainThread(WifiAdHideEvent adHideEvent) {
        animateAdOut();
    }

    public void onEventMainThread(NetworkVisibilityEvent event) {
        if (!event.isVisible()) {
            bottomDataLayout.setVisibility(View.INVISIBLE);
        } else {
            bottomDataLayout.setVisibility(View.VISIBLE);
        }
    }

    private void animateAdIn() {
        Logger2.log("WifiStateAdManager", "WIfiStateActivity ad animIn");

        // adAnimatedIn is set false only in initCore, so the slide-in runs at most once per
        // activity instance.
        if (adView == null || adAnimatedIn) {
            return;
        }
        adAnimatedIn = true;
        float adTop = adView.getY();
        // Saves the icon's starting position so animateAdOut can move it back.
        savedIconX = testSpeedIcon.getX();
        originalIconY = testSpeedIcon.getY();
        float iconStartX = testSpeedIcon.getX();
        float iconStartY = testSpeedIcon.getY();
        // The icon ends 20 dp inside the ad's right edge and 20 dp plus its own height above the
        // ad's top.
        float iconEndX = adView.getX() + adView.getWidth() - testSpeedIcon.getWidth() - DisplayUtil.dpToPx(20, this);
        float iconEndY = adTop - testSpeedIcon.getHeight() - DisplayUtil.dpToPx(20, this);

        // 淡出测速文字
        AnimatorSet animatorGroup = new AnimatorSet();
        ObjectAnimator propAnimatorTextFadeOut = ObjectAnimator.ofFloat(testSpeedText, "alpha", 1f, 0f);
        propAnimatorTextFadeOut.setDuration(250);
        ObjectAnimator propAnimatorX = ObjectAnimator.ofFloat(testSpeedIcon, "x", iconStartX, iconEndX);
        propAnimatorX.setDuration(750);
        ObjectAnimator propAnimatorY = ObjectAnimator.ofFloat(testSpeedIcon, "y", iconStartY, iconEndY);
        propAnimatorY.setDuration(750);
        // The ad rises 200 px into place while fading in; all five animations start together, the
        // text fade lasting 250 ms and the rest 750 ms.
        ObjectAnimator propAnimatorAdY = ObjectAnimator.ofFloat(adView, "y", adTop + 200, adTop);
        propAnimatorAdY.setDuration(750);
        ObjectAnimator propAnimatorAdAlpha = ObjectAnimator.ofFloat(adView, "alpha", 0f, 1f);
        propAnimatorAdAlpha.setDuration(750);
        animatorGroup.playTogether(propAnimatorX, propAnimatorY, propAnimatorAdY, propAnimatorAdAlpha, propAnimatorTextFadeOut);
        animatorGroup.start();
    }

    private void animateAdOut() {
        Logger2.log("WifiStateAdManager", "WIfiStateActivity ad animOut");
        AnimatorSet animatorGroup = new AnimatorSet();
        ObjectAnimator propAnimatorTextAlphaIn = ObjectAnimator.ofFloat(testSpeedText, "alpha", 0f, 1f);
        propAnimatorTextAlphaIn.setDuration(250);
        // The caption fade-in starts at 650 ms and ends at 900 ms, after the icon has finished
        // returning at 750 ms.
        propAnimatorTextAlphaIn.setStartDelay(650);
        ObjectAnimator propAnimatorX = ObjectAnimator.ofFloat(testSpeedIcon, "x", testSpeedIcon.getX(), savedIconX);
        propAnimatorX.setDuration(750);
        ObjectAnimator propAnimatorY = ObjectAnimator.ofFloat(testSpeedIcon, "y", testSpeedIcon.getY(), originalIconY);
        propAnimatorY.setDuration(750);
        // Reverses the slide-in: the ad drops 200 px and fades out while the icon moves from
        // wherever it is back to the saved position.
        ObjectAnimator propAnimatorAdY = ObjectAnimator.ofFloat(adView, "y", adView.getY(), adView.getY() + 200);
        propAnimatorAdY.setDuration(750);
        ObjectAnimator propAnimatorAdAlpha = ObjectAnimator.ofFloat(adView, "alpha", 1f, 0f);
        propAnimatorAdAlpha.setDuration(750);
        animatorGroup.playTogether(propAnimatorX, propAnimatorY, propAnimatorAdY, propAnimatorAdAlpha, propAnimatorTextAlphaIn);
        animatorGroup.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger2.log("yyyy", "onStop");
        WifiStateMonitor.getInstance().removeListener(this);
        SecurityApplication.getEventBus().unregister(this);
        if (adView != null) {
            adView.unregister();
        }
        // Clears every pending delayed message (codes 100 to 103) so none runs against the
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
        WifiPingTester.getInstance().stop();
    }

    enum ConnectionState {    //枚举类代表所有连接状态
        UNCONNECTED, RISK_NEVER_SCAN, RISK_DISCONNECTED, SAFE
    }

    /**
     * Holds the activity weakly so queued delayed messages don't keep a finished activity alive; a
     * message is dropped once the activity has been collected.
     */
    static final class ActivityHandler extends Handler {    //消息处理类
        private WeakReference<WifiStateActivity> activityRef;

        public ActivityHandler(WifiStateActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WifiStateActivity ins = activityRef.get();
            if (ins != null) {
                if (msg.what == 100) {  //Wifi 已连接，重新检测状态
                    ins.refreshConnectionState();
                    ins.updateForState(ins.getConnectionState());
                } else if (msg.what == 101) {
                    if (!ins.isNetworkConnected()) {
                        ins.bottomDataLayout.setVisibility(View.INVISIBLE);
                    }
                } else if (msg.what == 102) {
                    WifiPingTester.getInstance().startPingScan();
                } else if (msg.what == 103) {
                    SecurityApplication.getEventBus().post(new WifiAdShowEvent());
                }
            }
        }
    }

    private TextView titleView;
    private TextView contentTitleView;
    private TextView wifiSettingButton;
    private TextView downCountView, upCountView, downCountUnitView, upCountUnitView;
    private RelativeLayout connectingPage, noConnectionPage;
    private TextView wifiCountView;
    private TextView testSpeedText;
    private WifiStateAdView adView;
    private WifiStateCircleView circleView;
    private RelativeLayout scanContentLayout;
    private RelativeLayout bottomDataLayout;
    private ImageView testSpeedIcon;
    /**
     * Icon position captured in animateAdIn; zero until the first slide-in.
     */
    private float savedIconX;
    private float originalIconY;
    /**
     * Current press scale of the test-speed icon, shared by successive scale animations so each
     * starts where the last one stopped.
     */
    private float iconScale = 1;
    private ValueAnimator scaleAnimator;

    private ActivityHandler handler;
    private NetSpeedMonitor netSpeedMonitor;
    private ConnectionState connectionState;    //连接状态
    private WifiStateMonitor wifiHelper;
    private NetworkReceiver networkReceiver;

    /**
     * True once the ad slide-in has run; animateAdIn checks it to skip repeat runs.
     */
    private boolean adAnimatedIn;
}
