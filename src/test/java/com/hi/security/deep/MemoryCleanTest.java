package com.hi.security.deep;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.os.Looper;
import android.text.format.Formatter;
import android.widget.TextView;

import com.hi.security.R;
import com.test.memory.MemoryCleanActivity;
import com.test.memory.MemoryCleanAdNewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The memory clean screen stops the running apps and ends on its result page with the size
 * released.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MemoryCleanTest.ProcessMemoryShadow.class)
public class MemoryCleanTest {

    /**
     * The device's side: each process holds 50 MB (the default host reports none).
     */
    @Implements(ActivityManager.class)
    public static class ProcessMemoryShadow extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                infos[i].otherPss = 50 * 1024;
            }
            return infos;
        }
    }

    @Test
    public void cleanEndsOnResultPageWithReleasedSize() throws Exception {
        DeepScanTest.resetBus();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.deep.running";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                "com.deep.running", 4321, new String[]{"com.deep.running"});
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));

        MemoryCleanActivity clean = Robolectric.buildActivity(MemoryCleanActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 400 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(clean).getNextStartedActivity();
        }
        assertEquals(MemoryCleanAdNewActivity.class.getName(), next.getComponent().getClassName());
        int released = next.getIntExtra("extra_key_memory_release", 0);
        assertEquals(50 * 1024 * 1024, released);

        // The page shows the size unless another clean ended within the last minute
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        MemoryCleanAdNewActivity result = Robolectric.buildActivity(MemoryCleanAdNewActivity.class, next).setup().get();
        assertEquals(Formatter.formatShortFileSize(app, released),
                ((TextView) result.findViewById(R.id.tv_title)).getText().toString());
    }
}
