package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Lists the running apps a memory clean stops: every non-system app but this one.
 */
public class RunningAppScanner {

    public static Map<String, RunningApp> scan(Context context) {
        Map<String, RunningApp> apps = new LinkedHashMap<>();
        ProcessScanner scanner = ProcessScanner.getInstance(context);
        for (MemoryInfo info : ProcessScanner.scanMemory(context, scanner.getRunningProcesses())) {
            if (info.isSystemApp) {
                continue;
            }
            String name = AppUtils.getAppName(context, info.packageName);
            // memorySize is in KB
            apps.put(info.packageName, new RunningApp(info.packageName, TextUtils.isEmpty(name) ? info.packageName : name,
                    (int) Math.min(info.memorySize * 1024, Integer.MAX_VALUE)));
        }
        return apps;
    }
}
