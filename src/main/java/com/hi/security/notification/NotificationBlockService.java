package com.hi.security.notification;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import unnamed.NotificationAppManager;

/**
 * Keeps the notifications of the apps switched on in the notification manager out of the status
 * bar: each one is cancelled as it is posted.
 */
public class NotificationBlockService extends NotificationListenerService {

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        try {
            StatusBarNotification[] active = getActiveNotifications();
            if (active != null) {
                for (StatusBarNotification sbn : active) {
                    onNotificationPosted(sbn);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (sbn.isClearable() && NotificationAppManager.getInstance().isBlocked(sbn.getPackageName())) {
            cancelNotification(sbn.getKey());
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }
}
