/*
 * Keeps an in-memory set of blocked package names, loaded from the app data store on first use.
 * getInstance hands out one process-wide instance. Every read and write of the set happens under
 * the instance lock, so the loadApps worker thread and the listener service can use it at the same
 * time. loadApps builds a display list that marks which launchable apps are in the set.
 */
package unnamed;

import android.content.Context;

import com.hi.security.application.SecurityApplication;
import com.hi.security.notification.NotificationAppBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The apps whose notifications are kept out of the status bar, stored in the notification_apps
 * table. The listener service asks isBlocked for each posted notification.
 */
public class NotificationAppManager {
    private static NotificationAppManager instance;
    /**
     * Null until getBlocked first runs; it then holds the keys of the stored notification map.
     */
    private Set<String> blocked;

    public static synchronized NotificationAppManager getInstance() {
        if (instance == null) {
            instance = new NotificationAppManager();
        }
        return instance;
    }

    /**
     * Lists the launchable apps except this one, switched-on apps first, then by label. The
     * callback runs on a worker thread.
     */
    public void loadApps(final NotificationAppsCallback callback) {
        SecurityApplication.execute(new Runnable() {
            @Override
            public void run() {
                Context context = SecurityApplication.getAppContext();
                Set<String> enabled;
                synchronized (NotificationAppManager.this) {
                    // Copied under the lock so the long app scan below reads a snapshot instead of
                    // the live set.
                    enabled = new HashSet<>(getBlocked());
                }
                List<NotificationAppBean> list = new ArrayList<>();
                // Passing the launcher list through a set first makes a package with several
                // launcher entries appear only once.
                for (String pkg : new HashSet<>(AppUtils.getLauncherPackageNames(context))) {
                    if (pkg.equals(context.getPackageName())) {
                        continue;
                    }
                    NotificationAppBean bean = new NotificationAppBean();
                    bean.packageName = pkg;
                    bean.label = AppUtils.getAppName(context, pkg);
                    bean.enabled = enabled.contains(pkg);
                    list.add(bean);
                }
                Collections.sort(list, new Comparator<NotificationAppBean>() {
                    @Override
                    public int compare(NotificationAppBean o1, NotificationAppBean o2) {
                        if (o1.enabled != o2.enabled) {
                            // Example: an enabled "Zoo" sorts before a disabled "App"; among
                            // disabled apps "app" precedes "Browser" because case is ignored.
                            // String.valueOf turns a null label into "null" rather than throwing.
                            return o1.enabled ? -1 : 1;
                        }
                        return String.valueOf(o1.label).compareToIgnoreCase(String.valueOf(o2.label));
                    }
                });
                callback.onAppsLoaded(list);
            }
        });
    }

    public void addPackages(List<String> packages) {
        List<String> added = new ArrayList<>();
        synchronized (this) {
            for (String pkg : packages) {
                // add returns false for a package already in the set, so only new packages are
                // saved and an input duplicate is saved once.
                if (getBlocked().add(pkg)) {
                    added.add(pkg);
                }
            }
        }
        // The store is written outside the lock, and not at all when every package was already
        // blocked.
        if (!added.isEmpty()) {
            AppComponents.getInstance().getAppDataStore().saveNotificationApps(added);
        }
    }

    public void removePackage(String packageName) {
        synchronized (this) {
            getBlocked().remove(packageName);
        }
        AppComponents.getInstance().getAppDataStore().isNotificationApp(packageName);
    }

    public synchronized boolean isBlocked(String packageName) {
        return getBlocked().contains(packageName);
    }

    private synchronized Set<String> getBlocked() {
        if (blocked == null) {
            blocked = new HashSet<>(AppComponents.getInstance().getAppDataStore().getNotificationMap().keySet());
        }
        return blocked;
    }
}
