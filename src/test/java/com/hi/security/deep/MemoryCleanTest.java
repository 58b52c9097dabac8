/*
 * Runs the memory clean screen against one fake running app and checks that the result page
 * receives and shows the released size. The test installs the package and lists its process in
 * Robolectric's ActivityManager. It gives the process a memory figure through the
 * HostActivityManager shadow, then idles until MemoryCleanActivity starts
 * MemoryCleanAdNewActivity.
 */
package com.hi.security.deep;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.text.format.Formatter;
import android.widget.TextView;

import com.hi.security.R;
import com.hi.security.host.HostActivityManager;
import com.test.memory.MemoryCleanActivity;
import com.test.memory.MemoryCleanAdNewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The memory clean screen stops the running apps and ends on its result page with the size
 * released.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostActivityManager.class)
public class MemoryCleanTest {

    @Test
    public void cleanEndsOnResultPageWithReleasedSize() throws Exception {
        // Clears any main-thread poster an earlier test left waiting, so this screen's bus events
        // get through.
        DeepScanTest.resetBus();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.deep.running";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                "com.deep.running", 4321, new String[]{"com.deep.running"});
        // The device's side: the process holds 50 MB
        HostActivityManager.use(4321, 50 * 1024);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));

        MemoryCleanActivity clean = Robolectric.buildActivity(MemoryCleanActivity.class).setup().get();
        Intent next = null;
        // Up to 400 rounds of 20 ms real sleep plus 100 ms of looper time, stopping at the first
        // started activity.
        for (int i = 0; i < 400 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(clean).getNextStartedActivity();
        }
        assertEquals(MemoryCleanAdNewActivity.class.getName(), next.getComponent().getClassName());
        int released = next.getIntExtra("extra_key_memory_release", 0);
        // use took 50 * 1024 and the extra reports 50 * 1024 * 1024 = 52,428,800, a factor of 1024
        // between the two.
        assertEquals(50 * 1024 * 1024, released);

        // The page shows the size unless another clean ended within the last minute
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        MemoryCleanAdNewActivity result = Robolectric.buildActivity(MemoryCleanAdNewActivity.class, next).setup().get();
        // The expected title is the released bytes formatted by Formatter.formatShortFileSize.
        assertEquals(Formatter.formatShortFileSize(app, released),
                ((TextView) result.findViewById(R.id.tv_title)).getText().toString());
    }
}
