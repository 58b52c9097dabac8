/*
 * Runs a roughly daily statistics sync driven by AlarmManager. The constructor registers a
 * receiver for a private broadcast action and sets a first wake-up alarm one minute out. Each time
 * the alarm fires, the receiver compares the current time with the last sync time kept in
 * preferences. It then syncs and saves the time, records a first time, or waits. Every branch arms
 * the next alarm, so the chain continues only while the receiver stays registered.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class AlarmStatisticsScheduler {

    private Context context;
    private AlarmManager alarmManager;
    private AlarmReceiver receiver;

    /**
     * The receiver is registered dynamically on the given context, so it gets the alarm broadcasts
     * only while that registration lasts.
     */
    public AlarmStatisticsScheduler(Context context) {
        this.context = context;
        alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);

        IntentFilter filter = new IntentFilter();
        filter.addAction("alarm_manager_statistics_59");
        receiver = new AlarmReceiver();
        this.context.registerReceiver(receiver, filter);
        // First check one minute from now
        alarmManager.set(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis()+60*1000,
                PendingIntent.getBroadcast(this.context, 0, new Intent("alarm_manager_statistics_59"), 0));
    }

    class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
                if (context != null && intent.getAction() != null) {
                    if (intent.getAction().equals("alarm_manager_statistics_59")) {
                        long nowTime = System.currentTimeMillis();
                        long lastSyncTime = getLastSyncTime();
                        Intent intent2 = new Intent("alarm_manager_statistics_59");
                        // Request code 0 and the same action give a PendingIntent that matches the
                        // constructor's, so each set() below replaces the waiting alarm instead of
                        // adding a second one.
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(AlarmStatisticsScheduler.this.context, 0, intent2, 0);
                        // Sync at most once every 24 hours; the first run only records the time
                        if (nowTime - lastSyncTime >= 24*60*60*1000 && lastSyncTime != 0) {
                            syncStatistics(AlarmStatisticsScheduler.this.context);
                            saveLastSyncTime(nowTime);
                            alarmManager.set(AlarmManager.RTC_WAKEUP, nowTime+24*60*60*1000, pendingIntent);
                        } else {
                            // First run: only the time is stored and the next check comes 24 hours
                            // later, so the first sync happens no earlier than a day after that.
                            if (lastSyncTime == 0) {
                                saveLastSyncTime(nowTime);
                                alarmManager.set(AlarmManager.RTC_WAKEUP, nowTime+24*60*60*1000, pendingIntent);
                            } else {
                                // Synced less than 24 hours ago: the alarm is set for the 24-hour
                                // mark after that sync, e.g. a sync 10 h ago gives an alarm 14 h
                                // from now.
                                alarmManager.set(AlarmManager.RTC_WAKEUP, lastSyncTime+24*60*60*1000, pendingIntent);
                            }
                        }
                    }
                }
        }
    }

    /**
     * Returns 0 when no sync time has been stored, and -1 if the preference read throws.
     */
    private long getLastSyncTime() {
        long lastTime = -1;
        try {
            lastTime = AppComponents.getInstance().getPreferences().getLong("key_gp_last_statistics_sync_time", 0L);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastTime;
    }

    private void saveLastSyncTime(long updateTime) {
        try {
            AppComponents.getInstance().getPreferences().putLong("key_gp_last_statistics_sync_time", updateTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The manager lives only until its first inventory callback, which disposes it; the result
     * code and inventory are not used.
     */
    private void syncStatistics(Context context) {
        final PurchaseManager manager = new PurchaseManager();
        manager.initialize(context, new PurchaseManager.InventoryListener() {
            @Override
            public void onInventoryChanged(int resultCode, Inventory inventory) {
                manager.dispose();
            }
        });
    }
}
