package com.hi.security.shell2;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.hi.security.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;

import java.util.Calendar;

import unnamed.AppComponents;
import unnamed.ScanReminderManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The app's clock starts at 1970 under Robolectric; the reminder needs a real date
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    /**
     * The reminder's alarm among those the app has set, or null.
     */
    private ShadowAlarmManager.ScheduledAlarm nextAlarm() {
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if ("com.hi.security.ACTION_SCAN_REMINDER_NOTIFICATION".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    private static Calendar at(long time, int hour, int minute) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, minute);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    /**
     * Leaving the home screen schedules the reminder for 20:00 on the day 19.2 h after the last
     * visit: a visit at 00:30 is reminded the same evening, one at 09:00 the next evening. Coming
     * back cancels it.
     */
    @Test
    public void reminderTime() {
        Calendar night = at(ShadowSystem.currentTimeMillis() + 24 * 3600 * 1000L, 0, 30);
        SystemClock.setCurrentTimeMillis(night.getTimeInMillis());
        ScanReminderManager.onMainActivityResume();
        ScanReminderManager.scheduleReminder();
        ShadowAlarmManager.ScheduledAlarm alarm = nextAlarm();
        assertEquals(at(night.getTimeInMillis(), 20, 0).getTimeInMillis(), alarm.triggerAtTime);

        Calendar morning = at(night.getTimeInMillis(), 9, 0);
        SystemClock.setCurrentTimeMillis(morning.getTimeInMillis());
        ScanReminderManager.onMainActivityResume();
        assertNull(nextAlarm());
        ScanReminderManager.scheduleReminder();
        Calendar evening = at(morning.getTimeInMillis(), 20, 0);
        evening.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(evening.getTimeInMillis(), nextAlarm().triggerAtTime);
    }

    /**
     * A reminder that is already due shows the notification at once; it opens the home screen.
     */
    @Test
    public void overdueReminderNotifies() {
        long now = ShadowSystem.currentTimeMillis();
        AppComponents.getInstance().getPreferences().putLong("main_activity_resume", now - 3 * 24 * 3600 * 1000L);
        ScanReminderManager.scheduleReminder();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(108);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("virus_update_click", false));
        assertTrue(nextAlarm().triggerAtTime > now);
    }
}
