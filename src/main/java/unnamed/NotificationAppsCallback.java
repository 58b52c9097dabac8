package unnamed;

import com.hi.security.notification.NotificationAppBean;

import java.util.List;

/**
 * Receives the app list of the notification manager; may be called off the main thread.
 */
public interface NotificationAppsCallback {
    void onAppsLoaded(List<NotificationAppBean> list);
}
