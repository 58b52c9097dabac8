/*
 * Watches screen-off periods and, after the phone has been locked for more than two hours, shows a
 * popup with the bytes used meanwhile. The constructor reads the alert setting, binds
 * TrafficMonitorService and hooks screen events. onScreenOff and onScreenOn keep lockedDuration,
 * and a screen-on shorter than ten seconds does not reset it. The alert check formats the time and
 * bytes into the static texts that TrafficPopupWindow reads, and FlagHolder2 events on the bus
 * switch alerts on or off. getTrafficAppList and getTrafficIcons turn the service's per-package
 * records into display data.
 */
package unnamed;

import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.hi.security.abtest.ABTest;
import com.hi.security.application.SecurityApplication;
import com.hi.security.function.screenoffprotect.ScreenStateListener;
import com.hi.security.function.trafficmonitor.TrafficMonitorService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class TrafficMonitor {
    public static String trafficText ;
    public static String durationText;
    /**
     * Static and summed over lock periods; only a screen-on longer than ten seconds sets it back
     * to zero.
     */
    public static long lockedDuration;
    private long screenOnDuration;

    private Context context ;
    private ScreenStateListener screenStateListener;
    private Handler handler;
    /**
     * Null until onServiceConnected sets it.
     */
    private TrafficMonitorService.TrafficMonitorBinder trafficBinder;
    private boolean trafficAlertEnabled = false;
    private long lockStartTime;
    private long lockEndTime;
    private static TrafficMonitor instance = null;
    private ABTest abTest;

    public TrafficMonitor(Context context) {
        SecurityApplication.getEventBus().register(this);
        // Bound to the looper of the constructing thread, which runs the delayed popup.
        handler = new Handler();
        this.context = context;
        trafficAlertEnabled = AppComponents.getInstance().getProtectionSettings().isTrafficMonitoringEnabled();
        abTest = ABTest.getInstance();
        screenStateListener = new ScreenStateListener(this.context);
        // Gives the first onScreenOn a start time even if no screen-off was seen.
        lockStartTime = System.currentTimeMillis();
        Log.d("DHZ","开始时间初始值 = " + lockStartTime);
        bindTrafficService();
        registerScreenListener();
    }

    public void registerScreenListener() {
        screenStateListener.setCallback(new ScreenStateCallback() {
            @Override
            public void onScreenOn() {
                Log.d("DHZ","onScreenOn");
                TrafficMonitor.this.onScreenOn();
                // While a keyguard is up, the check waits for onUserPresent after unlock instead.
                if(!TrafficMonitor.isKeyguardLocked(context)) {
                    Log.d("DHZ","没有系统锁");
                    // 1000*60*60*2 is 7 200 000 ms, two hours; the binder must be connected here,
                    // since it is read without a null check.
                    if (trafficAlertEnabled && lockedDuration > 1000*60*60*2 && abTest.isTestUser("c")){
                        long trafficConsume = trafficBinder.getRxBytes(2) + trafficBinder.getTxBytes(2);
                        formatDuration(lockedDuration);
                        formatTrafficConsume(trafficConsume);
                        // The byte count is the sum of the service's received and sent counts for
                        // argument 2; anything above 1 byte opens the popup.
                        if (trafficConsume > 1) {
                            showTrafficDialog();
                        }
                    }
                }
            }
            @Override
            public void onScreenOff() {
                Log.d("DHZ","onScreenOff");
                TrafficMonitor.this.onScreenOff();
            }
            @Override
            public void onUserPresent() {
                Log.d("DHZ","onUserPresent");
                if (trafficAlertEnabled && lockedDuration > 1000*60*60*2 && abTest.isTestUser("c")){
                    long trafficConsume = trafficBinder.getRxBytes(2) + trafficBinder.getTxBytes(2);
                    formatDuration(lockedDuration);
                    formatTrafficConsume(trafficConsume);
                    if (trafficConsume > 1) {
                        showTrafficDialog();
                    }
                }
            }
        });
    }

    public static  boolean isKeyguardLocked(Context context) {
        KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        boolean isLocked = false;
        try {
            // Any failure of the keyguard query is treated as unlocked.
            isLocked = mKeyguardManager.inKeyguardRestrictedInputMode();
        } catch (Exception e) {
            e.printStackTrace();
            isLocked = false;
        }
        return isLocked;
    }

    public static void initialize(Context context) {
        instance = new TrafficMonitor(context);
    }

    public static TrafficMonitor getInstance() {
        return instance;
    }

    public void onScreenOff() {
        if (trafficBinder != null) {
            // The binder is started on every screen-off; after a long screen-on it is also stopped
            // and started again.
            trafficBinder.start();
        }
        lockStartTime = System.currentTimeMillis();
        Log.d("DHZ","开始时间 = " + lockStartTime);
        // Example: screen on at 100 000 ms and off at 105 000 ms gives 5 000, so lockedDuration
        // keeps growing; before any screen-on lockEndTime is 0, so the first gap is large and
        // resets it.
        screenOnDuration = lockStartTime - lockEndTime;
        Log.d("DHZ","亮屏时间 = " + screenOnDuration);
        if (screenOnDuration > 10*1000) {
            lockedDuration = 0;
            if (trafficBinder != null) {
                trafficBinder.stop();
                trafficBinder.start();
            }
        }
    }

    public void onScreenOn() {
        lockEndTime = System.currentTimeMillis();
        Log.d("DHZ","结束时间 = " + lockEndTime);
        // Example: off at 1 000 000 ms and on at 8 500 000 ms adds 7 500 000 ms, just over the
        // two-hour alert threshold.
        lockedDuration += (lockEndTime - lockStartTime);
        Log.d("DHZ","锁屏累积时间 = " + lockedDuration);
    }



    /**
     * Stops the binder count, posts the popup one second later on the handler's thread and uploads
     * the statistic at once.
     */
    public void showTrafficDialog() {
        Log.d("DHZ","showTrafficConsumeDialog");
        trafficBinder.stop();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TrafficPopupWindow.show(context);
            }
        },1000);
        Statistics101Bean statBean = Statistics101Bean.create();
        statBean.operateId = "f000_screenlock";
        StatisticsUploader.upload101Bean(statBean);
    }

    public void bindTrafficService() {

        ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                trafficBinder = (TrafficMonitorService.TrafficMonitorBinder) service;
                // The cast relies on the service returning its TrafficMonitorBinder; counting
                // starts as soon as it connects.
                trafficBinder.start();

            }
            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        Intent intent = TrafficMonitorService.createIntent(context);
        // BIND_AUTO_CREATE creates the service if it is not running; BIND_IMPORTANT raises its
        // priority while bound.
        context.bindService(intent, serviceConnection, Context.BIND_IMPORTANT | Context.BIND_AUTO_CREATE);
    }

    public String formatTrafficConsume(long trafficConsume) {
        // Also stored in the static trafficText that the popup reads when it builds its view.
        trafficText =  formatBytes(trafficConsume);
        return trafficText;
    }

    public List<TrafficAppInfo> getTrafficAppList() {
        TrafficAppInfo appInfo;
        List<TrafficAppInfo> appInfoList = new ArrayList<>();
        if (trafficBinder == null) {
            Log.d("DHZ","mBinder为null");
        } else {
            Log.d("DHZ","mBinder不为null");
        }
        Map<String , TrafficRecord> mMap = trafficBinder.getAppTraffic();
        if (mMap == null || mMap.isEmpty()) {
            Log.d("DHZ","null");
        }
        Log.d("DHZ","mMap数量" + mMap.size() );
        Collection<TrafficRecord> collection = mMap.values();
        // Only records above 1 byte are listed, the app's own package is left out, and icon and
        // name are looked up per package.
        for (TrafficRecord trafficRecord : collection) {
            if (trafficRecord.getTxBytes() + trafficRecord.getRxBytes() > 1) {
                if (!trafficRecord.getPackageName().equals("com.hi.security")) {
                    String packageName = trafficRecord.getPackageName();
                    Log.d("DHZ",packageName);
                    Drawable icon = AppUtils.getAppIcon(context, packageName);
                    String appName = AppUtils.getAppName(context,packageName);
                    long trafficSum = trafficRecord.getTxBytes() + trafficRecord.getRxBytes();
                    appInfo = new TrafficAppInfo(packageName, icon, appName, trafficSum);
                    appInfoList.add(appInfo);
                }
            }
        }
        return appInfoList;
    }

    public List<Drawable> getTrafficIcons() {
        List<Drawable> list = new ArrayList<>();
        // Unlike getTrafficAppList, this has no byte threshold: every record except the app's own
        // package adds an icon.
        Map<String , TrafficRecord> mMap = trafficBinder.getAppTraffic();
        Collection<TrafficRecord> collection = mMap.values();
        for (TrafficRecord trafficRecord : collection) {
            if (!trafficRecord.getPackageName().equals("com.hi.security")) {
                String packageName = trafficRecord.getPackageName();
                Drawable icon = AppUtils.getAppIcon(context, packageName);
                list.add(icon);
            }
        }
        return list;
    }

    /**
     * Two decimals: 1 572 864 bytes gives "1.5MB". Exactly 1 048 576 bytes falls to the KB branch
     * and gives "1024.0KB".
     */
    private String formatBytes(long bytes) {
        if (bytes > 1024 * 1024) {
            return String.valueOf(Math.round(bytes / 1024.0 / 1024 * 100) / 100.0) + "MB";
        }
        if (bytes >= 1024) {
            // Example: 1 500 bytes is 1.4648 KB, which times 100 rounds to 146, giving "1.46KB".
            return String.valueOf(Math.round(bytes / 1024.0 * 100) / 100.0) + "KB";
        }
        // Below 1024 the int cast cannot overflow.
        return String.valueOf((int)bytes) + "B";
    }

    public String formatDuration(long lockedTime) {
        int hours = (int) (lockedTime / (60 * 60 * 1000));
        // Example: 9 000 000 ms gives 2 hours with 1 800 000 ms left, which is 30 minutes, so
        // "2h30m".
        int minute = (int) (lockedTime % (60 * 60 * 1000) / (60 * 1000));
        durationText =  String.valueOf(hours) + "h" + String.valueOf(minute) + "m";
        return durationText;
    }

    @Override
    protected void finalize() {
        screenStateListener.release();
        SecurityApplication.getEventBus().unregister(this);
    }

    public void onEventMainThread(FlagHolder2 event){
        // Replaces the setting read in the constructor, so later alert checks follow it.
        trafficAlertEnabled = event.getFlag();
    }
}
