package com.hi.security.host;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.hi.security.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's part, to run the app under Robolectric from its launcher (not a test: run it with
 * -Dtest=AppHost). It starts SplashScreenActivity as a launcher does, follows every activity and
 * service the app starts, and plays the steps of -Dsteps, separated by ';':
 * tap:ID, nav:TOOLBAR_ID (its navigation button), type:ID=TEXT, back, key:CODE, broadcast:ACTION, wait:MS,
 * install:PACKAGE=APK_FILE (a user installs an app), clip:TEXT (the user copies text).
 * After each step it prints the texts shown by the screen in front and writes
 * target/host/NN-Activity.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppHost {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private int shot;

    @Test
    public void run() throws Exception {
        // Frames follow the clock, as on a phone, so endless animations don't hold the looper
        ShadowChoreographer.setPaused(true);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashScreenActivity.class.getName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launch(SplashScreenActivity.class, launcher);
        settle(3000);
        report("start");
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            if (!step.trim().isEmpty()) {
                play(step.trim());
                settle(2500);
                report(step.trim());
            }
        }
    }

    private void play(String step) throws InterruptedException {
        Activity front = front();
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        if (step.startsWith("tap:")) {
            View view = find(front, arg);
            if (!view.performClick()) {
                long now = android.os.SystemClock.uptimeMillis();
                int[] at = {view.getWidth() / 2, view.getHeight() / 2};
                view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, 0, at[0], at[1], 0));
                view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, 1, at[0], at[1], 0));
            }
        } else if (step.startsWith("nav:")) {
            ViewGroup toolbar = (ViewGroup) find(front, arg);
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                    toolbar.getChildAt(i).performClick();
                }
            }
        } else if (step.startsWith("type:")) {
            String[] parts = arg.split("=", 2);
            ((EditText) find(front, parts[0])).setText(parts[1]);
        } else if (step.equals("back")) {
            front.onBackPressed();
        } else if (step.startsWith("key:")) {
            int code = Integer.parseInt(arg);
            front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        } else if (step.startsWith("broadcast:")) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(arg));
        } else if (step.startsWith("install:")) {
            String[] parts = arg.split("=", 2);
            PackageInfo info = new PackageInfo();
            info.packageName = parts[0];
            info.versionName = "1.0";
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = parts[0];
            info.applicationInfo.nonLocalizedLabel = parts[0];
            info.applicationInfo.sourceDir = parts[1];
            info.applicationInfo.publicSourceDir = parts[1];
            info.signatures = new Signature[0];
            shadowOf(front.getPackageManager()).installPackage(info);
            shadowOf(front.getPackageManager()).setApplicationIcon(parts[0], new ColorDrawable(Color.GRAY));
            RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + parts[0])));
        } else if (step.startsWith("clip:")) {
            ((ClipboardManager) front.getSystemService(Context.CLIPBOARD_SERVICE))
                    .setPrimaryClip(ClipData.newPlainText("text", arg));
        } else if (step.startsWith("wait:")) {
            settle(Long.parseLong(arg));
        }
    }

    private View find(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = null;
        for (View root : windows(activity)) {
            view = root.findViewById(id) != null ? root.findViewById(id) : view;
        }
        if (view == null) {
            throw new IllegalStateException("no view " + idName + " on " + activity.getClass().getSimpleName());
        }
        return view;
    }

    /**
     * Lets time pass on the main looper while following what the app starts and finishes.
     */
    private void settle(long millis) throws InterruptedException {
        for (long passed = 0; passed <= millis; passed += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            follow();
            Thread.sleep(5);
        }
    }

    private void follow() {
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        while ((next = nextActivity()) != null) {
            try {
                launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = Class.forName(next.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(type, next).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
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
                    stack.get(i - 1).resume();
                }
                if (!activity.isDestroyed()) {
                    controller.pause().stop().destroy();
                }
            }
        }
    }

    private Intent nextActivity() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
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
                        return;
                    }
                }
            }
            stack.get(stack.size() - 1).pause();
            System.out.println("[host] " + front.getClass().getSimpleName() + " -> " + type.getSimpleName());
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        stack.add(controller);
        controller.setup().visible();
    }

    private boolean isSingle(Class<? extends Activity> type) {
        try {
            int mode = RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(new android.content.ComponentName(RuntimeEnvironment.getApplication(), type), 0).launchMode;
            return mode != 0;
        } catch (Exception e) {
            return false;
        }
    }

    private Activity front() {
        return stack.get(stack.size() - 1).get();
    }

    private void report(String step) throws Exception {
        if (stack.isEmpty()) {
            System.out.println("[host] after " + step + ": the app has closed");
            return;
        }
        Activity front = front();
        List<String> texts = new ArrayList<>();
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        for (View root : windows(front)) {
            collect(root, texts);
            if (root == front.getWindow().getDecorView()) {
                root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, 1080, 1920);
            }
            root.draw(new Canvas(bitmap));
        }
        System.out.println("[host] after " + step + ": " + front.getClass().getSimpleName() + " " + texts);
        File dir = new File("target/host");
        dir.mkdirs();
        File out = new File(dir, String.format("%02d-%s.png", shot++, front.getClass().getSimpleName()));
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }

    /**
     * The front screen's window and the windows shown over it (dialogs, floating views).
     */
    private List<View> windows(Activity front) {
        List<View> roots = new ArrayList<>();
        roots.add(front.getWindow().getDecorView());
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View root = WindowManagerGlobal.getInstance().getRootView(name);
            boolean screen = false;
            for (ActivityController<? extends Activity> controller : stack) {
                screen |= root == controller.get().getWindow().getDecorView();
            }
            if (!screen && root.getVisibility() == View.VISIBLE) {
                roots.add(root);
            }
        }
        return roots;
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
}
