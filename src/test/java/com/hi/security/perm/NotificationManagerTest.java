package com.hi.security.perm;

import android.app.Notification;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.hi.security.notification.NotificationBlockService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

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

    private static StatusBarNotification post(NotificationBlockService service, String pkg, int id) {
        Notification n = new Notification.Builder(app(), "c").setContentTitle(pkg).build();
        StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, id, null, 10300, 0, n,
                Process.myUserHandle(), null, System.currentTimeMillis());
        shadowOf(service).addActiveNotification(sbn);
        service.onNotificationPosted(sbn);
        return sbn;
    }

    /**
     * Apps switched on are stored; the listener cancels their notifications and keeps the others.
     * Switching an app off lets its notifications stay.
     */
    @Test
    public void listenerCancelsSwitchedAppsOnly() {
        NotificationAppManager.getInstance().addPackages(Arrays.asList("com.test.chat", "com.test.shop"));
        assertTrue(AppComponents.getInstance().getAppDataStore().getNotificationMap().keySet()
                .containsAll(Arrays.asList("com.test.chat", "com.test.shop")));

        NotificationBlockService service = Robolectric.buildService(NotificationBlockService.class).create().get();
        post(service, "com.test.chat", 1);
        StatusBarNotification kept = post(service, "com.test.mail", 2);
        StatusBarNotification[] active = service.getActiveNotifications();
        assertEquals(1, active.length);
        assertEquals(kept.getKey(), active[0].getKey());

        NotificationAppManager.getInstance().removePackage("com.test.shop");
        assertFalse(AppComponents.getInstance().getAppDataStore().getNotificationMap().containsKey("com.test.shop"));
        post(service, "com.test.shop", 3);
        assertEquals(2, service.getActiveNotifications().length);
    }
}
