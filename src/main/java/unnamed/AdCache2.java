/*
 * Keeps one cached batch of module-24 ads and decides when to fetch a new one. The singleton made
 * by init waits for the first AdSdkInitEvent, then subscribes to network, ad and config events and
 * schedules repeating loads. Every request goes through tryRequest, which refuses while a request
 * is outstanding, while key_gp_out_of_data is not -1, while unexpired ads are cached, or while
 * offline. Both the load schedule and the expiry check measure from the request time stored under
 * bench_ad_request_time, so clearing ads also zeroes it.
 */
package unnamed;

import android.content.Context;

import com.hi.security.application.SecurityApplication;
import com.jiubang.commerce.ad.bean.AdModuleInfoBean;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 广告数据缓存
 */
public class AdCache2 {

    private static final String TAG = AdCache2.class.getSimpleName();

    private Context appContext;
    private ArrayList<AdItem> cachedAds;
    private AdsUpdateListener listener;

    private int requestCount = 0;

    /**
     * doRequest sets both requesting and requestPending, and only a module-24 AdEvent clears both.
     * A network change clears requesting alone, so tryRequest still returns early on
     * requestPending until the ad result arrives.
     */
    private boolean requesting = false;
    private boolean requestPending;

    private boolean initialized = false;

    private static AdCache2 instance = null;

    private AdCache2(Context context) {
        this.appContext = context.getApplicationContext();
        this.cachedAds = new ArrayList<AdItem>();

        // One-shot subscriber: it unregisters itself on the first SDK init event, so initCache
        // runs at most once per instance, and until then initialized stays false and tryRequest
        // does nothing.
        SecurityApplication.getEventBus().register(new EventSubscriber<AdSdkInitEvent>() {
            @Override
            public void onEventMainThread(AdSdkInitEvent event) {
                SecurityApplication.getEventBus().unregister(this);
                initCache();
            }
        });
    }

    private void initCache() {
        SecurityApplication.getEventBus().register(eventSubscriber);
        initialized = true;
        Logger2.log(TAG, "初始化缓存广告");

            PreferenceStore store = AppComponents.getInstance().getPreferences();
            if (store != null) {
                Logger2.log(TAG, "计算下次加载时间");
                long lastRequestTime = store.getLong("bench_ad_request_time", -1L);
                Logger2.log(TAG, "下次加载时间:" + (lastRequestTime + 43200000L - System.currentTimeMillis() - 5000) + "-----上次加载时间："+lastRequestTime);
                // Time left until 12 hours (43,200,000 ms) after the last request, less 5 seconds.
                // Example: a request 2 hours ago gives 36,000,000 - 5,000 = 35,995,000 ms. A
                // missing time (-1) or any result under 6,000 ms loads after 100 ms instead.
                long duration = lastRequestTime + 43200000L - System.currentTimeMillis() - 5000;
                if (duration < 6000) {
                    scheduleLoad(100);
                } else {
                    scheduleLoad(duration);
                    // When the next load is far off, a separate one-time loadAd(24) call is made
                    // 500 ms later, without going through the tryRequest checks.
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            AdLoader.getInstance().loadAd(24);
                        }
                    }, 500);
                }
            } else {
                scheduleLoad(100);
            }
        }

    private void scheduleLoad(long delay) {
        // Delays under 100 ms are raised to 100 ms. Each call starts its own Timer, which repeats
        // every 12 hours plus one minute (43,260,000 ms) and resets requestCount before
        // requesting.
        long actualDelay = delay >= 100 ? delay : 100;
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                requestCount = 0;
                Logger2.log(TAG, "到时加载广告");
                requestAd();
            }
        }, actualDelay, 43200000 + 60000);
    }

    public static void init(Context context) {
        instance = new AdCache2(context);
    }

    public static AdCache2 getInstance() {
        return instance;
    }

    private final Object eventSubscriber = new Object() {
        public void onEventMainThread(NetworkChangeEvent event) {
            requesting = false;
            Logger2.log(TAG, "网络变化，准备请求广告");
            requestAd();
        }

        public void onEventMainThread(AdEvent event) {
                 // Only module-24 results are handled. The in-flight flags are cleared even on a
                 // null or empty result, but the cache is replaced only when at least one ad
                 // arrives.
                 if (event.isModule(24)) {
                    requesting = false;
                    requestPending = false;
                    AdModuleInfoBean moduleInfo = event.getModuleInfo();
                    ArrayList<AdInfo> adInfo = event.getAdInfos();
                    if (adInfo != null && adInfo.size() > 0) {
                        requestCount = 0;
                        Logger2.log(TAG, "广告加载成功");
                        ArrayList<AdItem> items = new ArrayList<AdItem>();
                        for (AdInfo info : adInfo) {
                            items.add(AdConverter.convert(info, moduleInfo));
                        }
                        storeAds(items);
                    } else {
                        Logger2.log(TAG, "广告加载失败");
                    }
                }
             }

        public void onEventMainThread(ConfigChangedEvent event) {
            // Any value other than -1 clears the cache; otherwise a request is attempted when
            // nothing usable is cached.
            if(AppComponents.getInstance().getPreferences().getInt("key_gp_out_of_data", -1) != -1){
                Logger2.log(TAG, "用户订阅，清除广告");
                clearAds();
            }else{
                if(!hasAds()){
                    requestAd();
                }
            }
        }
    };

    public void requestAd() {
        Logger2.log(TAG, "调用广告请求");
        tryRequest();
    }

    private void tryRequest() {
        if (!initialized || requestPending) {
            return;
        }
        if (requesting) {
            Logger2.log(TAG, "广告已请求还未收到结果，不请求广告");
            return;
        }
        PreferenceStore store = AppComponents.getInstance().getPreferences();
        if (store != null && store.getInt("key_gp_out_of_data", -1) != -1) {
            Logger2.log(TAG, "订阅用户，不请求广告");
            return;
        }
        clearIfExpired();
        if (!cachedAds.isEmpty()) {
            Logger2.log(TAG, "广告未过期，不请求广告");
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(appContext)) {
            Logger2.log(TAG, "没有网络，不请求广告");
            return;
        }
        doRequest();
    }

    private void doRequest() {
        requesting = true;
        requestPending = true;
        Logger2.log(TAG, "联网请求广告");
        PreferenceStore store = AppComponents.getInstance().getPreferences();
        if (store != null) {
            // Stamped when the request is made, not when ads arrive; isExpired and initCache both
            // measure from this value.
            store.putLong("bench_ad_request_time", System.currentTimeMillis());
            Logger2.log(TAG, "联网请求广告，保存请求时间");
        }
        AdLoader.getInstance().loadAd(24, 1, true);
    }

    private void storeAds(ArrayList<AdItem> items) {
        if (cachedAds == null) {
            cachedAds = new ArrayList<>();
        } else {
            cachedAds.clear();
        }
        cachedAds.addAll(items);
        if (listener != null) {
            listener.onAdsUpdated();
        }
        Logger2.log(TAG, "配置广告成功，保存填充时间");
    }

    private boolean isExpired() {
        long effectiveTime = 0L;
        // The validity window depends only on the first cached ad: 24 hours for a Facebook ad, 1
        // hour for a content or app install ad, and 0 for any other ad or an empty cache.
        if (cachedAds != null && cachedAds.size() > 0) {
            if (cachedAds.get(0) != null && cachedAds.get(0).isFacebookAd()) {
                effectiveTime = 86400000L;
            } else if(cachedAds.get(0) != null && (cachedAds.get(0).isContentAd() || cachedAds.get(0).isAppInstallAd())){
                effectiveTime = 1 * 60 * 60 * 1000L;
            }else if(cachedAds.get(0) != null){
                effectiveTime = 0L;
            }
        }
        Logger2.log(TAG, "判断是否过期，过期时间：" + effectiveTime);
        boolean expired = true;
        PreferenceStore store = AppComponents.getInstance().getPreferences();
        if (store != null) {
            long lastReqTime = store.getLong("bench_ad_request_time", -1L);
            Logger2.log(TAG, "判断是否过期，上次时间：" + lastReqTime + "当前时间：" + System.currentTimeMillis());
            // With a window of 0, any elapsed time counts as expired, and without a preference
            // store the cache always counts as expired. Example: a Facebook ad requested 25 hours
            // ago exceeds 86,400,000 ms and is expired.
            expired = System.currentTimeMillis() - lastReqTime > effectiveTime;
        }
        return expired;
    }

    private void clearIfExpired() {
        if (isExpired()) {
            Logger2.log(TAG, "广告过期，清除广告");
            clearAds();
        }
    }

    public boolean hasAds() {
        if(AppComponents.getInstance().getPreferences().getInt("key_gp_out_of_data", -1) == 1){
            Logger2.log(TAG, "订阅用户，没有广告");
            return false;
        }else{
            clearIfExpired();
            return !(cachedAds == null || cachedAds.isEmpty());
        }
    }

    public ArrayList<AdItem> getAds() {
        if(AppComponents.getInstance().getPreferences().getInt("key_gp_out_of_data", -1) == 1){
            Logger2.log(TAG, "订阅用户，没有广告");
            return null;
        }else{
            Logger2.log(TAG, "使用广告");
            clearIfExpired();
            // Returns the cached list itself, so callers see later clears and refills; null is
            // returned only when key_gp_out_of_data equals 1.
            return cachedAds;
        }
    }

    public void clearAds() {
        cachedAds.clear();
        PreferenceStore store = AppComponents.getInstance().getPreferences();
        if (store != null) {
            // Zeroing the stored request time makes the next isExpired call report expired, and
            // makes the next initCache schedule a load after 100 ms.
            store.putLong("bench_ad_request_time", 0L);
        }
    }

    public interface AdsUpdateListener {
        void onAdsUpdated();
    }
}
