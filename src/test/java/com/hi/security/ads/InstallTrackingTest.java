/*
 * Tests two start-up side effects of the app. The first covers the delayed install page view sent
 * to GoogleAnalyticsTracker and the handling of a Play install referrer. The second covers the
 * daily statistics alarm, whose first delivery only records a time in the preferences and whose
 * later delivery syncs and re-arms. Time moves forward only when the main looper is idled, so
 * every delay is covered by an idleFor call.
 */
package com.hi.security.ads;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.hi.security.application.SecurityApplication;
import com.hi.security.receiver.VendingInstallReferrerReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

import unnamed.AppComponents;
import unnamed.AttributionClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InstallTrackingTest {

    /** 30 s after start the install page view goes out; a Play referrer reaches GA and attribution, and re-sends it. */
    @Test
    public void installPageViewAndReferrer() {
        GoogleAnalyticsTracker ga = GoogleAnalyticsTracker.getInstance();
        int views = ga.getPageViews().size();
        // Thirty-one seconds passes the 30 s delay after start; the new view sits at index views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(views + 1, ga.getPageViews().size());
        assertEquals("/AceSecurityInstalled", ga.getPageViews().get(views));
        assertEquals("UA-00000000-1", ga.getAccountId());

        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=test");
        // The receiver is called directly; the referrer then reaches GA and the AttributionClient
        // list, and a second page view goes out.
        new VendingInstallReferrerReceiver().onReceive(SecurityApplication.getAppContext(), referrer);
        assertEquals("utm_source=test", ga.getReferrer());
        assertTrue(AttributionClient.getInstance().getReferrers().contains("utm_source=test"));
        assertEquals(views + 2, ga.getPageViews().size());
    }

    /** The daily alarm: the first delivery only records the time, one a day later syncs billing and re-arms. */
    @Test
    public void dailyStatisticsAlarm() {
        AlarmManager am = (AlarmManager) SecurityApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
        // This alarm already exists before the test does anything, so it is armed during
        // application start-up.
        ShadowAlarmManager.ScheduledAlarm first = shadowOf(am).getNextScheduledAlarm();
        assertNotNull(first);
        Intent tick = new Intent("alarm_manager_statistics_59");
        // First delivery: there is no stored sync time yet, so the current time is only recorded.
        SecurityApplication.getAppContext().sendBroadcast(tick);
        shadowOf(Looper.getMainLooper()).idle();
        long recorded = AppComponents.getInstance().getPreferences().getLong("key_gp_last_statistics_sync_time", 0L);
        assertTrue(recorded > 0);

        // Twenty-five hours is more than the one-day gap, so this delivery syncs, stores a newer
        // time and re-arms the alarm.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(25));
        SecurityApplication.getAppContext().sendBroadcast(tick);
        shadowOf(Looper.getMainLooper()).idle();
        long synced = AppComponents.getInstance().getPreferences().getLong("key_gp_last_statistics_sync_time", 0L);
        assertTrue(synced >= recorded + 25 * 3600 * 1000L);
        // The next alarm fires exactly one day after the stored time, that is synced plus
        // 86,400,000 ms.
        assertEquals(synced + 24 * 3600 * 1000L, shadowOf(am).getNextScheduledAlarm().triggerAtTime);
    }
}
