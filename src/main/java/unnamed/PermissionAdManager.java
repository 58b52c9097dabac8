/*
 * Keeps one manager per package name in a static map. The first getInstance for a package creates
 * the manager and starts an ad request; later calls return the same one. The result arrives as an
 * AdEvent on the event bus; the subscriber converts it to AdItems, stores them and posts
 * AdLoadedEvent. destroy removes the manager, so the next getInstance starts a fresh load.
 */
package unnamed;

import com.hi.security.application.SecurityApplication;
import com.jiubang.commerce.ad.bean.AdModuleInfoBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The native ad of one package's permission alert: loaded when first asked for, announced with
 * AdLoadedEvent, dropped by destroy().
 */
public class PermissionAdManager {
    public static final String TAG = "PermissionAdManager";
    private static final int ENTRANCE = 36;
    private static final Map<String, PermissionAdManager> managers = new HashMap<>();

    private final String packageName;
    private ArrayList<AdItem> ads;

    private final Object subscriber = new Object() {
        public void onEventMainThread(AdEvent event) {
            // Events for other module ids are ignored, and the subscriber stays registered for a
            // later matching one.
            if (!event.isModule(ENTRANCE)) {
                return;
            }
            // Unregisters on the first matching event, even if it carries no ads, so one load
            // yields at most one result.
            SecurityApplication.getEventBus().unregister(this);
            ArrayList<AdInfo> infos = event.getAdInfos();
            if (infos == null) {
                return;
            }
            AdModuleInfoBean moduleInfo = event.getModuleInfo();
            ArrayList<AdItem> items = new ArrayList<>();
            for (AdInfo info : infos) {
                items.add(AdConverter.convert(info, moduleInfo));
            }
            ads = items;
            Logger2.log(TAG, "ads loaded for " + packageName);
            SecurityApplication.getEventBus().post(new AdLoadedEvent(packageName, ads));
        }
    };

    private PermissionAdManager(String packageName) {
        this.packageName = packageName;
    }

    public static synchronized PermissionAdManager getInstance(String packageName) {
        PermissionAdManager manager = managers.get(packageName);
        if (manager == null) {
            manager = new PermissionAdManager(packageName);
            managers.put(packageName, manager);
            manager.load();
        }
        return manager;
    }

    private void load() {
        // Without an AdLoader nothing is requested and ads stays null. hasAd is then false until
        // this manager is destroyed and created again.
        if (AdLoader.getInstance() == null) {
            return;
        }
        SecurityApplication.getEventBus().register(subscriber);
        AdLoader.getInstance().loadAd(ENTRANCE, 1, false);
    }

    public boolean hasAd() {
        return ads != null && !ads.isEmpty();
    }

    public ArrayList<AdItem> getAds() {
        return ads;
    }

    public void destroy() {
        synchronized (PermissionAdManager.class) {
            managers.remove(packageName);
        }
        if (SecurityApplication.getEventBus().isRegistered(subscriber)) {
            SecurityApplication.getEventBus().unregister(subscriber);
        }
        ads = null;
    }
}
