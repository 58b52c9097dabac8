/*
 * Registers itself on the application context at construction for screen-off and
 * close-system-dialogs broadcasts and passes them to the callback. Screen-off is passed on
 * directly, and close-dialogs is passed on by its "reason" extra. release unregisters only once
 * and clears the callback, so later broadcasts are ignored and a second release does nothing.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Watches for the user leaving the screen: Home, Recents (from the close-system-dialogs
 * broadcast's reason) and screen-off. Call release() when done.
 */
public class UsageWatcher extends BroadcastReceiver {
    private Context context;
    private UsageWatcherCallback callback;

    public UsageWatcher(Context context, UsageWatcherCallback callback) {
        // The application context keeps the registration from holding an Activity, and release
        // must unregister on this same context.
        this.context = context.getApplicationContext();
        this.callback = callback;
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        this.context.registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The callback is null after release, so a broadcast that was already on its way is
        // dropped.
        if (callback == null) {
            return;
        }
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            callback.onScreenOff();
        } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            String reason = intent.getStringExtra("reason");
            if ("homekey".equals(reason)) {
                callback.onHomePressed();
            } else if ("recentapps".equals(reason)) {
                callback.onRecentAppsPressed();
            }
        }
    }

    public void release() {
        // The callback also serves as the registered flag, which prevents a second
        // unregisterReceiver; that call would throw IllegalArgumentException.
        if (callback != null) {
            callback = null;
            context.unregisterReceiver(this);
        }
    }
}
