/*
 * Shows a one-time notification suggesting apps to lock, no earlier than two hours after the app's
 * first start. It runs only while a stored install value is at least 35 and the notification has
 * been neither shown nor clicked. The constructor either shows it at once or sets a wake-up alarm
 * for the two-hour mark, and a receiver registered at runtime turns that broadcast into the same
 * guarded show call. The notification is posted only when AppLockState returns at least three
 * recommended items, but the shown flag is stored after any load, so the attempt happens once.
 * Separately, setEnabled acquires or releases four helper singletons, and hasSetupAppLock reports
 * whether lock setup is complete.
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
import android.graphics.Color;
import android.os.Build;
import android.widget.RemoteViews;

import com.hi.security.MainActivity;
import com.hi.security.R;
import com.hi.security.application.SecurityApplication;
import com.hi.security.function.applock.model.bean.LockerItem;

import java.util.List;

/**
 * Recommend apps to lock.
 *
 */
public class AppLockRecommender {
    private static AppLockRecommender instance = null;
    private RecommendHelper recommendHelper = null;
    private AppLockState lockerManager = null;
    private LockGroupHelper lockerHelper = null;
    /**
     * The true here is overwritten with false by the constructor, so the helpers stay null until
     * setEnabled(true).
     */
    private boolean enabled = true;
    private AppLockLauncher configHelper = null;

    private AppLockRecommender() {
        enabled = false;
        boolean clicked = AppComponents.getInstance().getPreferences().getBoolean("key_applock_recommend_notification_menu_clicked", false);
        boolean shown = AppComponents.getInstance().getPreferences().getBoolean("key_applock_recommend_notification_showed", false);
        // A missing install key reads as -1, which is below 35 and skips everything.
        if (AppComponents.getInstance().getPreferences().getInt("key_install_after_170_first_time", -1) < 35
                || shown || clicked) {
            return;
        }

        long firstRunTime = AppComponents.getInstance().getPreferences().getLong("key_first_start_app_time", 0L);
        // 2 * 60 * 60 * 1000 = 7,200,000 ms, which fits in an int. With firstRunTime at its
        // default 0 the difference is huge, so the notification path runs at once.
        if (System.currentTimeMillis() - firstRunTime >= 2 * 60 * 60 * 1000) {
            showRecommendNotification();
        } else {
            Context context = SecurityApplication.getAppContext();
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP fires at the wall-clock time firstRunTime plus two hours. An equal
            // pending intent for this action replaces any earlier alarm instead of adding one.
            am.set(AlarmManager.RTC_WAKEUP, firstRunTime + 2 * 60 * 60 * 1000, PendingIntent.getBroadcast(context, 0, new Intent("com.hi.security.function.applock.ACTION_APPLOCK_RECOMMEND_NOTIFICATION"), PendingIntent.FLAG_UPDATE_CURRENT));
            // The receiver is registered on the application context, so the alarm broadcast is
            // caught only while this process is running.
            context.registerReceiver(new RecommendReceiver(), new IntentFilter("com.hi.security.function.applock.ACTION_APPLOCK_RECOMMEND_NOTIFICATION"));
        }
    }

    /**
     * Lazy creation: the first call runs the constructor's scheduling logic.
     */
    public static AppLockRecommender getInstance() {
        if (instance == null) {
            instance = new AppLockRecommender();
        }

        return instance;
    }

    public void setEnabled(boolean enabled) {
        // Acts only on a real change. Disabling releases each non-null helper and drops all four
        // references; enabling fetches their singletons again.
        if (this.enabled != enabled) {
            if (!enabled) {
                if (lockerHelper != null) {
                    lockerHelper.release();
                }
                if (configHelper != null) {
                    configHelper.release();
                }
                if (lockerManager != null) {
                    lockerManager.release();
                }
                if (recommendHelper != null) {
                    recommendHelper.release();
                }
                recommendHelper = null;
                lockerManager = null;
                lockerHelper = null;
                configHelper = null;
            } else {
                initHelpers();
            }

            this.enabled = enabled;
        }
    }

    private void initHelpers() {
        recommendHelper = RecommendHelper.getInstance();
        lockerManager = AppLockState.getInstance();
        lockerHelper = LockGroupHelper.getInstance();
        configHelper = AppLockLauncher.getInstance();
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean hasSetupAppLock() {
        PreferenceStore preferences = AppComponents.getInstance().getPreferences();
        // True only when both the email and password flags are stored and the chosen lock kind is
        // usable on the device.
        return preferences.getBoolean("key_has_set_app_locker_email", false)
                && preferences.getBoolean("key_has_set_app_locker_password", false)
                && isLockScreenAvailable();
    }

    private boolean isLockScreenAvailable() {
        // AppLock.isSecure is checked before isGestureSecure; with neither set, no further
        // requirement applies.
        if (AppLock.isSecure) {
            return AppUtils.isSecureAvailable(SecurityApplication.getAppContext());
        } else if (AppLock.isGestureSecure) {
            return AppUtils.isGestureAvailable(SecurityApplication.getAppContext());
        } else {
            return true;
        }
    }

    private void showRecommendNotification() {
        boolean clicked = AppComponents.getInstance().getPreferences().getBoolean("key_applock_recommend_notification_menu_clicked", false);
        boolean shown = AppComponents.getInstance().getPreferences().getBoolean("key_applock_recommend_notification_showed", false);

        // The flags are checked again because the alarm path may run long after the constructor.
        if (clicked || shown) {
            return;
        }

        AppLockState.getInstance().loadRecommendItems(new LockerGroupListener() {
            @Override
            public void onLoaded(List<LockerItem> result) {
                // With fewer than three recommendations nothing is posted, yet the shown flag
                // below is still stored.
                if (result.size() >= 3) {
                    // The icon comes from the first recommended item.
                    final LockerItem item = result.get(0);
                    Context context = SecurityApplication.getAppContext();
                    Notification.Builder builder = new Notification.Builder(context);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Android 8 and later drop a notification without a channel
                        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                                new NotificationChannel("applock", context.getString(R.string.activity_applock_title), NotificationManager.IMPORTANCE_DEFAULT));
                        builder.setChannelId("applock");
                    }
                    builder.setAutoCancel(false);
                    final Notification notification = builder.getNotification();
                    // Auto-cancel ends up on through this flag even though the builder was given
                    // false.
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    notification.when = System.currentTimeMillis();
                    notification.icon = R.drawable.notification_toggle_silver_icon;

                    RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.notification_applock);
                    rv.setImageViewBitmap(R.id.iv_noti_icon,
                            ScreenUtils.drawableToBitmap(AppUtils.getAppIcon(context, item.getPackageName())));

                    // A black system title color selects the dialog title color resource; any
                    // other color selects white.
                    if (NotificationColorHelper.getTitleColor() == Color.BLACK) {
                        rv.setTextColor(R.id.tv_noti_title,
                                context.getResources().getColor(R.color.common_dialog_title));
                    } else {
                        rv.setTextColor(R.id.tv_noti_title,
                                context.getResources().getColor(R.color.white));
                    }

                    rv.setTextViewText(R.id.tv_noti_title,
                            context.getString(R.string.app_lock_recommend_notification_text));
                    notification.contentView = rv;

                    Intent notificationIntent = new Intent(context, MainActivity.class);
                    notificationIntent.putExtra("applock-notification", true);
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) { //Android 4.4 及以上
                        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    }
                    // Request code 1 with FLAG_UPDATE_CURRENT keeps one pending intent, whose
                    // extras are refreshed on each post.
                    PendingIntent contentIntent = PendingIntent.getActivity(context, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    notification.contentIntent = contentIntent;
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Id 105 means a repeat post replaces the same notification instead of adding
                    // a second one.
                    notificationManager.notify(105, notification);
                }

                AppComponents.getInstance().getPreferences().putBoolean("key_applock_recommend_notification_showed", true);
            }
        });

    }

    class RecommendReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action is handled, and it goes through the same guarded show path as the
            // constructor.
            if (intent.getAction().equals("com.hi.security.function.applock.ACTION_APPLOCK_RECOMMEND_NOTIFICATION")) {
                showRecommendNotification();
            }
        }
    }
}
