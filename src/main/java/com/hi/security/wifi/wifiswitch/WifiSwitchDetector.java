/*
 * Runs an automatic check on each newly joined Wi-Fi network and shows the outcome in a floating
 * result view, from a lazily created singleton. A connection event after the first one schedules
 * run, which either starts the scan or marks it pending until the next unlock. The scan requests a
 * connectivity check, and its onResult callback sets bit flags and posts a WifiScanResultEvent.
 * The handler for that event fills the result view and clears the scanning flag. Settings and
 * config events on the bus call refreshWifiSwitch, which attaches or detaches the Wi-Fi listener,
 * the ad callback and the screen receivers.
 */
package com.hi.security.wifi.wifiswitch;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;

import com.hi.security.R;
import com.hi.security.abtest.ABTest;
import com.hi.security.application.SecurityApplication;
import com.hi.security.function.trafficmonitor.TrafficMonitorService;

import unnamed.Logger2;
import unnamed.FloatBox;
import unnamed.WifiStateMonitor;
import unnamed.NetworkConnectivityChecker;
import unnamed.WifiSwitchConstants;
import unnamed.ResultView;
import unnamed.AdManager;
import unnamed.LicenseDao;
import unnamed.WifiScanResultEvent;
import unnamed.WifiSwitchEvent;
import unnamed.BulkUserCheckEvent;
import unnamed.ProtectionSettings;
import unnamed.AdItem;
import unnamed.AdStatHelper;
import unnamed.AdClickEvent;
import unnamed.ConfigChangedEvent;
import unnamed.AppComponents;
import unnamed.TrafficMonitor;
import unnamed.PreferenceStore;
import unnamed.ConfigReadyEvent;
import unnamed.StatisticsUploader;
import unnamed.Statistics101Bean;

/**
 * 自动扫描wifi安全管理器
 * 提供wifi安全管理自动化操作，如无线、监听移动通信状态
 */
public class WifiSwitchDetector implements WifiStateMonitor.WifiStateListener, NetworkConnectivityChecker.ConnectivityCallback, AdManager.AdCallback, Runnable {
    private static WifiSwitchDetector instance;


    public boolean wifiSwitchOn = false;
    /**
     * Lets the first onWifiConnected pass without scheduling a scan; every later connection
     * schedules one.
     */
    public boolean firstConnect = true;
    private Context context;
    private WifiStateMonitor wifiManager;
    private String ssid;
    private PreferenceStore config;
    /**
     * Bit set built in onResult: 1 for portal result 2, 2 for portal result 3, 4 for security type
     * 1. Reset to 0 at each scan start.
     */
    private int detectFlags = 0;
    private int portalResult = 0;
    /**
     * Set to 4 while a scan waits for its result and back to 0 when the result event is handled.
     */
    private int scanState = 0;
    //判断锁屏解锁相关变量
    private boolean unlocked = true;
    /**
     * A scan asked for while locked or deferred; the unlock receiver retries it.
     */
    private boolean pendingWifiSwitch = false;
    /**
     * Guards unregisterReceivers so the two receivers are not unregistered twice in a row.
     */
    private boolean receiversUnregistered = false;
    /**
     * Blocks overlapping scans from the start of startWifiSwitchScan until the WifiScanResultEvent
     * handler ends.
     */
    private boolean scanning = false;
    private ProtectionSettings settings;
    private ResultView resultView;
    private AdManager adManager;
    private LicenseDao scanRecord;
    /**
     * Last speed text built from a FloatBox event, shown on the safe result.
     */
    private String speedText;
    //  移动通信流量
    private TrafficMonitorService.TrafficMonitorBinder trafficService;


    public int getPortalResult() {
        return portalResult;
    }


    public int getScanState() {
        return scanState;
    }

    public void setScanState(int scanState) {
        this.scanState = scanState;
    }

    /**
     * 获取小助手流量统计数据
     */
    public void bindTrafficService() {
        ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                trafficService = (TrafficMonitorService.TrafficMonitorBinder) iBinder;
                trafficService.start();
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {

            }
        };
        context.bindService(TrafficMonitorService.createIntent(context),
                conn, Context.BIND_IMPORTANT);
    }

    /**
     * Reached only through getInstance. The screen receivers are registered here as well, so lock
     * state is tracked even before refreshWifiSwitch runs.
     */
    private WifiSwitchDetector() {
        context = SecurityApplication.getAppContext();
        wifiManager = WifiStateMonitor.getInstance();
        // the monitor registers its own receiver when first created
        //初始化流量统计
        bindTrafficService();

        config = AppComponents.getInstance().getPreferences();
        settings = AppComponents.getInstance().getProtectionSettings();
        adManager = AdManager.getInstance();
        scanRecord = AppComponents.getInstance().getAppDataStore().getLicenseDao();

        SecurityApplication.getEventBus().register(this);
        unlockedReceiver = new WifiSwitchUnlockedReceiver();
        lockedReceiver = new WifiSwitchLockedReceiver();
        context.registerReceiver(unlockedReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
        context.registerReceiver(lockedReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        receiversUnregistered = false;

    }

    /**
     * The view is created on first need and then reused; its close button hides it without
     * destroying it.
     */
    private void ensureResultView() {
        if (resultView == null) {
            resultView = new ResultView(context, new ResultView.Listener() {
                @Override
                public void onCloseClicked() {
                    dismissResultView();
                }

                @Override
                public void onShown() {

                }

                @Override
                public void onHidden() {

                }

                @Override
                public void onContentClicked() {

                }
            });
        }
    }

    public static synchronized WifiSwitchDetector getInstance() {
        if (instance == null) {
            instance = new WifiSwitchDetector();
        }
        return instance;
    }

    /**
     * 是否需要执行自动扫描wifi风险
     */
    public void startWifiSwitchScan() {
        // Each SSID is scanned at most once, because it is added to scanRecord below before the
        // check runs.
        if (unlocked) {
            String currentSsid = wifiManager.getSsid();
            if (!scanning && !scanRecord.hasRecord(currentSsid)) {
                scanning = true;
                ensureResultView();
                int safeMode = 0;
                boolean hasPwd = false;
                // Users in test group "b" with a stored password for the SSID get mode 3; everyone
                // else gets mode 0.
                if (ABTest.getInstance().isTestUser("b")) {
                    hasPwd = scanRecord.hasPassword(currentSsid);
                    safeMode = hasPwd ? 3 : 0;
                }
                scanRecord.addRecord(currentSsid);
                portalResult = 0;
                detectFlags = 0;
                //wifi广告初始化
                adManager.clearAds();
                resultView.reset();

                setProgress(100);
                ssid = wifiManager.getShortSsid();
                resultView.setSsid(ssid);
                resultView.setSsidText(ssid);

                // The ad request for entrance 32 goes out 2 seconds later, so the result handler
                // may still find no ad if the check finishes first.
                SecurityApplication.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 加载广告
                        adManager.requestAd(32);


                    }
                }, 2000);
                // Starts the check asynchronously; onResult on this object continues the scan.
                wifiManager.checkNetworkConnectivity(this);
                scanState = 4;
                resultView.setMode(safeMode);
            }
        } else {
            pendingWifiSwitch = true;
            Logger2.debug(WifiSwitchConstants.TAG, "锁屏状态下不播放扫描， mFlagIsWifiSwitch = true");
        }
    }


    public void recordEvent(String event, String entrance) {
        Statistics101Bean bean = new Statistics101Bean(event);
        bean.entrance = entrance;
        StatisticsUploader.upload101Bean(bean);
    }

    public void dismissResultView() {
        if (resultView != null) {
            resultView.hide();
        }
    }


    /**
     * Does nothing before the result view exists. The value is passed to scheduleProgress with a
     * fixed first argument of 500.
     */
    private void setProgress(int progress) {
        if (resultView != null) {
            resultView.scheduleProgress(500, progress);
        }
    }

    /**
     * 刷新wifi安全管理开启状态
     */
    public void refreshWifiSwitch() {
        Logger2.debug(WifiSwitchConstants.TAG, "getWifiSwitchChangeByUser()   " + settings.getWifiSwitchChangeByUser());
        Logger2.debug(WifiSwitchConstants.TAG, "getWifiSwitch   " + settings.isWifiAutoScanEnabled());
        // Reads the stored auto-scan setting each time, so any event that calls this method
        // reapplies the current setting.
        if (settings.isWifiAutoScanEnabled()) {
            wifiSwitchOn = true;
        } else {
            wifiSwitchOn = false;
        }

        if (wifiSwitchOn) {
            Logger2.debug(WifiSwitchConstants.TAG, "打开功能");
            registerReceivers();
        } else {
            Logger2.debug(WifiSwitchConstants.TAG, "关闭功能");
            unregisterReceivers();
        }
    }

    private WifiSwitchUnlockedReceiver unlockedReceiver;
    private WifiSwitchLockedReceiver lockedReceiver;

    /**
     * 注册wifi切换监听等广播
     */
    private void registerReceivers() {
        wifiManager.addListener((WifiStateMonitor.WifiStateListener) instance);
        adManager.setCallback(instance);
        context.registerReceiver(unlockedReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
        context.registerReceiver(lockedReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        receiversUnregistered = false;
    }

    /**
     * 注销wifi切换监听等广播
     */
    private void unregisterReceivers() {
        // The listener and ad callback are detached on every call; only the receivers depend on
        // the guard flag.
        wifiManager.removeListener(instance);
        adManager.setCallback((AdManager.AdCallback) null);

        if (!receiversUnregistered) {
            context.unregisterReceiver(lockedReceiver);
            context.unregisterReceiver(unlockedReceiver);

            receiversUnregistered = true;
        }
    }

    /**
     * The delayed run is posted with this object as the Runnable, so onWifiDisconnected can cancel
     * it by the same reference.
     */
    @Override
    public void onWifiConnected() {
        // 连接到 wifi 后，延迟1秒再启动扫描（首次连接除外）
        if (firstConnect) {
            firstConnect = false;

        } else {
            Logger2.debug(WifiSwitchConstants.TAG, "连接到wifi，connectedToWifi()被调用");
            SecurityApplication.postDelayed(this, 1000);
        }

    }

    @Override
    public void run() {
        if (!shouldDeferScan()) {
            startWifiSwitchScan();
        } else {
            pendingWifiSwitch = true;
        }
    }

    /**
     * A disconnect within the 1-second delay cancels the scan that the connection scheduled.
     */
    @Override
    public void onWifiDisconnected() {
        // 从wifi连接断开
        SecurityApplication.removeCallbacks(this);
        Logger2.debug(WifiSwitchConstants.TAG, "从wifi连接断开，disconnectedFromWifi()被调用");

    }

    /**
     * Portal results 2 and 3 exclude each other, so at most one of bits 1 and 2 is set. An open
     * network adds bit 4.
     */
    @Override
    public void onResult(int result) {
        portalResult = result;
        Logger2.debug(WifiSwitchConstants.TAG, "isWifiPortal：" + portalResult);
        if (portalResult == 2) {
            detectFlags += 1;
            Logger2.debug(WifiSwitchConstants.TAG, "结果为：1、有二次连接，无法访问外网。");
        } else if (portalResult == 3) {
            detectFlags += 2;
            Logger2.debug(WifiSwitchConstants.TAG, "结果为：无法访问外网。");
        } else {

            Logger2.debug(WifiSwitchConstants.TAG, "结果为：1、没有二次连接。\n" + "    2、可以访问外网。");
        }
        if (wifiManager.getSecurityType() == 1) {
            Logger2.debug(WifiSwitchConstants.TAG, "结果为：wifi没有加密");
            detectFlags += 4;
        } else {
            Logger2.debug(WifiSwitchConstants.TAG, "结果为：3、wifi已加密。");
        }
        // the checks are done: a portal or no internet is shown before a missing encryption
        SecurityApplication.getEventBus().post(new WifiScanResultEvent((detectFlags & 3) != 0 ? detectFlags & 3 : detectFlags));
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(WifiSwitchEvent event) {
        refreshWifiSwitch();
    }

    /**
     * Entrance 32 matches the ad requested during the scan. The click is reported for the first ad
     * in the list, and the list is then cleared.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(AdClickEvent event) {
        Logger2.debug(WifiSwitchConstants.TAG, "收到event，entrance：" + event.getEntrance());
        if (event.getEntrance() == 32) {
            Logger2.debug(WifiSwitchConstants.TAG, "广告被点击");
            dismissResultView();
            recordEvent("c000_auto_adv", hasDetectFlag(4) ? "2" : "1");
            AdItem click = AdManager.getInstance().getAds().get(0);
            AdStatHelper.reportClick(context, click);
            AdManager.getInstance().clearAds();
        }
    }


    @SuppressWarnings("unused")
    public void onEventMainThread(ConfigReadyEvent event) {
        refreshWifiSwitch();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(BulkUserCheckEvent event) {
        Logger2.info(WifiSwitchConstants.TAG, "接收到买量用户检测完毕广播");
        refreshWifiSwitch();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ConfigChangedEvent event) {
        Logger2.info(WifiSwitchConstants.TAG, "接收到付费检测完毕广播");
        refreshWifiSwitch();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(WifiScanResultEvent event) {
        // Manual scans are handled elsewhere; only automatic results reach the view here.
        if (event.manual) return;
        ensureResultView();
        if (trafficService != null) {
            trafficService.stop();
        }
        scanState = 0;
        // Result 0 means no bit was set, so the branch shows the safe view. Group "b" users with
        // more than 10 in traffic also see the app list, and other users get the safe block with
        // the app list hidden.
        if (event.result == 0) {
            if (hasDetectFlag(4)) {
                resultView.showNoEncryption();
                resultView.setTitle(R.string.wifi_scanning_result_desc_no_encryption, ssid);
                setProgress(72);
            } else {
                resultView.showSafeResult();
                resultView.setSpeedText(R.string.wifi_speed_text, speedText);
                if (getTrafficTotal() > 10) {
                    resultView.setTitle(R.string.wifi_switch_scan_has_app);
                    resultView.showApps();
                    setProgress(100);
                }
                if (!ABTest.getInstance().isTestUser("b")) {
                    resultView.showSafeBlock();
                    resultView.setTitle(R.string.wifi_switch_float_title_safe);
                    resultView.hideApps();
                }
            }
            resultView.setSsid(wifiManager.getShortSsid());
            // The progress value depends on ad availability, test group and traffic; the entrance
            // label is "2" only when bit 4 is set.
            if (adManager.hasAvailableAd()) {
                if (getTrafficTotal() > 10 && ABTest.getInstance().isTestUser("b")) {
                    if (hasDetectFlag(4)) {
                        setProgress(216);
                    } else {
                        setProgress(100);
                    }
                } else {
                    setProgress(216);
                }
                recordEvent("f000_auto_scan_adv", hasDetectFlag(4) ? "2" : "1");
            } else {
                recordEvent("f000_auto_not_adv", "1");
            }
        } else if (event.result == 1 || event.result == 2) {
            resultView.showPortal();
            resultView.setPortalDesc(R.string.wifi_scanning_result_desc_need_portal, ssid);
            resultView.getDescriptionView().setText(R.string.wifi_scanning_result_select_wifi);
            resultView.getDescriptionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    dismissResultView();
                }
            });
            setProgress(100);
            recordEvent("f000_auto_not_adv", "2");
        } else if (event.result == 4) {
            resultView.showNoEncryption();
            resultView.setTitle(R.string.wifi_scanning_result_desc_no_encryption, ssid);
            setProgress(72);
            if (adManager.hasAvailableAd()) {
                setProgress(216);
                recordEvent("f000_auto_scan_adv", "2");
            } else {
                recordEvent("f000_auto_not_adv", "1");
            }
        }
        // Clears the overlap guard so a later network can be scanned; results with other values
        // still reach this line.
        scanning = false;
    }

    public long getTrafficTotal() {
        // Sums received and sent bytes for key 2 from the bound service, or 0 before it connects.
        return trafficService != null ? (trafficService.getRxBytes(2) + trafficService.getTxBytes(2)) : 0L;
    }

    /**
     * The result is decided by the last line alone: true when any bit of flag is set in
     * detectFlags. For example, flags 6 with flag 4 gives true, and with flag 1 gives false.
     */
    public boolean hasDetectFlag(int flag) {
        int flags = 0;
        if ((detectFlags & flag) == 1) {
            flags++;
        }
        if ((detectFlags & 2) == 2) {
            flags++;
        }
        if ((detectFlags & 4) == 4) {
            flags++;
        }
        return (detectFlags & flag) != 0;
    }

    @Override
    public void onLoaded() {
        if (adManager.hasAvailableAd()) {

        }
    }

    /**
     * Defers only when all three hold: lockedDuration is above 1000*60*60*2 = 7,200,000, the user
     * is paid, and the user is in test group "c".
     */
    public boolean shouldDeferScan() {
        boolean payed = AppComponents.getInstance().getProtectionSettings().isPaidUser();
        ABTest abTest = ABTest.getInstance();
        return TrafficMonitor.lockedDuration > (1000L * 60L * 60L * 2L) && payed && abTest.isTestUser("c");
    }


    /**
     * 读取流量速度
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(FloatBox box) {
        // 1,572,864 gives "1.5MB/s" after rounding to two decimals. 2,048 gives "2KB/s". Exactly
        // 1,048,576 is not above the limit and gives "1024KB/s". 512 gives "512B/s".
        float value = box.value;
        if (value > 1024 * 1024) {
            // 1MB = 1024*1024B
            float speed = value / (1024 * 1024);
            speed = Math.round(speed * 100) / 100f;
            speedText = String.valueOf(speed) + "MB/s";
        } else if (value >= 1024) {
            int speed = (int) (value / 1024);
            speedText = String.valueOf(speed) + "KB/s";
        } else {
            speedText = String.valueOf((int) value) + "B/s";
        }

    }

    /**
     * 监听wifi监听屏幕锁屏广播
     */
    public class WifiSwitchLockedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            Logger2.debug(WifiSwitchConstants.TAG, "接收到锁屏广播，mFlagIsUnlock = false");
            // Only this flag changes; a scan already running keeps going.
            unlocked = false;
        }
    }

    /**
     * 监听wifi监听屏幕解锁屏广播
     */
    public class WifiSwitchUnlockedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger2.debug(WifiSwitchConstants.TAG, "接收到解锁广播，mFlagIsUnlock = true");

            unlocked = true;

            // A retry that is still deferred stays pending for the next unlock; otherwise the flag
            // is cleared before scanning.
            if (pendingWifiSwitch) {
                Logger2.debug(WifiSwitchConstants.TAG, "接收到解锁广播，再次开启扫描，mFlagIsWifiSwitch = false");
                if (!shouldDeferScan()) {
                    pendingWifiSwitch = false;
                    startWifiSwitchScan();
                } else {
                    pendingWifiSwitch = true;
                }
            }

        }
    }


}
