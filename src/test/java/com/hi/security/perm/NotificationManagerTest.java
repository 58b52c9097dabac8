/*
 * Drives notification blocking from start to finish: three launcher apps are installed, listener
 * access is granted through the secure setting, the guide activity hands over to the manager, two
 * apps are switched on by clicking their rows, and notifications posted to
 * NotificationBlockService are checked against the active list. Removing one app through
 * NotificationAppManager then lets its notifications stay. setUp resets the app's singletons
 * before each test.
 */
package com.hi.security.perm;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.widget.ListView;

import com.hi.security.R;
import com.hi.security.notification.NotificationAppBean;
import com.hi.security.notification.NotificationGuideActivity;
import com.hi.security.notification.NotificationManagerActivity;

import com.hi.security.notification.NotificationBlockService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.Callable;

import unnamed.AppComponents;
import unnamed.NotificationAppManager;

import static com.hi.security.perm.PermTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationManagerTest {

    @Before
    public void setUp() throws Exception {
        PermTestSupport.freshApp();
    }

    /**
     * The notification is added to the shadow's active list before onNotificationPosted runs, so
     * getActiveNotifications afterwards shows whether the service cancelled it.
     */
    private static StatusBarNotification post(NotificationBlockService service, String pkg, int id) {
        Notification n = new Notification.Builder(app(), "c").setContentTitle(pkg).build();
        StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, id, null, 10300, 0, n,
                Process.myUserHandle(), null, System.currentTimeMillis());
        shadowOf(service).addActiveNotification(sbn);
        service.onNotificationPosted(sbn);
        return sbn;
    }

    /**
     * Besides installing the package with uid 10300, registers a MAIN/LAUNCHER filter on a ".Main"
     * activity so queries for launcher activities return the app.
     */
    private static void installLauncherApp(String pkg, String label) {
        PermTestSupport.install(pkg, label, 10300, android.Manifest.permission.INTERNET);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /**
     * With listener access granted the guide opens the manager; apps switched on there are
     * stored, and the listener cancels their notifications and keeps the others. Switching an app
     * off lets its notifications stay.
     */
    @Test
    public void listenerCancelsSwitchedAppsOnly() throws Exception {
        installLauncherApp("com.test.chat", "Chat");
        installLauncherApp("com.test.shop", "Shop");
        installLauncherApp("com.test.mail", "Mail");
        // The setting holds the flattened component name of the listener service; with it present
        // the guide is expected to start the manager at once and finish.
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app(), NotificationBlockService.class).flattenToString());
        NotificationGuideActivity guide = Robolectric.buildActivity(NotificationGuideActivity.class).setup().get();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(NotificationManagerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());

        final NotificationManagerActivity manager = Robolectric.buildActivity(NotificationManagerActivity.class, next).setup().get();
        // The manager's list is filled later; waitFor idles the main looper and retries until an
        // adapter is attached.
        final ListView list = PermTestSupport.waitFor(new Callable<ListView>() {
            @Override
            public ListView call() {
                ListView lv = manager.findViewById(R.id.lv_container);
                return lv.getAdapter() == null ? null : lv;
            }
        });
        assertEquals(3, list.getAdapter().getCount());
        // Every row except Mail is clicked; populateItems before each click makes the shadow list
        // build its child views so row i can be clicked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String pkg = ((NotificationAppBean) list.getAdapter().getItem(i)).packageName;
            if (!pkg.equals("com.test.mail")) {
                shadowOf(list).populateItems();
                shadowOf(list).performItemClick(i);
            }
        }
        // The clicked apps become keys of the stored notification map.
        assertTrue(AppComponents.getInstance().getAppDataStore().getNotificationMap().keySet()
                .containsAll(Arrays.asList("com.test.chat", "com.test.shop")));

        NotificationBlockService service = Robolectric.buildService(NotificationBlockService.class).create().get();
        post(service, "com.test.chat", 1);
        StatusBarNotification kept = post(service, "com.test.mail", 2);
        StatusBarNotification[] active = service.getActiveNotifications();
        // Chat's notification was cancelled, and Mail's, never switched on, is the only one left.
        assertEquals(1, active.length);
        assertEquals(kept.getKey(), active[0].getKey());

        NotificationAppManager.getInstance().removePackage("com.test.shop");
        assertFalse(AppComponents.getInstance().getAppDataStore().getNotificationMap().containsKey("com.test.shop"));
        post(service, "com.test.shop", 3);
        // Shop is no longer in the stored map, so its new notification stays next to Mail's: two
        // active.
        assertEquals(2, service.getActiveNotifications().length);
    }
}
