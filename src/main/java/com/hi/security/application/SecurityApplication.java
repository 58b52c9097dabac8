package com.hi.security.application;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.hi.security.service.GuardService;
import com.hi.security.wifi.WifiMonitorReceiver;
import com.hi.security.wifi.wifiswitch.WifiSwitchDetector;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import de.greenrobot.event.EventBus;
import unnamed.AdLoader;
import unnamed.AlarmStatisticsScheduler;
import unnamed.AppComponents;
import unnamed.GaInstallTracker;
import unnamed.AppLockLauncher;
import unnamed.LocaleChangedEvent;
import unnamed.ClientKeyManager;
import unnamed.CoreAppChecker;
import unnamed.ScanModeManager2;
import unnamed.ScanScheduler;
import unnamed.ScanStateManager;
import unnamed.VirusNotifier;

/**
 * The application: owns the event bus, the main-thread handler, the background executor and the
 * Volley queue, and creates the app's components at start.
 */
public class SecurityApplication extends Application {
    private static SecurityApplication instance;
    private static final EventBus eventBus = EventBus.getDefault();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppComponents.init(this);
        ScanStateManager.init(this);
        // Ads (the managers, the SDK side, then its readiness), the daily statistics sync, the install page view
        AdLoader.init(this);
        new AlarmStatisticsScheduler(this);
        GaInstallTracker.init(this);
        ClientKeyManager.init();
        ScanModeManager2.init();
        // The remote config: the cached or default copy, fetched again every 4 h
        ScanScheduler.getInstance(this).start();
        CoreAppChecker.loadCoreList(this);
        if (AppComponents.getInstance().getPreferences().getLong("key_first_start_app_time", 0L) == 0L) {
            AppComponents.getInstance().getPreferences().putLong("key_first_start_app_time", System.currentTimeMillis());
        }
        // Loads the languages and applies the saved one; it posts LocaleChangedEvent, on which the
        // uploads and trackers waiting for the components go on
        AppComponents.getInstance().getLanguageManager().start();
        // the app lock watches the foreground once it was set up
        AppLockLauncher.getInstance().start(this);
        // The guard holds the package and screen receivers and starts the permission alarm and
        // the screen-off traffic watch
        startService(GuardService.createIntent(this, 0, null));
        // wifi: from API 26 the manifest's receiver gets no Wi-Fi state broadcast, so it is
        // registered here as well
        if (Build.VERSION.SDK_INT >= 26) {
            registerReceiver(new WifiMonitorReceiver(), new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        }
        // wifi: the automatic switch detector, on or off as its setting says
        WifiSwitchDetector.getInstance().refreshWifiSwitch();
        // The virus popup and notification of install-time scans
        VirusNotifier.getInstance();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        postEvent(new LocaleChangedEvent());
    }

    public static SecurityApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static EventBus getEventBus() {
        return eventBus;
    }

    public static void postEvent(Object event) {
        eventBus.post(event);
    }

    public void register(Object subscriber) {
        if (!eventBus.isRegistered(subscriber)) {
            eventBus.register(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        eventBus.unregister(subscriber);
    }

    public void post(Object event) {
        eventBus.post(event);
    }

    public static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public static void removeCallbacks(Runnable runnable) {
        mainHandler.removeCallbacks(runnable);
    }

    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(instance);
        }
        return requestQueue;
    }
}
