/*
 * A lazily created singleton that registers with the app event bus in its constructor and handles
 * ItemResult events. A result passes on if it is flagged, scores at virus level and its package is
 * not on the ignore list. For such a result it builds a VirusBean, starts the virus dialog
 * activity and posts a notification tagged with the package name. cancelNotification removes that
 * notification using the same tag and id. No events are handled until getInstance has been called
 * once.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.hi.security.R;
import com.hi.security.application.SecurityApplication;
import com.hi.security.function.virusmonitor.view.NotificationClearReceiver;
import com.hi.security.function.virusmonitor.view.TransparentActivity;
import com.hi.security.function.virusmonitor.view.VirusDialogActivity;
import com.hi.security.scan.result.bean.VirusBean;

/**
 * Raises the virus popup and the virus notification when an install-time scan (ItemResult with
 * its flag set) finds a virus, and takes the notification down again.
 */
public class VirusNotifier {
    private static final String CHANNEL_ID = "virus";
    /**
     * Kept for good once created, which keeps the bus registration alive.
     */
    private static VirusNotifier instance;

    private VirusNotifier() {
        SecurityApplication.getEventBus().register(this);
    }

    public static synchronized VirusNotifier getInstance() {
        if (instance == null) {
            instance = new VirusNotifier();
        }
        return instance;
    }

    public void onEventMainThread(ItemResult result) {
        LeveledScanResult item = result.item;
        // The package-name check matters because the name is later hashed and used as the
        // notification tag.
        if (!result.flagged || item == null || item.getPackageName() == null
                || !CloudScanHelper.isVirusLevel(item.getScore())) {
            return;
        }
        Context context = SecurityApplication.getAppContext();
        if (WhitelistUtils.isIgnored(context, item.getPackageName())) {
            return;
        }
        VirusBean bean = new VirusBean();
        bean.packageName = item.getPackageName();
        bean.appName = AppUtils.getAppName(context, bean.packageName);
        bean.md5 = item.getMd5();
        bean.level = item.getScore();
        bean.virusName = item.getResult();
        bean.virusType = item.getCategory();
        bean.summary = item.getSummary();
        // Records the time of detection as the install time.
        bean.installTime = System.currentTimeMillis();
        showPopup(context, bean);
        showNotification(context, bean);
    }

    private void showPopup(Context context, VirusBean bean) {
        context.startActivity(dialogIntent(context, bean));
    }

    private Intent dialogIntent(Context context, VirusBean bean) {
        Intent intent = new Intent(context, VirusDialogActivity.class);
        intent.putExtra("extra_virus_info", bean);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private void showNotification(Context context, VirusBean bean) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Creating an existing channel again keeps the user's
        // settings for it.
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.virus_notification_channel), NotificationManager.IMPORTANCE_HIGH));
        }
        // FLAG_UPDATE_CURRENT swaps in the new extras when a matching PendingIntent already
        // exists. The three PendingIntents share a request code but differ by target, so they do
        // not collide.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        // cancelNotification derives the id the same way, so both places must stay in step.
        // Packages whose names hash to the same value are still kept apart by the tag.
        int id = bean.packageName.hashCode();
        Intent open = new Intent(context, TransparentActivity.class);
        open.setAction("com.hi.security.action.notification.safeopen");
        open.putExtra("extra_key_package_name", bean.packageName);
        Intent clear = new Intent(context, NotificationClearReceiver.class);
        // NotificationClearReceiver receives type 0 and the bean when the user dismisses the
        // notification.
        clear.putExtra("notification_key_type", 0);
        clear.putExtra("virus", bean);
        // Falls back to the package name when no app name was found.
        String name = TextUtils.isEmpty(bean.appName) ? bean.packageName : bean.appName;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_apk_default)
                .setContentTitle(context.getString(R.string.virus_notification_title, name))
                .setContentText(context.getString(R.string.virus_notification_text))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, dialogIntent(context, bean), flags))
                .setDeleteIntent(PendingIntent.getBroadcast(context, id, clear, flags))
                .addAction(0, context.getString(R.string.virus_notification_safe_open),
                        PendingIntent.getActivity(context, id, open, flags));
        nm.notify(bean.packageName, id, builder.build());
    }

    public void cancelNotification(String packageName) {
        NotificationManager nm = (NotificationManager) SecurityApplication.getAppContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The tag and id must match those used by notify. Calling this for a package that was
        // never notified does nothing.
        nm.cancel(packageName, packageName.hashCode());
    }
}
