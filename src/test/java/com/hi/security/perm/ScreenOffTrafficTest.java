/*
 * Covers traffic used while the screen is off. HostTrafficStats supplies the byte counters, and
 * setUp resets the app, binds the TrafficMonitorService instance for the monitor and initializes
 * TrafficMonitor. Each test sends screen-off and screen-on broadcasts, moves the main looper's
 * clock forward as locked time, then reads the popup text from the window manager shadow, the list
 * activity or the cleaning screens. A last test drives TrafficCounter directly.
 */
package com.hi.security.perm;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.hi.security.R;
import com.hi.security.function.screenoffprotect.TrafficAppCleanActivity;
import com.hi.security.function.screenoffprotect.TrafficAppImCleanActivity;
import com.hi.security.function.screenoffprotect.TrafficAppImCleanAdActivity;
import com.hi.security.function.screenoffprotect.TrafficMonitoringListActivity;
import com.hi.security.function.trafficmonitor.TrafficMonitorService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import unnamed.TrafficAppInfo;
import unnamed.TrafficCounter;
import unnamed.TrafficMonitor;
import unnamed.TrafficPopupWindow;
import unnamed.TrafficRecord;

import static com.hi.security.perm.PermTestSupport.app;
import static com.hi.security.perm.PermTestSupport.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostTrafficStats.class)
public class ScreenOffTrafficTest {
    /**
     * Uids of the three installed apps; Idle never gets any traffic.
     */
    private static final int VIDEO = 10401;
    private static final int MUSIC = 10402;
    private static final int IDLE = 10403;

    @Before
    public void setUp() throws Exception {
        PermTestSupport.freshApp();
        // The AB group is written before the monitor is initialized.
        PermTestSupport.abGroup("c");
        // showing is static, so it is set back to false before each test.
        Field showing = TrafficPopupWindow.class.getDeclaredField("showing");
        showing.setAccessible(true);
        showing.set(null, false);
        install("com.test.video", "Video", VIDEO, Manifest.permission.INTERNET);
        install("com.test.music", "Music", MUSIC, Manifest.permission.INTERNET);
        install("com.test.idle", "Idle", IDLE, Manifest.permission.INTERNET);
        // Video has 10000 bytes before monitoring begins, and later totals leave these out:
        // Video's 2100000 in the first test is only 1500000 + 600000.
        HostTrafficStats.use(VIDEO, 5000, 5000);
        // The host runs the counting service for the monitor's binding.
        TrafficMonitorService service = Robolectric.buildService(TrafficMonitorService.class).create().get();
        // Binding to TrafficMonitorService hands back this service's binder, so the monitor talks
        // to a real instance.
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), TrafficMonitorService.class), service.onBind(null));
        TrafficMonitor.initialize(app());
        // Runs the tasks that initialize queued on the main looper.
        idle(Duration.ZERO);
    }

    /**
     * idleFor moves the main looper's clock forward by the duration and runs each task that falls
     * due.
     */
    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static void screen(String action) {
        app().sendBroadcast(new Intent(action));
        idle(Duration.ZERO);
    }

    /**
     * Looks through every view added to the window manager for the popup's text view; null means
     * no popup is showing.
     */
    private static TextView popupText() {
        ShadowWindowManagerImpl wm = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
        for (View view : wm.getViews()) {
            TextView text = view.findViewById(R.id.dialog_traffic_text);
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    /**
     * Two locked hours with traffic end on screen-on with the popup giving the amount; the list
     * shows the apps that used data, most bytes first.
     */
    @Test
    public void lockedTrafficShowsPopupAndListByBytes() throws Exception {
        screen(Intent.ACTION_SCREEN_OFF);
        // Locked traffic is Music 948576 plus Video 2100000, 3048576 bytes, which at 1048576 bytes
        // per MB is 2.907, shown as 2.91MB.
        HostTrafficStats.use(MUSIC, 900000, 48576);
        HostTrafficStats.use(VIDEO, 1500000, 600000);
        // 121 minutes locked gives the duration text 2h1m.
        idle(Duration.ofMinutes(121));
        screen(Intent.ACTION_SCREEN_ON);
        idle(Duration.ofSeconds(1));

        assertEquals("2h1m", TrafficMonitor.durationText);
        assertEquals("2.91MB", TrafficMonitor.trafficText);
        assertEquals("2.91MB", popupText().getText().toString());

        TrafficMonitoringListActivity list = Robolectric.buildActivity(TrafficMonitoringListActivity.class).setup().get();
        ListView apps = list.findViewById(R.id.app_list);
        // Idle used nothing and is not listed; Video leads with more bytes.
        assertEquals(2, apps.getAdapter().getCount());
        assertEquals("Video", ((TrafficAppInfo) apps.getAdapter().getItem(0)).getAppName());
        assertEquals(2100000, ((TrafficAppInfo) apps.getAdapter().getItem(0)).getTrafficConsume());
        assertEquals("Music", ((TrafficAppInfo) apps.getAdapter().getItem(1)).getAppName());
        assertTrue(((TextView) list.findViewById(R.id.traffic_monitoring_time_and_consume)).getText().toString().contains("2h1m"));

        // Clear cleans with its animation and ends on the ad page.
        list.findViewById(R.id.clear_btn).performClick();
        final TrafficAppCleanActivity clean = Robolectric.buildActivity(TrafficAppCleanActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // Each poll advances the looper 200 ms so the cleaning animation can run until the ad page
        // starts.
        Intent ad = PermTestSupport.waitFor(new Callable<Intent>() {
            @Override
            public Intent call() {
                idle(Duration.ofMillis(200));
                return shadowOf(clean).getNextStartedActivity();
            }
        });
        assertEquals(TrafficAppImCleanAdActivity.class.getName(), ad.getComponent().getClassName());
    }

    /**
     * Clean on the popup runs the instant clean, which ends on the ad page.
     */
    @Test
    public void popupCleanRunsInstantCleanToAdPage() {
        screen(Intent.ACTION_SCREEN_OFF);
        // 4096 bytes over 125 locked minutes is enough for a popup; its clean button starts the
        // instant clean.
        HostTrafficStats.use(MUSIC, 4096, 0);
        idle(Duration.ofMinutes(125));
        screen(Intent.ACTION_SCREEN_ON);
        idle(Duration.ofSeconds(1));
        ((View) popupText().getParent()).findViewById(R.id.dialog_traffic_clean).performClick();
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(TrafficAppImCleanActivity.class.getName(), next.getComponent().getClassName());
        TrafficAppImCleanActivity clean = Robolectric.buildActivity(TrafficAppImCleanActivity.class, next).setup().get();
        // Four seconds of looper time let the instant clean start the ad page and finish.
        idle(Duration.ofSeconds(4));
        assertEquals(TrafficAppImCleanAdActivity.class.getName(),
                shadowOf(clean).getNextStartedActivity().getComponent().getClassName());
        assertTrue(clean.isFinishing());
    }

    /**
     * No popup at two hours or less, nor without traffic; a wake-up of ten seconds or less keeps
     * the locked time adding up.
     */
    @Test
    public void popupNeedsTwoLockedHoursAndTraffic() {
        screen(Intent.ACTION_SCREEN_OFF);
        HostTrafficStats.use(VIDEO, 1000, 0);
        // 119 minutes is under two hours, so there is no popup at this screen-on.
        idle(Duration.ofMinutes(119));
        screen(Intent.ACTION_SCREEN_ON);
        // After five seconds awake the screen goes off again.
        idle(Duration.ofSeconds(5));
        assertNull(popupText());

        screen(Intent.ACTION_SCREEN_OFF);
        idle(Duration.ofMinutes(2));
        screen(Intent.ACTION_SCREEN_ON);
        idle(Duration.ofSeconds(1));
        // 119 plus 2 minutes makes 121 locked minutes, since the short wake-up did not reset the
        // time, so the popup shows Video's 1000 bytes.
        assertEquals("1000B", popupText().getText().toString());
    }

    /**
     * A popup the system refuses (no right to draw over apps) shows at the next screen-on.
     */
    @Test
    @Config(shadows = RefusingWindowManager.class)
    public void refusedPopupShowsAtTheNextScreenOn() {
        // With refuse set, adding the popup throws BadTokenException, as a window manager does
        // when drawing over apps is not allowed.
        RefusingWindowManager.refuse = true;
        screen(Intent.ACTION_SCREEN_OFF);
        HostTrafficStats.use(VIDEO, 1000, 0);
        idle(Duration.ofMinutes(121));
        screen(Intent.ACTION_SCREEN_ON);
        idle(Duration.ofSeconds(1));
        assertNull(popupText());

        RefusingWindowManager.refuse = false;
        screen(Intent.ACTION_SCREEN_OFF);
        HostTrafficStats.use(VIDEO, 1000, 0);
        // One more locked minute alone is far under two hours, yet the popup appears: the refused
        // one is shown at this screen-on.
        idle(Duration.ofMinutes(1));
        screen(Intent.ACTION_SCREEN_ON);
        idle(Duration.ofSeconds(1));
        assertEquals("1000B", popupText().getText().toString());
    }

    /**
     * Shadows the hidden WindowManagerImpl by class name, since it is not in the SDK.
     */
    @Implements(className = "android.view.WindowManagerImpl", isInAndroidSdk = false)
    public static class RefusingWindowManager extends ShadowWindowManagerImpl {
        static boolean refuse;

        @Implementation
        @Override
        public void addView(View view, ViewGroup.LayoutParams params) {
            if (refuse) {
                throw new WindowManager.BadTokenException("permission denied for window type");
            }
            super.addView(view, params);
        }
    }

    /**
     * A count holds the bytes each app used since start; a stopped count no longer moves; a new
     * counter restores the records and totals from the cache.
     */
    @Test
    public void counterCountsDeltasAndRestoresFromCache() {
        TrafficCounter counter = new TrafficCounter();
        // After start only traffic added later is counted: the map holds Music alone, though Video
        // had bytes before.
        counter.start();
        HostTrafficStats.use(MUSIC, 300, 200);
        counter.onTick();
        assertEquals(1, counter.getTrafficMap().size());
        TrafficRecord music = counter.getTrafficMap().get("com.test.music");
        assertEquals(300, music.getRxBytes());
        assertEquals(200, music.getTxBytes());
        // 300 received plus 200 sent gives a total delta of 500.
        assertEquals(500, counter.getTotalRxDelta() + counter.getTotalTxDelta());

        TrafficCounter restored = new TrafficCounter();
        // The new counter reloads Music's 300 received bytes from the cache.
        assertTrue(restored.restore());
        assertEquals(300, restored.getTrafficMap().get("com.test.music").getRxBytes());
        HostTrafficStats.use(MUSIC, 100, 0);
        restored.onTick();
        // 300 restored plus 100 new gives 400.
        assertEquals(400, restored.getTrafficMap().get("com.test.music").getRxBytes());
        assertEquals(400, restored.getTotalRxDelta());

        counter.stop();
        HostTrafficStats.use(MUSIC, 100, 0);
        counter.onTick();
        // After stop the further 100 bytes are not added, so Music still reads 400 rather than
        // 500.
        assertEquals(400, counter.getTrafficMap().get("com.test.music").getRxBytes());
        assertFalse(counter.getTrafficMap().containsKey("com.test.idle"));
        // 1572864 is 1.5 × 1048576, shown as 1.5MB; 1023 is below 1024 and stays in bytes.
        assertEquals("1.5MB", TrafficMonitor.getInstance().formatTrafficConsume(1572864));
        assertEquals("1023B", TrafficMonitor.getInstance().formatTrafficConsume(1023));
    }
}
