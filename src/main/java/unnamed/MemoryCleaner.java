package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Estimates how long the battery lasts from its charge level.
 */
public class MemoryCleaner {
    // Minutes of use one percent of charge gives (a full battery about 10 hours)
    private static final int MINUTES_PER_PERCENT = 6;
    private static MemoryCleaner instance;

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new MemoryCleaner();
        }
    }

    public static MemoryCleaner getInstance() {
        return instance;
    }

    public int getEstimatedMinutes(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return 0;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        return scale <= 0 ? 0 : level * 100 / scale * MINUTES_PER_PERCENT;
    }
}
