package com.hi.security.host;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's activity manager: the memory each running process uses, by pid, which Robolectric's
 * own shadow doesn't answer.
 */
@Implements(ActivityManager.class)
public class HostActivityManager extends ShadowActivityManager {
    private static final Map<Integer, Integer> kilobytes = new HashMap<>();

    @Resetter
    public static void reset() {
        kilobytes.clear();
    }

    /** The process with this pid uses so many kilobytes. */
    public static void use(int pid, int kb) {
        kilobytes.put(pid, kb);
    }

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            infos[i].otherPss = kilobytes.containsKey(pids[i]) ? kilobytes.get(pids[i]) : 0;
        }
        return infos;
    }
}
