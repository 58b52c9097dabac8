/*
 * Keeps track of which app components the app lock guards and stores its password, unlock mode and
 * e-mail. Lock state lives in LockerStorage and is mirrored in a lazily loaded in-memory set of
 * flattened component names, which the lock and unlock calls update after writing to storage. Both
 * stores sit over the database store from AppComponents and are rebuilt whenever that object
 * changes. The load methods query launchable apps on a worker thread and report to a listener.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.hi.security.application.SecurityApplication;
import com.hi.security.function.applock.model.bean.LockerGroup;
import com.hi.security.function.applock.model.bean.LockerItem;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app lock's state: which components are locked (LockerStorage), the password with its
 * unlock mode and the e-mail (SecureSettingsStore). Loads run on a worker thread.
 */
public class AppLockState {
    private static final String KEY_PASSWORD = "applock_password";
    private static final String KEY_PASSWORD_MODE = "applock_password_mode";
    private static final String KEY_EMAIL = "applock_email";

    private static AppLockState instance;

    /**
     * Remembers which database store the two stores were built over, so checkStores can detect a
     * replacement by identity.
     */
    private AppDataStore dataStore;
    private LockerStorage lockerStorage;
    private SecureSettingsStore secureStore;
    /**
     * Cache of flattened names such as "pkg/cls"; null means it must be read from storage again.
     */
    private Set<String> lockedComponents;

    public static synchronized AppLockState getInstance() {
        if (instance == null) {
            instance = new AppLockState();
        }
        return instance;
    }

    /**
     * The lock stores over the application's database; made again when the application's
     * components were.
     */
    private synchronized void checkStores() {
        AppDataStore current = AppComponents.getInstance().getAppDataStore();
        if (current != dataStore) {
            dataStore = current;
            lockerStorage = new LockerStorage(SecurityApplication.getAppContext(), current);
            secureStore = new SecureSettingsStore(SecurityApplication.getAppContext(), current);
            // Clearing the cache forces the locked set to be read from the new database on next
            // use.
            lockedComponents = null;
        }
    }

    private synchronized LockerStorage getLockerStorage() {
        checkStores();
        return lockerStorage;
    }

    private synchronized SecureSettingsStore getSecureStore() {
        checkStores();
        return secureStore;
    }

    /**
     * The flattened locked components, read from the storage once.
     */
    private synchronized Set<String> getLockedComponents() {
        checkStores();
        if (lockedComponents == null) {
            lockedComponents = new HashSet<String>();
            // Runs inside the synchronized method, so concurrent callers cannot both fill the set.
            List<ComponentName> components = getLockerStorage().getLockedComponents();
            if (components != null) {
                for (ComponentName cn : components) {
                    lockedComponents.add(cn.flattenToString());
                }
            }
        }
        return lockedComponents;
    }

    /**
     * Whether any locked component belongs to the package.
     */
    public synchronized boolean isLocked(String packageName) {
        for (String component : getLockedComponents()) {
            // The trailing "/" prevents a package from matching a longer one; "com.a" does not
            // match "com.ab/Main".
            if (component.startsWith(packageName + "/")) {
                return true;
            }
        }
        return false;
    }

    public void lockItems(LockerItem... items) {
        // Storage is written before the cache, so a cache loaded inside the loop already holds the
        // items and add simply finds them present.
        getLockerStorage().insertLockers(items);
        synchronized (this) {
            for (LockerItem item : items) {
                getLockedComponents().add(item.componentName.flattenToString());
            }
        }
        SecurityApplication.postEvent(new LockStateEvent());
    }

    public void unlockItems(LockerItem... items) {
        getLockerStorage().deleteLockers(items);
        synchronized (this) {
            for (LockerItem item : items) {
                getLockedComponents().remove(item.componentName.flattenToString());
            }
        }
        SecurityApplication.postEvent(new LockStateEvent());
    }

    /**
     * Forgets every locked component of a removed package.
     */
    public void removePackage(String packageName) {
        getLockerStorage().deleteLockersByPackage(packageName);
        synchronized (this) {
            // Dropping the whole cache is simpler than finding every entry with the package
            // prefix; the next lookup reloads from storage, where they are gone.
            lockedComponents = null;
        }
        SecurityApplication.postEvent(new LockStateEvent());
    }

    /**
     * All launchable apps but this one, sorted by label, each marked locked or not.
     */
    public void loadLockerGroup(final LockerGroupListener listener) {
        SecurityApplication.execute(new Runnable() {
            @Override
            public void run() {
                LockerGroup group = new LockerGroup();
                group.getItems().addAll(queryLauncherItems());
                // The listener is called on the worker thread; only loadEmail switches back to the
                // main thread.
                listener.onLoaded(group);
            }
        });
    }

    public void loadLockedItems(final LockerGroupListener listener) {
        SecurityApplication.execute(new Runnable() {
            @Override
            public void run() {
                List<LockerItem> items = new ArrayList<LockerItem>();
                for (LockerItem item : queryLauncherItems()) {
                    if (item.isLocked) {
                        items.add(item);
                    }
                }
                listener.onLoaded(items);
            }
        });
    }

    /**
     * The installed apps of SystemItemFactory's recommended list that are not locked yet.
     */
    public void loadRecommendItems(final LockerGroupListener listener) {
        SecurityApplication.execute(new Runnable() {
            @Override
            public void run() {
                List<String> recommended = RecommendHelper.getInstance().getPackages();
                List<LockerItem> items = new ArrayList<LockerItem>();
                for (LockerItem item : queryLauncherItems()) {
                    // Already locked apps are left out, so the suggestions only offer apps that
                    // can still be locked.
                    if (!item.isLocked && recommended.contains(item.packageName)) {
                        items.add(item);
                    }
                }
                listener.onLoaded(items);
            }
        });
    }

    /**
     * Answers on the main thread with the stored e-mail, or "" when none.
     */
    public void loadEmail(final LockerGroupListener listener) {
        SecurityApplication.execute(new Runnable() {
            @Override
            public void run() {
                final String email = getEmail();
                SecurityApplication.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(email);
                    }
                });
            }
        });
    }

    public String getEmail() {
        String email = getSecureStore().getSecureValue(KEY_EMAIL);
        // Callers always get a non-null string.
        return email == null ? "" : email;
    }

    public void saveEmail(String email) {
        getSecureStore().saveKeyValues(KEY_EMAIL, email, KEY_EMAIL, email);
        AppComponents.getInstance().getPreferences().putBoolean("key_has_set_app_locker_email", true);
    }

    /**
     * Stores the password with the mode it was entered in, and makes that mode the unlock mode.
     */
    public void savePassword(String password, int mode) {
        // The mode is stored as text next to the password, so checkPassword can require both.
        getSecureStore().saveKeyValues(KEY_PASSWORD, password, KEY_PASSWORD_MODE, String.valueOf(mode));
        AppLockSettings.getInstance().setUnlockMode(mode);
        AppComponents.getInstance().getPreferences().putBoolean("key_has_set_app_locker_password", true);
    }

    public boolean isPasswordSet() {
        return !TextUtils.isEmpty(getSecureStore().getSecureValue(KEY_PASSWORD));
    }

    /**
     * True when the input matches the stored password and was entered in the stored mode.
     */
    public boolean checkPassword(String input, int mode) {
        String password = getSecureStore().getSecureValue(KEY_PASSWORD);
        // Both parts must match; a password "1234" saved in mode 2 fails checkPassword("1234", 1).
        return !TextUtils.isEmpty(password) && password.equals(input)
                && String.valueOf(mode).equals(getSecureStore().getSecureValue(KEY_PASSWORD_MODE));
    }

    public boolean isInitialized() {
        return AppComponents.getInstance().getPreferences().getBoolean("key_app_locker_initialized", false);
    }

    /**
     * Marks the app lock as set up and starts watching the foreground.
     */
    public void initialize() {
        AppComponents.getInstance().getPreferences().putBoolean("key_app_locker_initialized", true);
        // The flag is written first because AppLockLauncher.start returns early while the app lock
        // is not initialized.
        AppLockLauncher.getInstance().start(SecurityApplication.getAppContext());
    }

    /**
     * Drops the cached lock state; it is read again on next use.
     */
    public synchronized void release() {
        // The stores are kept; only the locked set is read again on next use.
        lockedComponents = null;
    }

    private List<LockerItem> queryLauncherItems() {
        Context context = SecurityApplication.getAppContext();
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<LockerItem> items = new ArrayList<LockerItem>();
        Set<String> locked;
        synchronized (this) {
            // A copy is taken under the lock so the slower package manager queries below run
            // without holding it.
            locked = new HashSet<String>(getLockedComponents());
        }
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            // This app's own launcher entry is never offered for locking.
            if (context.getPackageName().equals(info.activityInfo.packageName)) {
                continue;
            }
            LockerItem item = new LockerItem();
            item.setTarget(info.activityInfo.packageName, info.activityInfo.name);
            CharSequence label = info.loadLabel(pm);
            // Falls back to the package name so sorting never sees a null label.
            item.setLabel(label == null ? info.activityInfo.packageName : label.toString());
            item.isLocked = locked.contains(item.componentName.flattenToString());
            items.add(item);
        }
        // Collator sorts labels by the current locale's rules rather than by raw character codes.
        final Collator collator = Collator.getInstance();
        Collections.sort(items, new Comparator<LockerItem>() {
            @Override
            public int compare(LockerItem one, LockerItem two) {
                return collator.compare(one.getLabel(), two.getLabel());
            }
        });
        return items;
    }
}
