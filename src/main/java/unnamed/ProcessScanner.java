/*
 * Lists running processes through ActivityManager and groups them by app package, summing each
 * app's proportional set size in kilobytes as Debug.MemoryInfo reports it. It can also stop apps
 * by package. getRunningPackages chains getRunningProcesses into scanMemory, then drops system
 * apps unless asked to keep them. The singleton keeps the application context and its
 * ActivityManager, so callers may pass any context. killSafeProcess adds a recency check through
 * CoreAppChecker before stopping an app.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Debug;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Lists the running apps with their memory, and stops them.
 */
public class ProcessScanner {
    private static ProcessScanner instance;
    private Context context;
    private ActivityManager am;

    private ProcessScanner(Context context) {
        // The application context is kept, not the caller's, so the singleton holds no activity.
        this.context = context.getApplicationContext();
        am = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * Only the first call's context is used; later contexts are ignored.
     */
    public static synchronized ProcessScanner getInstance(Context context) {
        if (instance == null) {
            instance = new ProcessScanner(context);
        }
        return instance;
    }

    public List<ActivityManager.RunningAppProcessInfo> getRunningProcesses() {
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        // getRunningAppProcesses may return null; an empty list lets callers loop without a check.
        return list == null ? new ArrayList<ActivityManager.RunningAppProcessInfo>() : list;
    }

    /**
     * One entry per app other than this one, its processes' memory summed.
     */
    public static List<MemoryInfo> scanMemory(Context context, List<ActivityManager.RunningAppProcessInfo> processes) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Insertion order keeps apps in the order their first process appears.
        LinkedHashMap<String, MemoryInfo> apps = new LinkedHashMap<>();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // The process's first package names the app, e.g. pkgList {"a.b", "c.d"} counts under
            // a.b. With no package list, the process name is used instead.
            String pkg = process.pkgList != null && process.pkgList.length > 0 ? process.pkgList[0] : process.processName;
            // This app's own processes are never listed.
            if (pkg == null || pkg.equals(context.getPackageName())) {
                continue;
            }
            MemoryInfo info = apps.get(pkg);
            if (info == null) {
                info = new MemoryInfo(pkg);
                // Checked once per package, when its first process is seen.
                info.isSystemApp = isSystemApp(context, pkg);
                apps.put(pkg, info);
            }
            Debug.MemoryInfo[] mem = am.getProcessMemoryInfo(new int[]{process.pid});
            if (mem != null && mem.length > 0 && mem[0] != null) {
                // Each further process of the same package adds to the same entry, e.g. 12000 and
                // 3000 kB give 15000.
                info.memorySize += mem[0].getTotalPss();
            }
        }
        return new ArrayList<>(apps.values());
    }

    private static boolean isSystemApp(Context context, String pkg) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(pkg, 0);
            return (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (Exception e) {
            // A process without an app package is the system's
            return true;
        }
    }

    public void killProcess(String packageName) {
        // killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES permission and does not stop
        // foreground processes.
        am.killBackgroundProcesses(packageName);
    }

    /**
     * A safe (core or protected) app is stopped only when it was not used in the last moments.
     */
    public void killSafeProcess(String packageName) {
        // elapsedRealtime is passed as the current time, so the check works in time since boot,
        // not wall-clock time.
        if (!CoreAppChecker.isRecent(packageName, SystemClock.elapsedRealtime())) {
            am.killBackgroundProcesses(packageName);
        }
    }

    public List<String> getRunningPackages(boolean includeSystem) {
        List<String> packages = new ArrayList<>();
        // A full memory scan runs just to get the names, so each call queries every process's
        // memory.
        for (MemoryInfo info : scanMemory(context, getRunningProcesses())) {
            if (includeSystem || !info.isSystemApp) {
                packages.add(info.packageName);
            }
        }
        return packages;
    }
}
