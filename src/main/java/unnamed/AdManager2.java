/*
 * Keeps one cached batch of ads for ad module 34 in a static singleton and decides when a new
 * batch may be fetched. init builds the instance, which waits for an AdSdkInitEvent before it
 * subscribes to ad and config events; until then requestAd does nothing. requestAd passes guards
 * on the in-flight flags, the key_gp_out_of_data preference, the 45-minute expiry and network
 * state before sendRequest asks AdLoader for ads. The AdEvent handler converts the results to
 * AdItems, refills the cache and notifies the single listener, while hasAds and getAds read that
 * same cache after pruning it when expired.
 */
package unnamed;

import android.content.Context;

import com.hi.security.application.SecurityApplication;
import com.jiubang.commerce.ad.bean.AdModuleInfoBean;

import java.util.ArrayList;

public class AdManager2 {
    private static final String TAG = AdManager2.class.getSimpleName();

    /**
     * Null until init runs; getInstance returns whatever the most recent init call created, so
     * init must come first.
     */
    private static AdManager2 instance;

    private Context appContext;
    private AdLoadCallback listener;

    /**
     * Refilled in place on each successful load, and getAds returns this same list object, so a
     * caller that changes it changes the cache.
     */
    private ArrayList<AdItem> ads;
    /**
     * Time of the last successful load, or 0 after clearAds; a value of 0 makes isExpired true on
     * the next check.
     */
    private long lastLoadTime;
    /**
     * loading and requesting are both set in sendRequest and both cleared only by a module-34
     * AdEvent, so no new request starts until that event arrives.
     */
    private boolean loading = false;
    private boolean initialized = false;

    private boolean requesting;
    /**
     * Start of the current request; reportFilling subtracts it from lastLoadTime to report the
     * load time in whole seconds.
     */
    private long requestStartTime;

    private AdManager2(Context context) {
        this.appContext = context.getApplicationContext();
        this.ads = new ArrayList<AdItem>();
        // One-shot subscriber: on the first AdSdkInitEvent it unregisters itself and installs
        // eventSubscriber, so ad and config events are handled only after that event.
        SecurityApplication.getEventBus().register(new EventSubscriber<AdSdkInitEvent>() {
            @Override
            public void onEventMainThread(AdSdkInitEvent event) {
                SecurityApplication.getEventBus().unregister(this);
                registerListeners();
            }
        });
    }

    private void registerListeners() {
        SecurityApplication.getEventBus().register(eventSubscriber);
        initialized = true;
    }

    /**
     * Each call builds a fresh instance and registers another init subscriber; only the
     * application context is kept.
     */
    public static void init(Context context) {
        instance = new AdManager2(context);
    }

    public static AdManager2 getInstance() {
        return instance;
    }

    public void setListener(AdLoadCallback listener) {
        this.listener = listener;
    }

    public void requestAd() {
        Logger2.log(TAG, "调用广告请求");
        tryRequest();
    }

    /**
     * Requests only when initialized, nothing is in flight, key_gp_out_of_data is at its default
     * of -1, the cache is empty after expiry pruning and the network is up; every other case just
     * logs or returns.
     */
    private void tryRequest() {
        if (initialized) {
            if (requesting) {
                Logger2.log(TAG, "广告已请求还未收到结果，不请求广告");
            } else if (!loading) {
                if (AppComponents.getInstance().getPreferences().getInt("key_gp_out_of_data", -1) == -1) {
                    clearExpired();
                    // Non-empty here means a load from within the last 45 minutes is still cached.
                    if (!ads.isEmpty()) {
                        Logger2.log(TAG, "广告未过期，不请求广告");
                    } else {
                        if (!NetworkUtil.isNetworkAvailable(appContext)) {
                            Logger2.log(TAG, "没有网络，不请求广告");
                        } else {
                            sendRequest();
                        }
                    }
                } else {
                    Logger2.log(TAG, "订阅用户，不请求广告");
                }
            }
        }
    }

    private void sendRequest() {
        loading = true;
        requesting = true;
        requestStartTime = System.currentTimeMillis();
        reportRequest();
        Logger2.log(TAG, "联网请求广告");
        AdLoader.getInstance().loadAd(34, 1, false);
    }

    /**
     * Stamps lastLoadTime before reportFilling so the reported duration runs from sendRequest to
     * this point, then notifies the listener if one is set.
     */
    private void onAdsLoaded(ArrayList<AdItem> newAds) {
        lastLoadTime = System.currentTimeMillis();
        if (ads == null) {
            ads = new ArrayList<AdItem>();
        } else {
            ads.clear();
        }
        ads.addAll(newAds);
        reportFilling();
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    private boolean isExpired() {
        // 2,700,000 ms is 45 minutes; with lastLoadTime at 0 the difference is the whole clock
        // value, so a never-loaded or cleared cache counts as expired.
        return System.currentTimeMillis() - lastLoadTime > 2700000L;
    }

    private void clearExpired() {
        if (isExpired()) {
            if (ads != null) {
                Logger2.log(TAG, "广告过期，清除广告");
                ads.clear();
            }
        }
    }

    public boolean hasAds() {
        boolean result;
        // Only a stored value of 1 reports no ads here; any other value falls through to the
        // expiry check.
        if (AppComponents.getInstance().getPreferences().getInt("key_gp_out_of_data", -1) == 1) {
            Logger2.log(TAG, "订阅用户，没有广告");
            result = false;
        } else {
            clearExpired();
            result = !(ads == null || ads.isEmpty());
        }
        return result;
    }

    public ArrayList<AdItem> getAds() {
        // Returns null for a stored 1, otherwise the live cache list, which may be empty after
        // expiry pruning.
        if (AppComponents.getInstance().getPreferences().getInt("key_gp_out_of_data", -1) == 1) {
            Logger2.log(TAG, "订阅用户，没有广告");
            return null;
        }
        Logger2.log(TAG, "使用广告");
        clearExpired();
        return ads;
    }

    public void clearAds() {
        ads.clear();
        // Zeroing the time makes the next tryRequest see an empty, expired cache, so it may fetch
        // again.
        lastLoadTime = 0;
    }

    private void reportRequest() {
        Statistics101Bean statistic = new Statistics101Bean();
        statistic.operateId = "adv_request";
        statistic.entrance = "3";
        StatisticsUploader.upload101Bean(statistic);
    }

    private void reportFilling() {
        Statistics101Bean statistic = new Statistics101Bean();
        statistic.operateId = "adv_filling";
        statistic.entrance = "3";
        // The tab is chosen from the first ad only: 1, 2 or 3 by its kind; with no ads it is not
        // assigned.
        if (ads != null && !ads.isEmpty()) {
            AdItem ad = ads.get(0);
            if (ad.isFacebookAd()) {
                statistic.tab = "1";
            } else if (ad.isContentAd() || ad.isAppInstallAd()) {
                statistic.tab = "2";
            } else {
                statistic.tab = "3";
            }
        }
        // Integer division truncates, so a load that took 3,500 ms is reported as "3".
        statistic.remark = String.valueOf((lastLoadTime - requestStartTime) / 1000);
        StatisticsUploader.upload101Bean(statistic);
    }

    /**
     * Plain object whose two onEventMainThread overloads handle AdEvent and ConfigChangedEvent
     * once registerListeners has put it on the event bus.
     */
    private final Object eventSubscriber = new Object() {
        public void onEventMainThread(AdEvent event) {
            if (event.isModule(34)) {
                // Flags are cleared on success and failure alike, so a failed load lets the next
                // requestAd try again; on failure the old cache and the listener are left
                // untouched.
                loading = false;
                requesting = false;
                AdModuleInfoBean moduleInfo = event.getModuleInfo();
                ArrayList<AdInfo> adInfos = event.getAdInfos();
                if (adInfos != null) {
                    Logger2.log(TAG, "广告请求成功");
                    ArrayList<AdItem> newAds = new ArrayList<>();
                    for (AdInfo adInfo : adInfos) {
                        AdItem ad = AdConverter.convert(adInfo, moduleInfo);
                        newAds.add(ad);
                    }
                    onAdsLoaded(newAds);
                } else {
                    Logger2.log(TAG, "广告请求失败");
                }
            }
        }

        public void onEventMainThread(ConfigChangedEvent event) {
            //用户订阅手动清除广告
            if (AppComponents.getInstance().getPreferences().getInt("key_gp_out_of_data", -1) != -1) {
                Logger2.log(TAG, "用户订阅，清除广告");
                clearAds();
            }
        }
    };

    /**
     * Called after each successful load has refilled the cache; a failed load does not call it.
     */
    public interface AdLoadCallback {
        void onAdLoaded();
    }
}
