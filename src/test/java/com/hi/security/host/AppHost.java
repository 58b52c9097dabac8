package com.hi.security.host;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Application;
import android.app.QueuedWork;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.hi.security.SplashScreenActivity;
import com.hi.security.perm.HostTrafficStats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's part, to run the app under Robolectric from its launcher (not a test: run it with
 * -Dtest=AppHost). It sets the phone's clock to the real time and lets it follow the wall clock,
 * starts SplashScreenActivity as a launcher does, follows every activity and service the app
 * starts (an intent that no screen of the app takes goes to another app), and plays the steps of
 * -Dsteps, separated by ';': tap:ID or tap:"TEXT" (a finger on the shown view, the list scrolled
 * to it), nav:TOOLBAR_ID (its navigation button), type:ID=TEXT, back (the back key), key:CODE,
 * broadcast:ACTION, wait:MS, pass:MINUTES (the phone lies untouched), open:"TEXT" (the user taps
 * the app's notification), confirm (the user agrees in the other app in front), and the device's
 * steps of {@link Device}. After each step it prints the texts shown by the screen in front, the
 * windows over it, a toast and the app's notifications, and writes target/host/NN-Activity.png;
 * at the end it copies the app's data to target/host/device/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", application = AppHost.Phone.class,
        shadows = {HostTrafficStats.class, HostActivityManager.class, HostCamera.class})
public class AppHost {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private volatile boolean ticking = true;
    /** How far the phone's clock is ahead of the wall clock, by the time passed in pass: steps. */
    private volatile long skew;
    private int shot;
    private int toasts;
    private Device device;
    /** What the user sees instead of the app's screens: another app, or null. */
    private String away;
    /** What the app handed to the other app in front. */
    private Intent handed;
    /** The app's screens started over another app, with that app. */
    private final Map<Activity, String> over = new HashMap<>();
    private final Bitmap screen = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
    private long drawn;
    /** The texts of the app's notifications showing, by key. */
    private Map<String, String> notes = new LinkedHashMap<>();
    private final Map<Notification, String> read = new HashMap<>();

    @Test
    public void run() throws Exception {
        // Frames follow the clock, as on a phone, so endless animations don't hold the looper
        ShadowChoreographer.setPaused(true);
        // The phone's clock, set to the real time as the app started, follows the wall clock in small steps
        Thread clock = new Thread(() -> {
            while (ticking) {
                long behind = Instant.now().toEpochMilli() + skew - SystemClock.uptimeMillis();
                if (behind > 0) {
                    ShadowSystemClock.advanceBy(Duration.ofMillis(behind));
                }
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        clock.setDaemon(true);
        clock.start();
        File[] shots = new File("target/host").listFiles((dir, name) -> name.endsWith(".png"));
        for (File old : shots == null ? new File[0] : shots) {
            old.delete();
        }
        try {
            device = new Device(app());
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(app(), SplashScreenActivity.class.getName())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launch(SplashScreenActivity.class, launcher);
            settle(3000);
            report("start");
            for (String step : System.getProperty("steps", "").split(";")) {
                if (!step.trim().isEmpty()) {
                    play(step.trim());
                    settle(2500);
                    report(step.trim());
                }
            }
        } finally {
            ticking = false;
            copyData();
        }
    }

    /** The app on a phone whose clock shows the real date and time from the start. */
    public static class Phone extends HostApplication {
        @Override
        public void onCreate() {
            SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
            super.onCreate();
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private void play(String step) throws Exception {
        // What came due while the host reported runs first: the phone doesn't stop between steps
        settle(0);
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        if (step.startsWith("tap:")) {
            touch(find(arg));
        } else if (step.startsWith("nav:")) {
            ViewGroup toolbar = (ViewGroup) find(arg);
            View button = null;
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                View child = toolbar.getChildAt(i);
                if (child instanceof android.widget.ImageButton && child.isShown() && point(child.getRootView(), child) != null) {
                    button = child;
                }
            }
            if (button == null) {
                throw new IllegalStateException("no navigation button of " + arg + " shown");
            }
            touch(button);
        } else if (step.startsWith("type:")) {
            String[] parts = arg.split("=", 2);
            ((EditText) find(parts[0])).setText(parts[1]);
        } else if (step.equals("back") && away != null) {
            back(0);
        } else if (step.equals("back")) {
            // The window in front that takes keys gets it: a dialog or popup over the screen first
            View focused = null;
            for (View root : windows(front())) {
                if ((((WindowManager.LayoutParams) root.getLayoutParams()).flags
                        & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                    focused = root;
                }
            }
            if (focused == null || focused == front().getWindow().getDecorView()) {
                front().onBackPressed();
            } else {
                focused.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                focused.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        } else if (step.equals("confirm") && away != null && handed != null) {
            // The user agrees to what the other app asks, which then closes
            back(device.confirm(handed));
        } else if (step.startsWith("pass:")) {
            // The phone lies untouched: its clock moves on at once, and what came due runs
            skew += Long.parseLong(arg) * 60000;
            settle(100);
        } else if (step.startsWith("open:")) {
            open(arg.replace("\"", ""));
        } else if (step.startsWith("key:")) {
            int code = Integer.parseInt(arg);
            front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        } else if (step.startsWith("broadcast:")) {
            app().sendBroadcast(new Intent(arg));
        } else if (step.startsWith("wait:")) {
            settle(Long.parseLong(arg));
        } else if (step.startsWith("front:")) {
            device.play("front:", arg);
            leave(arg.isEmpty() ? "launcher" : arg);
            handed = null;
        } else if (!device.play(step.substring(0, step.indexOf(':') + 1), arg)) {
            throw new IllegalArgumentException("unknown step " + step);
        }
    }

    /**
     * The shown view with the id name, or with the text in quotes, that a finger can reach; the
     * lists of the screen are scrolled down as a finger would until it shows.
     */
    private View find(String target) throws Exception {
        // As a user waits for it to show
        for (long until = SystemClock.uptimeMillis() + 5000; ; settle(200)) {
            try {
                return find(front(), target);
            } catch (IllegalStateException e) {
                if (SystemClock.uptimeMillis() >= until) {
                    throw e;
                }
            }
        }
    }

    private View find(Activity activity, String target) throws Exception {
        String covered = "";
        for (int scrolls = 0; scrolls <= 40; scrolls++) {
            List<View> roots = windows(activity);
            for (int i = roots.size() - 1; i >= 0; i--) {
                List<View> matches = new ArrayList<>();
                match(roots.get(i), target, matches);
                for (View view : matches) {
                    if (view.isShown() && point(roots.get(i), view) != null) {
                        return view;
                    } else if (view.isShown()) {
                        float[] at = centre(view);
                        covered = " (covered by " + hit(roots.get(i), at[0], at[1]) + ")";
                    }
                }
            }
            boolean scrolled = false;
            for (int i = roots.size() - 1; i >= 0 && !scrolled; i--) {
                scrolled = scroll(roots.get(i));
            }
            if (!scrolled) {
                break;
            }
            settle(400);
        }
        throw new IllegalStateException("no view " + target + " shown on "
                + (away == null ? activity.getClass().getSimpleName() : "another app (" + away + ")") + covered);
    }

    private void match(View view, String target, List<View> matches) {
        if (target.startsWith("\"")) {
            String text = target.substring(1, target.length() - (target.endsWith("\"") ? 1 : 0));
            if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
                matches.add(view);
            }
        } else if (view.getId() != View.NO_ID
                && view.getId() == view.getResources().getIdentifier(target, "id", app().getPackageName())) {
            matches.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                match(((ViewGroup) view).getChildAt(i), target, matches);
            }
        }
    }

    /**
     * Where a finger lands on the view in its window: the point nearest the centre of its part
     * inside the window and its lists that no later page or view lies over; null for none.
     */
    private float[] point(View root, View view) {
        Rect shown = new Rect();
        if (!view.getGlobalVisibleRect(shown)) {
            return null;
        }
        List<float[]> points = new ArrayList<>();
        for (int i = 0; i < 17 * 17; i++) {
            points.add(new float[]{shown.left + shown.width() * (i % 17 + 0.5f) / 17,
                    shown.top + shown.height() * (i / 17 + 0.5f) / 17});
        }
        points.sort(Comparator.comparingDouble(at -> Math.hypot(at[0] - shown.exactCenterX(), at[1] - shown.exactCenterY())));
        for (float[] at : points) {
            View hit = hit(root, at[0], at[1]);
            if (hit != null && (within(hit, view) || within(view, hit))) {
                return at;
            }
        }
        return null;
    }

    /**
     * The deepest view seen under (x, y) in the view's coordinates: the later of two siblings lies
     * on top, and a clear view (alpha 0) is not seen.
     */
    private View hit(View view, float x, float y) {
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0
                || x < 0 || y < 0 || x >= view.getWidth() || y >= view.getHeight()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                View found = hit(child, x + group.getScrollX() - child.getLeft() - child.getTranslationX(),
                        y + group.getScrollY() - child.getTop() - child.getTranslationY());
                if (found != null) {
                    return found;
                }
            }
            // An empty, clear and idle group (no touch listener) lets the finger through to what lies below
            Object listeners = ReflectionHelpers.getField(view, "mListenerInfo");
            return view.getBackground() != null || view.isClickable()
                    || listeners != null && ReflectionHelpers.getField(listeners, "mOnTouchListener") != null ? view : null;
        }
        return view;
    }

    private static boolean within(View view, View ancestor) {
        for (Object at = view; at instanceof View; at = ((View) at).getParent()) {
            if (at == ancestor) {
                return true;
            }
        }
        return false;
    }

    private static float[] centre(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new float[]{at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
    }

    /** A tap: a finger down and up on the view, through its window. */
    private void touch(View view) {
        float[] at = point(view.getRootView(), view);
        long down = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        view.getRootView().dispatchTouchEvent(
                MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0], at[1], 0));
    }

    /**
     * Drags the largest shown list or scroll view of the window that can go further down up by
     * half its height, slowly, as a finger would; false when none can.
     */
    private boolean scroll(View root) {
        View list = scrollable(root, null);
        if (list == null) {
            return false;
        }
        int[] at = new int[2];
        list.getLocationInWindow(at);
        float x = at[0] + list.getWidth() / 2f;
        float from = at[1] + list.getHeight() * 0.75f;
        float to = at[1] + list.getHeight() * 0.25f;
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) {
            float y = from + (to - from) * i / 10;
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 40, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 600, MotionEvent.ACTION_MOVE, x, to, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 700, MotionEvent.ACTION_UP, x, to, 0));
        return true;
    }

    private View scrollable(View view, View best) {
        if (!view.isShown()) {
            return best;
        }
        if (view instanceof ViewGroup && view.canScrollVertically(1) && (best == null
                || view.getWidth() * view.getHeight() > best.getWidth() * best.getHeight())) {
            best = view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                best = scrollable(((ViewGroup) view).getChildAt(i), best);
            }
        }
        return best;
    }

    /**
     * Lets time pass on the main looper while following what the app starts and finishes.
     */
    private void settle(long millis) throws Exception {
        long end = SystemClock.uptimeMillis() + millis;
        do {
            alarms();
            shadowOf(Looper.getMainLooper()).idle();
            follow();
            notifications();
            place();
            device.watch();
            frame();
            Thread.sleep(5);
        } while (SystemClock.uptimeMillis() < end);
    }

    /** The alarms the app set that came due go off, as Android sends them. */
    private void alarms() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            boolean wall = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
            if (alarm.triggerAtTime <= (wall ? ShadowSystem.currentTimeMillis() : SystemClock.elapsedRealtime())) {
                alarms.fireAlarm(alarm);
            }
        }
    }

    /** The app's notifications in the status bar, each with its texts, printed as they come and go. */
    private void notifications() {
        Map<String, String> now = new LinkedHashMap<>();
        for (StatusBarNotification posted : notificationManager().getActiveNotifications()) {
            String texts = read.computeIfAbsent(posted.getNotification(), this::texts);
            now.put(posted.getKey(), texts);
            if (!texts.equals(notes.get(posted.getKey()))) {
                System.out.println("[host] notification: " + texts);
            }
        }
        for (Map.Entry<String, String> gone : notes.entrySet()) {
            if (!now.containsKey(gone.getKey())) {
                System.out.println("[host] notification gone: " + gone.getValue());
            }
        }
        notes = now;
    }

    /** The texts a notification shows: those of its views, or its title and text. */
    private String texts(Notification notification) {
        List<String> texts = new ArrayList<>();
        RemoteViews views = notification.contentView != null ? notification.contentView : notification.bigContentView;
        if (views != null) {
            collect(views.apply(app(), new FrameLayout(app())), texts);
        } else {
            for (String key : new String[]{Notification.EXTRA_TITLE, Notification.EXTRA_TEXT}) {
                if (notification.extras.getCharSequence(key) != null) {
                    texts.add(notification.extras.getCharSequence(key).toString());
                }
            }
        }
        return texts.toString();
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The user taps the notification that shows the text: its intent is sent, as Android does. */
    private void open(String text) throws Exception {
        for (StatusBarNotification posted : notificationManager().getActiveNotifications()) {
            if (notes.get(posted.getKey()).contains(text)) {
                Notification notification = posted.getNotification();
                notification.contentIntent.send();
                if ((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                    notificationManager().cancel(posted.getTag(), posted.getId());
                }
                return;
            }
        }
        throw new IllegalStateException("no notification shows " + text);
    }

    /**
     * Where the windows lie on the screen: below the status bar, unless the screen in front is
     * full-screen; a window placed at the top left at its x and y (below the bar unless it is
     * placed in screen coordinates).
     */
    private void place() {
        Window window = away == null && !stack.isEmpty() ? front().getWindow() : null;
        boolean full = window != null && ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0
                || (window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        int bar = full ? 0 : Math.round(24 * app().getResources().getDisplayMetrics().density);
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View root = WindowManagerGlobal.getInstance().getRootView(name);
            Object attached = ReflectionHelpers.getField(root, "mAttachInfo");
            if (attached != null && root.getLayoutParams() instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
                boolean placed = Gravity.getAbsoluteGravity(params.gravity, View.LAYOUT_DIRECTION_LTR) == (Gravity.TOP | Gravity.LEFT);
                // A window placed in screen coordinates (a popup) lies where it is put
                boolean inScreen = placed && (params.flags & WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN) != 0;
                ReflectionHelpers.setField(attached, "mWindowLeft", placed ? params.x : 0);
                ReflectionHelpers.setField(attached, "mWindowTop", (inScreen ? 0 : bar) + (placed ? params.y : 0));
            }
        }
    }

    /**
     * Draws the windows that changed, as the phone's screen does each frame: scrolls, drawers and
     * view animations move as they are drawn.
     */
    private void frame() {
        if (stack.isEmpty() || SystemClock.uptimeMillis() - drawn < 16) {
            return;
        }
        drawn = SystemClock.uptimeMillis();
        for (View root : windows(front())) {
            if (root.isDirty() || animating(root)) {
                // A window's frame time, which view animations run by, as its ViewRootImpl sets it when it draws
                Object attached = ReflectionHelpers.getField(root, "mAttachInfo");
                if (attached != null) {
                    ReflectionHelpers.setField(attached, "mDrawingTime", SystemClock.uptimeMillis());
                }
                root.draw(new Canvas(screen));
            }
        }
    }

    /** Whether a view animation runs in the tree: it moves only as the view is drawn. */
    private static boolean animating(View view) {
        if (view.getAnimation() != null && !view.getAnimation().hasEnded()) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (animating(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    private void follow() {
        Intent next;
        while ((next = nextActivity()) != null) {
            Class<?> type = own(next, true);
            if (type != null) {
                launch(type.asSubclass(Activity.class), next);
            } else {
                leave(next.getAction());
                handed = next;
            }
        }
        while ((next = shadowOf(app()).getNextStartedService()) != null) {
            Class<?> type = own(next, false);
            if (type != null) {
                Robolectric.buildService(type.asSubclass(Service.class), next).create().startCommand(0, 1);
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            Activity activity = controller.get();
            if (activity.isFinishing() || activity.isDestroyed()) {
                stack.remove(i);
                ShadowActivity shadow = shadowOf(activity);
                if (i > 0 && i == stack.size()) {
                    Activity below = stack.get(i - 1).get();
                    if (shadow.getResultIntent() != null || shadow.getResultCode() != 0) {
                        shadowOf(below).receiveResult(activity.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
                    }
                    if (over.containsKey(activity)) {
                        // Shown over another app, it leaves that app in front, unless it opened one
                        away = away == null ? over.get(activity) : away;
                    } else if (away == null) {
                        stack.get(i - 1).resume();
                    }
                }
                if (!activity.isDestroyed()) {
                    controller.pause().stop().destroy();
                }
            }
        }
    }

    /**
     * The app's class that takes the intent, as its manifest declares; null when the intent goes
     * to another app (store, browser, mail, system settings, uninstaller), which the host prints.
     */
    private Class<?> own(Intent intent, boolean activity) {
        String name = null;
        if (intent.getComponent() != null) {
            name = intent.getComponent().getPackageName().equals(app().getPackageName())
                    ? intent.getComponent().getClassName() : null;
        } else {
            List<ResolveInfo> found = activity ? app().getPackageManager().queryIntentActivities(intent, 0)
                    : app().getPackageManager().queryIntentServices(intent, 0);
            for (ResolveInfo info : found) {
                ComponentInfo component = activity ? info.activityInfo : info.serviceInfo;
                if (component.packageName.equals(app().getPackageName())) {
                    name = component.name;
                    intent.setComponent(new ComponentName(component.packageName, name));
                    break;
                }
            }
        }
        try {
            if (name != null) {
                return Class.forName(name);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        StringBuilder extras = new StringBuilder();
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                extras.append(extras.length() == 0 ? "{" : ", ").append(key).append('=').append(intent.getExtras().get(key));
            }
        }
        System.out.println("[host] to another app: " + intent.getAction() + " " + intent.getData() + " "
                + (extras.length() == 0 ? "{}" : extras + "}"));
        return null;
    }

    /**
     * From another app back to the app's screen; a result other than 0 goes to the screen that
     * started that app for one.
     */
    private void back(int result) throws Exception {
        device.play("front:", app().getPackageName());
        away = null;
        ActivityController<? extends Activity> top = stack.get(stack.size() - 1).restart();
        if (result != 0) {
            try {
                shadowOf(top.get()).receiveResult(handed, result, null);
            } catch (NullPointerException e) {
                // Not started for a result
            }
        }
        handed = null;
        top.resume();
    }

    /** Another app comes in front of the app's screen, which stops. */
    private void leave(String other) {
        if (away == null && !stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        away = other;
    }

    private Intent nextActivity() {
        Intent next = shadowOf(app()).getNextStartedActivity();
        for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
            if (next != null) {
                break;
            }
            next = shadowOf(controller.get()).getNextStartedActivity();
        }
        return next;
    }

    private void launch(Class<? extends Activity> type, Intent intent) {
        if (!stack.isEmpty()) {
            Activity front = front();
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || isSingle(type)) {
                for (ActivityController<? extends Activity> controller : stack) {
                    if (controller.get().getClass() == type) {
                        controller.newIntent(intent);
                        if (away != null && controller == stack.get(stack.size() - 1)) {
                            if (!affinity(type).equals(app().getPackageName())) {
                                over.put(controller.get(), away);
                            }
                            away = null;
                            controller.restart().resume();
                        }
                        return;
                    }
                }
            }
            if (away == null) {
                stack.get(stack.size() - 1).pause();
            }
            System.out.println("[host] " + (away == null ? front.getClass().getSimpleName() : "another app (" + away + ")")
                    + " -> " + type.getSimpleName());
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        if (away != null && !affinity(type).equals(app().getPackageName())) {
            // A task of its own over the other app, which is in front again when it ends
            over.put(controller.get(), away);
        }
        away = null;
        stack.add(controller);
        controller.setup().visible();
    }

    /** The task the activity goes in, as its manifest declares. */
    private String affinity(Class<? extends Activity> type) {
        try {
            String affinity = app().getPackageManager().getActivityInfo(new ComponentName(app(), type), 0).taskAffinity;
            return affinity == null ? app().getPackageName() : affinity;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean isSingle(Class<? extends Activity> type) {
        try {
            int mode = app().getPackageManager().getActivityInfo(new ComponentName(app(), type), 0).launchMode;
            return mode != 0;
        } catch (Exception e) {
            return false;
        }
    }

    private Activity front() {
        if (stack.isEmpty()) {
            throw new IllegalStateException("the app has closed");
        }
        return stack.get(stack.size() - 1).get();
    }

    private void report(String step) throws Exception {
        if (stack.isEmpty()) {
            System.out.println("[host] after " + step + ": the app has closed");
            return;
        }
        Activity front = front();
        String shown = away == null ? front.getClass().getSimpleName() : "another app (" + away + ")";
        List<String> texts = new ArrayList<>();
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        for (View root : windows(front)) {
            if (root == front.getWindow().getDecorView()) {
                root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, 1080, 1920);
            }
            root.draw(new Canvas(bitmap));
            collect(root, texts);
        }
        List<Toast> shownToasts = shadowOf(app()).getShownToasts();
        for (; toasts < shownToasts.size(); toasts++) {
            texts.add("toast: " + ReflectionHelpers.getField(Shadow.extract(shownToasts.get(toasts)), "text"));
        }
        for (String note : notes.values()) {
            texts.add("notification: " + note);
        }
        System.out.println("[host] after " + step + ": " + shown + " " + texts);
        File dir = new File("target/host");
        dir.mkdirs();
        File out = new File(dir, String.format("%02d-%s.png", shot++, away == null ? shown : "away"));
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }

    /**
     * The front screen's window and the windows shown over it (dialogs, floating views).
     */
    private List<View> windows(Activity front) {
        List<View> roots = new ArrayList<>();
        if (away == null) {
            roots.add(front.getWindow().getDecorView());
        }
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View root = WindowManagerGlobal.getInstance().getRootView(name);
            boolean screen = false;
            for (ActivityController<? extends Activity> controller : stack) {
                screen |= root == controller.get().getWindow().getDecorView();
            }
            if (!screen && root.getVisibility() == View.VISIBLE && (owner(root) == null || owner(root) == front)) {
                roots.add(root);
            }
        }
        return roots;
    }

    /** The screen a dialog or popup window belongs to; null for a window of the app or a service. */
    private static Activity owner(View root) {
        for (Context context = root.getContext(); context instanceof ContextWrapper;
             context = ((ContextWrapper) context).getBaseContext()) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
        }
        return null;
    }

    private void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The app's data (files/, databases/, shared_prefs/, cache/) copied to target/host/device/. */
    private void copyData() throws Exception {
        QueuedWork.waitToFinish();
        Path data = app().getDataDir().toPath();
        Path out = new File("target/host/device").toPath();
        if (Files.isDirectory(out)) {
            try (Stream<Path> old = Files.walk(out)) {
                old.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        for (String part : new String[]{"files", "databases", "shared_prefs", "cache"}) {
            if (Files.isDirectory(data.resolve(part))) {
                try (Stream<Path> paths = Files.walk(data.resolve(part))) {
                    for (Path path : (Iterable<Path>) paths::iterator) {
                        Path copy = out.resolve(data.relativize(path).toString());
                        if (Files.isDirectory(path)) {
                            Files.createDirectories(copy);
                        } else {
                            Files.copy(path, copy, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                }
            }
        }
        System.out.println("[host] the app's data: " + out.toAbsolutePath());
    }
}
