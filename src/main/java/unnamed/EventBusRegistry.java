/*
 * Loads app icons into ImageViews off the main thread and caches up to 64 of them by package name,
 * in one process-wide instance bound to the application context. Objects that show icons register;
 * when the last one unregisters, the cache is emptied. The view's tag holds the package it
 * currently wants, so a late result from an earlier request is dropped.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.widget.ImageView;

import com.hi.security.application.SecurityApplication;

import java.util.HashSet;
import java.util.Set;

/**
 * Loads app icons for the lock screens, on a worker thread and through a cache. The screens
 * using it register; the cache is dropped when the last one unregisters.
 */
public class EventBusRegistry {
    private static EventBusRegistry instance;

    private final Context context;
    private final Set<Object> users = new HashSet<Object>();
    private final LruCache<String, Drawable> icons = new LruCache<String, Drawable>(64);

    private EventBusRegistry(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized void init(Context context) {
        // A different application context replaces the instance, so the new one starts with an
        // empty cache and no registered users.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new EventBusRegistry(context);
        }
    }

    public static synchronized EventBusRegistry getInstance() {
        init(SecurityApplication.getAppContext());
        return instance;
    }

    public synchronized void register(Object user) {
        users.add(user);
    }

    public synchronized void unregister(Object user) {
        users.remove(user);
        if (users.isEmpty()) {
            icons.evictAll();
        }
    }

    public void loadIcon(final String packageName, final ImageView imageView) {
        // The tag is set before the cache check, so a load still running for an earlier package
        // sees a different tag and leaves the view alone.
        imageView.setTag(packageName);
        Drawable cached = icons.get(packageName);
        if (cached != null) {
            imageView.setImageDrawable(cached);
            return;
        }
        SecurityApplication.execute(new Runnable() {
            @Override
            public void run() {
                final Drawable icon = AppUtils.getAppIcon(context, packageName);
                // A null icon is neither cached nor shown, so the view keeps its old image and a
                // later call tries again.
                if (icon != null) {
                    icons.put(packageName, icon);
                }
                SecurityApplication.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (icon != null && packageName.equals(imageView.getTag())) {
                            imageView.setImageDrawable(icon);
                        }
                    }
                });
            }
        });
    }
}
