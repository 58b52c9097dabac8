package unnamed;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.hi.security.application.SecurityApplication;
import com.hi.security.function.applock.activity.LockerActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Watches the foreground app once a second and shows the lock screen when a locked app comes to
 * the front. An app let through stays open while it is in front; after it left, the brief exit
 * time decides whether it is let in again without the password. With the Wi-Fi switch item
 * locked, turning Wi-Fi on or off shows the lock screen too.
 */
public class AppLockLauncher {
    private static final long POLL_INTERVAL = 1000;
    private static final String APP_LOCK_LIST = "com.hi.security.function.applock.activity.AppLockActivity";
    /** The app lock list's Wi-Fi switch item, as AppLockActivity.createWifiItem makes it. */
    public static final ComponentName WIFI_SWITCH = new ComponentName("fake.item.paakage", "action.switch.wifi");

    private static AppLockLauncher instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private boolean started = false;
    private String currentPackage;
    private ComponentName currentComponent;
    private boolean usageAccess;
    // package -> when it was let through or last seen in front since
    private final Map<String, Long> unlockedPackages = new HashMap<String, Long>();
    // the Wi-Fi state the lock screen's back turns back to, until it is reached; null for none
    private Boolean wifiRestoring;

    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            checkForeground();
            handler.postDelayed(this, POLL_INTERVAL);
        }
    };

    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                if (AppLockSettings.getInstance().isRelockOnScreenOn()) {
                    unlockedPackages.clear();
                }
            } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                // the app in front gets locked again when it was let through before screen-off
                if (currentComponent != null && needsLock(currentPackage)) {
                    launch(currentComponent);
                }
            } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction()) && !isInitialStickyBroadcast()) {
                // Wi-Fi turned on or off while the Wi-Fi switch item is locked asks for the password
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                boolean enabled = state == WifiManager.WIFI_STATE_ENABLED;
                if (!enabled && state != WifiManager.WIFI_STATE_DISABLED) {
                    return;
                }
                if (wifiRestoring != null && wifiRestoring == enabled) {
                    wifiRestoring = null;
                } else if (WifiSwitchState.isLocked()) {
                    launch(WIFI_SWITCH);
                }
            }
        }
    };

    public static synchronized AppLockLauncher getInstance() {
        if (instance == null) {
            instance = new AppLockLauncher();
        }
        return instance;
    }

    /**
     * Starts watching when the app lock has been set up; called at app start and once set up. A
     * new application object starts it anew.
     */
    public void start(Context context) {
        if (started && this.context != context.getApplicationContext()) {
            // the old application's receiver and loop went with it
            started = false;
            handler.removeCallbacks(pollTask);
            currentPackage = null;
            unlockedPackages.clear();
        }
        if (started || !AppLockState.getInstance().isInitialized()) {
            return;
        }
        started = true;
        this.context = context.getApplicationContext();
        usageAccess = AppUtils.hasUsageAccess(this.context);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        this.context.registerReceiver(screenReceiver, filter);
        handler.post(pollTask);
    }

    public void release() {
        if (started) {
            started = false;
            handler.removeCallbacks(pollTask);
            context.unregisterReceiver(screenReceiver);
        }
    }

    /**
     * Marks a component as just let through by the lock screen.
     */
    public void registerComponent(ComponentName componentName) {
        unlockedPackages.put(componentName.getPackageName(), System.currentTimeMillis());
    }

    /**
     * Opens the app lock itself behind its own lock screen.
     */
    public void launch() {
        Context ctx = SecurityApplication.getAppContext();
        launch(new ComponentName(ctx.getPackageName(), APP_LOCK_LIST));
    }

    /**
     * Shows the lock screen for the component; for this app's own screens the app lock list
     * opens once the password was given.
     */
    public void launch(ComponentName componentName) {
        Context ctx = SecurityApplication.getAppContext();
        Intent next = null;
        if (ctx.getPackageName().equals(componentName.getPackageName())) {
            // as AppLockActivity.createIntent(ctx, true, true)
            next = new Intent().setClassName(ctx, APP_LOCK_LIST)
                    .putExtra("intent_extra_show_locker", true)
                    .putExtra("intent_extra_has_password", true);
        }
        ctx.startActivity(LockerActivity.createIntent(ctx, componentName, next));
    }

    /**
     * Turns Wi-Fi back after it was switched while the Wi-Fi switch item is locked and the
     * password was not given.
     */
    public void restoreWifi() {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiRestoring = !wifi.isWifiEnabled();
        wifi.setWifiEnabled(wifiRestoring);
    }

    private boolean needsLock(String packageName) {
        if (!AppLockState.getInstance().isLocked(packageName)) {
            return false;
        }
        Long seen = unlockedPackages.get(packageName);
        long briefExit = AppLockSettings.getInstance().getBriefExitMillis();
        return seen == null || System.currentTimeMillis() - seen > briefExit;
    }

    private void checkForeground() {
        boolean access = AppUtils.hasUsageAccess(context);
        if (access != usageAccess) {
            usageAccess = access;
            SecurityApplication.postEvent(new PermissionChangeEvent());
        }
        ComponentName component = AppUtils.getForegroundComponent(context);
        String packageName = component.getPackageName();
        // nothing new in front, or this app's own screens (the lock screen among them)
        if ("invalid_package_name".equals(packageName) || context.getPackageName().equals(packageName)) {
            return;
        }
        long now = System.currentTimeMillis();
        if (packageName.equals(currentPackage)) {
            if (unlockedPackages.containsKey(packageName)) {
                unlockedPackages.put(packageName, now);
            }
            return;
        }
        // the app that was in front was left now
        if (currentPackage != null && unlockedPackages.containsKey(currentPackage)) {
            unlockedPackages.put(currentPackage, now);
        }
        currentPackage = packageName;
        currentComponent = component;
        if (needsLock(packageName)) {
            unlockedPackages.remove(packageName);
            launch(component);
        }
    }
}
