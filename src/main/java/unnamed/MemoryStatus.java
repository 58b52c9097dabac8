/*
 * Holds total and available memory from ActivityManager.getMemoryInfo, read on construction and
 * again on each refresh.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;

import com.hi.security.application.SecurityApplication;

/**
 * A snapshot of the device memory, in bytes; refresh() takes a new one.
 */
public class MemoryStatus {
    private long total;
    private long available;

    public MemoryStatus() {
        // Refreshing here means a new instance never reports zeros.
        refresh();
    }

    public void refresh() {
        ActivityManager am = (ActivityManager) SecurityApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // Both fields come from the same MemoryInfo call, so they describe one moment.
        total = info.totalMem;
        available = info.availMem;
    }

    public long getTotal() {
        return total;
    }

    public long getAvailable() {
        return available;
    }
}
