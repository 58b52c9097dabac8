package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.hi.security.application.SecurityApplication;

/**
 * The ad managers' way to the ad SDK: it fronts AdDataManager and runs every load on the main
 * thread, where AdDataManager keeps its caches.
 */
public class AdLoader {
    private static AdLoader instance;
    private final Context context;
    private final AdDataManager dataManager;

    private AdLoader(Context context) {
        this.context = context.getApplicationContext();
        dataManager = new AdDataManager(this.context);
    }

    /**
     * Creates the ad managers, then the SDK side, and tells the managers that the SDK is ready.
     */
    public static void init(Context context) {
        AdManager.init(context);
        AdManager2.init(context);
        AdManager3.initialize(context);
        AdRequestManager.init(context);
        AdLoader3.init(context);
        AdCache2.init(context);
        FakeFullAdController.init(context);
        instance = new AdLoader(context);
        SecurityApplication.postEvent(new AdSdkInitEvent());
        // A network that comes back lets the backup cache try again
        context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (NetworkUtil.isNetworkAvailable(c)) {
                    SecurityApplication.postEvent(new NetworkChangeEvent());
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static AdLoader getInstance() {
        return instance;
    }

    /**
     * Loads adNum ads for an entrance; the answer comes as an AdEvent. With useCache a valid
     * cached answer is used and a new one is kept; without, the SDK is always asked.
     */
    public void loadAd(final int entranceId, final int adNum, final boolean useCache) {
        SecurityApplication.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                dataManager.loadAdWithRefresh(entranceId, adNum, context, useCache);
            }
        });
    }

    /**
     * Fills the local cache of an entrance with one ad.
     */
    public void loadAd(final int entranceId) {
        SecurityApplication.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                dataManager.preloadLocalCache(entranceId);
            }
        });
    }
}
