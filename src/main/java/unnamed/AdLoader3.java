/*
 * Keeps a batch of module-23 ads for 45 minutes and fetches a new batch on demand, reporting each
 * request and fill to the statistics uploader. The singleton made by init becomes usable only
 * after the first AdSdkInitEvent, which registers the ad and config subscribers and sets
 * initialized. Callers trigger a fetch with requestAd, which goes through tryRequest's checks, and
 * read the cache with hasAds or getAds. Nothing loads on a schedule, and expiry is measured from
 * when ads were stored rather than when they were requested.
 */
package unnamed;

import android.content.Context;

import com.hi.security.application.SecurityApplication;
import com.jiubang.commerce.ad.bean.AdModuleInfoBean;

import java.util.ArrayList;

public class AdLoader3 {

    private static final String TAG = AdLoader3.class.getSimpleName();

    private Context appContext;
    private ArrayList<AdItem> cachedAds;
    private AdsLoadListener listener;
    /**
     * Time the last batch was stored. It is 0 before any fill and after clearAds, which makes the
     * cache count as expired.
     */
    private long cacheTime;
    private long requestStartTime;

    private boolean requesting;
    /**
     * doRequest sets this together with requesting, and only a module-23 AdEvent clears them, so
     * at most one request is in flight.
     */
    private boolean requestPending = false;

    private boolean initialized = false;

    private static AdLoader3 instance = null;

    private AdLoader3(Context context) {
        this.appContext = context.getApplicationContext();
        this.cachedAds = new ArrayList<AdItem>();

        SecurityApplication.getEventBus().register(new EventSubscriber<AdSdkInitEvent>() {
            @Override
            public void onEventMainThread(AdSdkInitEvent event) {
                SecurityApplication.getEventBus().unregister(this);
                initSubscribe();
            }
        });
    }

    private void initSubscribe() {
        SecurityApplication.getEventBus().register(eventSubscriber);
        initialized = true;
    }

    public static void init(Context context) {
        instance = new AdLoader3(context);
    }

    public static AdLoader3 getInstance() {
        return instance;
    }

    private final Object eventSubscriber = new Object() {

        public void onEventMainThread(AdEvent event) {
            if (event.isModule(23)) {
                requestPending = false;
                requesting = false;
                AdModuleInfoBean moduleInfo = event.getModuleInfo();
                ArrayList<AdInfo> adInfo = event.getAdInfos();
                // Only a null list counts as failure. An empty list is stored, which leaves the
                // cache empty but still resets cacheTime and logs a fill.
                if (adInfo != null) {
                    Logger2.log(TAG, "广告请求成功");
                    ArrayList<AdItem> items = new ArrayList<AdItem>();
                    for (AdInfo info : adInfo) {
                        items.add(AdConverter.convert(info, moduleInfo));
                    }
                    storeAds(items);
                } else {
                    Logger2.log(TAG, "广告请求失败");
                }
            }
        }

        public void onEventMainThread(ConfigChangedEvent event) {
            // Any value other than -1 empties the cache and zeroes cacheTime.
            if(AppComponents.getInstance().getPreferences().getInt("key_gp_out_of_data", -1) != -1){
                Logger2.log(TAG, "用户订阅，清除广告");
                clearAds();
            }
        }
    };

    public void setListener(AdsLoadListener listener) {
        this.listener = listener;
    }

    public void requestAd() {
        Logger2.log(TAG, "调用广告请求");
        tryRequest();
    }

    private void tryRequest() {
        if (!initialized) {
            return;
        }
        if (requesting) {
            Logger2.log(TAG, "广告已请求还未收到结果，不请求广告");
            return;
        }
        if(requestPending) {
            return;
        }
        PreferenceStore store = AppComponents.getInstance().getPreferences();
        if (store != null && store.getInt("key_gp_out_of_data", -1) != -1) {
            Logger2.log(TAG, "订阅用户，不请求广告");
            return;
        }
        // Expired ads are cleared first, so a non-empty cache here holds ads stored within the
        // last 45 minutes.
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
        requestPending = true;
        requesting = true;
        // Kept so logFillEvent can report how long the fill took.
        requestStartTime = System.currentTimeMillis();
        logRequestEvent();
        Logger2.log(TAG, "联网请求广告");
        AdLoader.getInstance().loadAd(23, 1, false);
    }

    private void storeAds(ArrayList<AdItem> items) {
        cacheTime = System.currentTimeMillis();
        if (cachedAds == null) {
            cachedAds = new ArrayList<>();
        } else {
            cachedAds.clear();
        }
        cachedAds.addAll(items);
        // Logged after the list is refilled, so the tab value reflects the new first item.
        logFillEvent();
        if (listener != null) {
            listener.onAdsUpdated();
        }
    }

    private boolean isExpired() {
        // 45 minutes is 2,700,000 ms: ads stored 46 minutes ago are expired, and ads stored 44
        // minutes ago are not.
        return System.currentTimeMillis() - cacheTime > 45 * 60 * 1000L;
    }

    private void clearIfExpired() {
        if (isExpired()) {
            if (cachedAds != null) {
                Logger2.log(TAG, "广告过期，清除广告");
                cachedAds.clear();
            }
        }
    }

    public boolean hasAds() {
        // Only the value 1 hides ads here; other values fall through to the expiry check.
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
            // Returns the live cached list, not a copy; null is returned only when
            // key_gp_out_of_data equals 1.
            return cachedAds;
        }
    }

    public void clearAds() {
        cachedAds.clear();
        cacheTime = 0L;
    }

    private void logRequestEvent() {
        Statistics101Bean bean = new Statistics101Bean();
        bean.operateId = "adv_request";
        bean.entrance = "3";
        StatisticsUploader.upload101Bean(bean);
    }

    private void logFillEvent() {
        Statistics101Bean bean = new Statistics101Bean();
        bean.operateId = "adv_filling";
        bean.entrance = "3";
        if (cachedAds != null && !cachedAds.isEmpty()) {
            AdItem first = cachedAds.get(0);
            // tab encodes the first item's ad type: 1 for Facebook, 2 for an AdMob content or app
            // install ad, 3 for anything else. An empty fill leaves tab unset.
            if (first.isFacebookAd()) {
                bean.tab = "1";
            } else if (first.isContentAd() || first.isAppInstallAd()) {
                bean.tab = "2";
            } else {
                bean.tab = "3";
            }
        }
        // Whole seconds from request to fill, rounded down by integer division: a fill 2,500 ms
        // after the request gives "2".
        bean.remark = String.valueOf((cacheTime - requestStartTime) / 1000);
        StatisticsUploader.upload101Bean(bean);
    }

    public interface AdsLoadListener {
        void onAdsUpdated();
    }
}
