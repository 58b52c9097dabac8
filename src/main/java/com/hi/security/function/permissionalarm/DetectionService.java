/*
 * Keeps a 1x1 transparent, untouchable overlay window at the top left and polls it every 2000 ms
 * to notice orientation changes. Each change posts OrientationChangedEvent on the app event bus.
 * initOverlay creates the overlay and a two-element location array once; addOverlay attaches the
 * view at most once and starts a poller whenever none is running. The poller posts when the
 * overlay's on-screen y changes between two readings, or when the configuration turns from
 * landscape back to portrait. Bound clients read the last location through DetectionBinder, and
 * screen events either stop the poller or start the service again.
 */
package com.hi.security.function.permissionalarm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Binder;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.hi.security.application.SecurityApplication;

import unnamed.Logger2;
import unnamed.OrientationChangedEvent;
import unnamed.ScanRecordManager;
import unnamed.ScreenStateEvent;

public class DetectionService extends Service{
    public static final String TAG = DetectionService.class.getSimpleName();

    private volatile boolean running = false;
    /**
     * Each new poller takes the next number; an older thread sees the mismatch and ends, so only
     * one loop runs after a screen-on restart.
     */
    private volatile int generation = 0;  // identifies the current poll thread
    private boolean initialized = false;  // View是否初始化
    /**
     * Set when addView throws; binding then returns null and the poller skips location reads.
     */
    private boolean viewFailed = false;   // View是否添加失败
    private boolean viewAdded = false;    // the one overlay view is attached
    private View overlayView;
    /**
     * Filled by getLocationOnScreen as x then y; it holds {0, 1} until the first reading.
     */
    private int[] location;
    /**
     * -2 means no nonzero y has been read yet, so the first reading never posts an event.
     */
    private int lastY = -2;

    private boolean wasPortrait;  // 上次是否是竖屏,取值:true:表示竖屏;false:表示横屏
    private DetectionBinder binder;

    public static Intent newIntent(Context context) {
        return new Intent(context, DetectionService.class);
    }

    public static void start(Context context) {
        if (ScanRecordManager.getInstance().isEnabled()) {
            context.startService(newIntent(context));
        }
    }

    public static void stop(Context context) {
        context.stopService(newIntent(context));
    }

    @Override public IBinder onBind(Intent intent) {
        if (viewFailed) {
            // 如果先前已经添加失败，则不再进行绑定
            return null;
        }

        if (binder == null){
            binder = new DetectionBinder(this);
        }
        // A bind before any start command creates and attaches the overlay itself; after that,
        // binding only hands out the shared binder.
        if (!initialized) {
            initOverlay();
            addOverlay();
        }
        return binder;
    }

    /**
     * The view and location array are built once; each start command restarts the poller if it
     * stopped, and the one view is attached once.
     */
    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        if (!initialized) initOverlay();
        addOverlay();
        return START_REDELIVER_INTENT;
    }
    public static class DetectionBinder extends Binder{
        private DetectionService service;

        public DetectionBinder(DetectionService service) {
            this.service = service;
        }

        /**
         * Maps the last reading: an x of 0 gives -1, a y of 0 gives 0, anything else gives y. For
         * example {100, 48} gives 48, and the initial {0, 1} gives -1.
         */
        public int getPosition(){
            int position;
            if (service.location[0] == 0){
                return -1;
            }else if(service.location[1] ==0){
                return  0;
            }else {
                position = service.location[1];
            }
            return position;
        }
    }

    private void initOverlay(){
        overlayView = new Button(getApplicationContext());
        overlayView.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        initialized = true;
        // Starts as portrait, so a first portrait reading posts nothing.
        wasPortrait = true;

        location = new int[]{0, 1};

        if(!SecurityApplication.getEventBus().isRegistered(this)){
            SecurityApplication.getEventBus().register(this);
        }
    }

    private void addOverlay(){
        // Everything below runs only when no poller is active; further start commands while one
        // runs do nothing.
        if (!running){
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();

            // API 26 and later use TYPE_APPLICATION_OVERLAY for app overlays; older releases get
            // the system overlay type.
            params.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
            params.format = PixelFormat.TRANSPARENT;
            // The window takes neither touches nor focus, so input passes to whatever lies
            // underneath.
            params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    |WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    |WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            params.gravity = Gravity.TOP | Gravity.LEFT;
            params.x = 100;
            params.y = 0;
            params.width = 1;
            params.height = 1;

            try {
                // Skipped when the view is already attached, so a restart after screen-off reuses
                // it; viewAdded becomes true only if addView does not throw.
                if (!viewAdded) wm.addView(overlayView,params);
                viewAdded = true;
            }catch (Exception e){
                e.printStackTrace();
                viewFailed = true;
            }

            // The thread captures its own generation number before running flips to true.
            final int gen = ++generation;
            running = true;

            new Thread(new Runnable() {
                @Override public void run() {
                    while (running && gen == generation){
                        if(!viewFailed){
                            overlayView.getLocationOnScreen(location);
                            if (location[0] ==0){
                                //-1
                            }else if (location[1]==0){
                                lastY = 0;
                            }else {
                                // Posts only on a change between two nonzero readings: 48 then 24
                                // posts once, and a further 24 stays quiet.
                                if (lastY !=-2 && lastY != location[1]){
                                   SecurityApplication.getEventBus().post(new OrientationChangedEvent());
                                }
                                lastY = location[1];
                            }
                        }

                        boolean isPortrait = isPortrait();
                        // Only a switch from landscape to portrait posts here; a switch the other
                        // way is caught only through the y check above.
                        if (isPortrait && !wasPortrait){
                            SecurityApplication.getEventBus().post(new OrientationChangedEvent());
                        }
                        wasPortrait = isPortrait;
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                }

                private boolean isPortrait() {
                    // Reads the application configuration; an undefined orientation counts as
                    // portrait.
                    Configuration configuration = SecurityApplication.getAppContext().getResources().getConfiguration();
                    int orientation = configuration.orientation;
                    boolean isPortrait = true;
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE){
                        isPortrait = false;
                        Logger2.log("yyyy","Lan");
                    }else if (orientation == Configuration.ORIENTATION_PORTRAIT){
                        Logger2.log("yyyy","Port");
                    }
                    return isPortrait;
                }
            }).start();
        }
    }

    /**
     * 监听屏幕点亮与灭屏事件
     */
    public void onEventMainThread(ScreenStateEvent event) {
        if (event.isScreenOn()) {
            Logger2.log("yyyy", "屏幕点亮，启动横竖屏检测");
            start(getApplicationContext());
        } else {
            Logger2.log("yyyy", "灭屏，停止横竖屏检测");
            running = false;
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
        running = false;
        // Removed only when addView succeeded, since WindowManager rejects removing a view it
        // never attached.
        if (viewAdded) ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(overlayView);
        SecurityApplication.getEventBus().unregister(this);
    }
}
