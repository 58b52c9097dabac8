package com.hi.security.perm;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;

import com.hi.security.abtest.ABTest;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Instant;
import java.util.concurrent.Callable;

import unnamed.AppComponents;
import unnamed.NotificationAppManager;
import unnamed.PermissionAppManager;
import unnamed.PreferenceStore;
import unnamed.ScanRecordManager;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Host-side helpers of the perm tests: installs test apps, waits for background work, drops the
 * app's singletons between tests.
 */
final class PermTestSupport {
    private PermTestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void install(String pkg, String label, int uid, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.requestedPermissions = permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.uid = uid;
        info.applicationInfo.nonLocalizedLabel = label;
        try {
            // The package file whose size the detail screen shows.
            File apk = File.createTempFile(pkg, ".apk");
            apk.deleteOnExit();
            Files.write(apk.toPath(), new byte[2048]);
            info.applicationInfo.sourceDir = apk.getPath();
            info.applicationInfo.publicSourceDir = apk.getPath();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** Runs the main looper until the condition holds; background threads get up to 5 s. */
    static <T> T waitFor(Callable<T> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(10);
        }
        fail("condition not met");
        return null;
    }

    /**
     * The app's singletons outlive one test's application: each test starts with its own
     * components, preferences and database.
     */
    static void freshApp() throws Exception {
        for (Class<?> c : new Class<?>[]{PreferenceStore.class, AppComponents.class, ABTest.class,
                ScanRecordManager.class, NotificationAppManager.class, PermissionAppManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        AppComponents.init(app());
        // The host clock starts near 0; the app reads dates, so it runs at the real time.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
    }

    /** Puts the user into an AB test group before anything reads it. */
    static void abGroup(String group) {
        app().getSharedPreferences("abtest", 0).edit().putString("group", group).commit();
    }
}
