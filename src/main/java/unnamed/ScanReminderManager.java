/*
 * Schedules a wake-up alarm that shows a scan reminder notification, with the countdown measured
 * from the last time the main screen was resumed. The resume time is kept in preferences under
 * main_activity_resume. scheduleReminder either shows the notification at once, when the target
 * time has already passed, or arms the alarm for it. setAlarm and cancelAlarm build the same
 * broadcast PendingIntent, so each new alarm replaces or cancels the previous one. A receiver
 * registered once on the application context turns the broadcast into showRecommendNotification,
 * which in turn arms the next alarm.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.widget.RemoteViews;

import com.hi.security.MainActivity;
import com.hi.security.R;
import com.hi.security.application.SecurityApplication;

import java.util.Date;

public class ScanReminderManager {
    /**
     * Registered at most once, on the first setAlarm, and never unregistered, so it lives as long
     * as the application process.
     */
    private static BroadcastReceiver receiver = null;
    // Its own action: AppLockRecommender's alarm uses another, so neither cancels the other
    private static final String ACTION_REMINDER = "com.hi.security.ACTION_SCAN_REMINDER_NOTIFICATION";

    public static void onMainActivityResume() {
        // Cancelling here stops a pending reminder while the user is in the app; no new alarm is
        // set until resetReminder or scheduleReminder runs.
        cancelAlarm();
        AppComponents.getInstance().getPreferences().putLong("main_activity_resume", System.currentTimeMillis());
    }

    public static void resetReminder() {
        onMainActivityResume();
        // Passing -1 makes computeDelay count from the current time.
        setAlarm(-1);
    }

    public static void scheduleReminder() {
        // With no stored value the current time is used, so the delay is measured from now.
        long lastResume = AppComponents.getInstance().getPreferences().getLong("main_activity_resume", System.currentTimeMillis());
        long delay = computeDelay(lastResume);
        // A zero or negative delay means the target moment has already passed, so the reminder is
        // shown at once and the countdown restarts from now.
        if (delay <= 0) {
            showRecommendNotification();
            AppComponents.getInstance().getPreferences().putLong("main_activity_resume", System.currentTimeMillis());
            setAlarm(-1);
        } else {
            setAlarm(lastResume);
        }
    }

    /**
     * 计算距离20点的毫秒数.
     */
    private static long computeDelay(long last) {
        // Any non-positive value, such as the -1 passed by resetReminder, means counting starts
        // now.
        if (last <= 0) {
            last = System.currentTimeMillis();
        }
        long future = last + 69120000L;
        Date date = new Date(future);
        // The fixed offset picks the day; these setters then move the time to 20:00:00 local time
        // on that day, keeping its milliseconds, so the result can be earlier than last plus the
        // offset and can be negative.
        date.setHours(20);
        date.setMinutes(0);
        date.setSeconds(0);
        return date.getTime() - System.currentTimeMillis();
    }

    private static void setAlarm(long last) {
        // Cancelling first keeps at most one reminder alarm pending.
        cancelAlarm();
        long delay = computeDelay(last);
        final Context ctx = SecurityApplication.getAppContext();
        AlarmManager mgr = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
        PendingIntent reminderIntent = getReminderIntent(ctx);
        // RTC_WAKEUP uses wall-clock time and wakes the device when the delay runs out.
        mgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, reminderIntent);

        if (receiver == null) {
            receiver =  new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    ScanReminderManager.showRecommendNotification();
                }
            };
            ctx.registerReceiver(receiver,
                    new IntentFilter(ACTION_REMINDER));
        }
    }

    private static void cancelAlarm() {
        final Context ctx = SecurityApplication.getAppContext();
        AlarmManager mgr = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
        PendingIntent reminderIntent = getReminderIntent(ctx);
        mgr.cancel(reminderIntent);
    }

    private static void showRecommendNotification() {
        //重置提醒，下次倒计时从现在开始计算
        AppComponents.getInstance().getPreferences().putLong("main_activity_resume", System.currentTimeMillis());
        setAlarm(-1);

        final Context ctx = SecurityApplication.getAppContext();
        Notification.Builder builder = new Notification.Builder(ctx);
        NotificationManager mgr = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Android 8+ shows nothing that has no channel
        if (Build.VERSION.SDK_INT >= 26) {
            mgr.createNotificationChannel(new NotificationChannel("scan_reminder", ctx.getString(R.string.notification_virus_update_title), NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId("scan_reminder");
        }
        builder.setAutoCancel(false);
        // setAutoCancel(false) is overridden by OR-ing FLAG_AUTO_CANCEL into flags afterwards, so
        // tapping the notification dismisses it.
        Notification notification = builder.getNotification();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.when = System.currentTimeMillis();
        notification.icon = R.drawable.notification_wifi_scan;
        RemoteViews content = new RemoteViews(ctx.getPackageName(), R.layout.notification_wifi_monitor);
        content.setTextViewText(R.id.tv_noti_title, ctx.getString(R.string.notification_virus_update_title));
        content.setTextViewText(R.id.tv_noti_desc, ctx.getString(R.string.notification_virus_update_content));
        content.setTextViewText(R.id.tv_noti_btn, ctx.getString(R.string.notification_wifi_btn));
        content.setImageViewResource(R.id.iv_noti_icon, R.drawable.notification_virus_update_icon);
        notification.contentView = content;
        Intent intent = new Intent(ctx, MainActivity.class);
        intent.putExtra("virus_update_click", true);
        notification.contentIntent =  PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The fixed id 108 makes a new reminder replace an earlier one that is still showing.
        mgr.notify(108, notification);

        Statistics101Bean bean = new Statistics101Bean();
        bean.operateId = VirInfoActions.virInfoShow;
        StatisticsUploader.upload101Bean(bean);
    }

    private static PendingIntent getReminderIntent(Context ctx) {
        Intent intent = new Intent(ACTION_REMINDER);
        // The action and request code are the same on every call, so cancel matches the
        // PendingIntent that set used, and FLAG_UPDATE_CURRENT reuses it instead of creating
        // another.
        return PendingIntent.getBroadcast(ctx, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
