/*
 * Watches which app is in the foreground and, whenever it changes, queues a permission check for
 * the app that was left. start launches the service only while ScanRecordManager is enabled.
 * onStartCommand starts one background poller, and only when isTestUserA holds. It also registers
 * on the event bus so screen events can stop the poller and later restart it. The poller reads the
 * top activity every 2000 ms and remembers the previous one in lastComponent. The running flag and
 * the pollThread reference are shared between the poller, screen events and onDestroy.
 */
package com.hi.security.function.permissionalarm;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.hi.security.application.SecurityApplication;

import unnamed.Logger2;
import unnamed.ProcessUtils;
import unnamed.ScanRecordManager;
import unnamed.ScreenStateEvent;

public class AppInOutService extends Service {

    /**
     * Cleared by screen-off and by onDestroy; the poller checks it on each pass, so it stops after
     * at most one 2000 ms sleep.
     */
    private volatile boolean running = false;
    private ComponentName lastComponent;
    /**
     * Holds the current poller; an older thread whose reference has been replaced exits even if
     * running was set true again by a restart.
     */
    private volatile Thread pollThread;


    public static Intent newIntent(Context context) {
        return new Intent(context, AppInOutService.class);
    }

    public static void start(Context context) {
        if (ScanRecordManager.getInstance().isEnabled()) {
            context.startService(newIntent(context));
        }
    }

    public static void stop(Context context) {
        context.stopService(newIntent(context));
    }

    @Nullable @Override public IBinder onBind(Intent intent) {
        return null;
    }

    @Override public int onStartCommand(final Intent intent, int flags, int startId) {
        // Stays START_STICKY when isTestUserA is false or a poller already runs; it becomes
        // START_REDELIVER_INTENT only when a new poller is started.
        int start = START_STICKY;
        if (!ScanRecordManager.getInstance().isTestUserA()) {
            Logger2.log("yyyy", "testUser is not A!");
        } else {
            Logger2.log("yyyy", "onStartCommand");
            if (running) {
                Logger2.log("yyyy", "thread is already running!");
            } else {
                // Guarded because onStartCommand runs on every start, including the restarts
                // triggered by screen-on events.
                if (!SecurityApplication.getEventBus().isRegistered(this)) {
                    SecurityApplication.getEventBus().register(this);
                }
                running = true;
                // 轮询栈顶应用，切换应用时检查上一个应用的权限
                pollThread = new Thread(new Runnable() {
                    @Override public void run() {
                        // Both checks are needed: after screen off and on, running is true again,
                        // and only the pollThread comparison makes the old thread quit.
                        while (running && pollThread == Thread.currentThread()) {
                            // Without usage-stats access the top activity is not read, so the loop
                            // only logs and waits.
                            if (!ProcessUtils.hasNoUsageStats(getApplicationContext()) && ScanRecordManager.getInstance().isEnabled()) {
                                ComponentName cn = ProcessUtils.getTopActivity(getApplicationContext());
                                if (cn != null) {
                                    // This app's own screens are skipped without touching
                                    // lastComponent, so switching from A to this app and then to B
                                    // still checks A.
                                    if (cn.getPackageName().equalsIgnoreCase(getPackageName())) {
                                        sleep(2000);
                                        continue;
                                    }
                                    // The first sample only seeds the previous app, so no check
                                    // fires for it.
                                    if (lastComponent == null) {
                                        lastComponent = cn;
                                    }
                                    // Example: previous package A, now B, so A is checked once on
                                    // the application executor; a new activity in the same package
                                    // triggers nothing.
                                    if (!lastComponent.getPackageName().equalsIgnoreCase(cn.getPackageName())) {
                                        SecurityApplication.execute(new PermissionCheckRunnable(lastComponent.getPackageName()));
                                    }
                                    lastComponent = cn;
                                }
                            } else {
                                Logger2.log("yyyy", "no permission");
                            }
                            sleep(2000);
                        }
                    }
                });
                pollThread.start();
                start = START_REDELIVER_INTENT;
            }
        }

        return start;
    }

    @Override public void onDestroy() {
        super.onDestroy();

        running = false;
        SecurityApplication.getEventBus().unregister(this);
    }

    static final class PermissionCheckRunnable implements Runnable {
        private String packageName;

        public PermissionCheckRunnable(String packageName) {
            this.packageName = packageName;
        }

        @Override public void run() {
            Logger2.log("yyyy", "CheckPermissionRunnable");
            ScanRecordManager.getInstance().checkPermissions(packageName);
        }
    }

    public void onEventMainThread(ScreenStateEvent event) {
        if (event.isScreenOn()) {
            Logger2.log("yyyy", "屏幕点亮，启动栈顶检测");
            start(getApplicationContext());
        } else {
            Logger2.log("yyyy", "灭屏，停止栈顶检测");
            running = false;
        }
    }

    /**
     * An interruption is only logged; the loop goes on and stops only through running and
     * pollThread.
     */
    private void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
