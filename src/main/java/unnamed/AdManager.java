/*
 * Keeps one cached list of ads and starts a network load only after the ad SDK init event has
 * arrived, and only for non-subscribers with no load pending, no unexpired cached ads and a
 * network connection. A load raises the request flags and asks AdLoader for ads. The result comes
 * back later as an AdEvent on the event bus: the flags are cleared, each AdInfo is converted to an
 * AdItem, the cache is replaced, a filling statistic is uploaded and the single callback is told.
 * Cached ads expire 45 minutes after lastLoadTime, and each read path drops them first.
 */
package unnamed;

import android.content.Context;

import com.hi.security.application.SecurityApplication;
import com.jiubang.commerce.ad.bean.AdModuleInfoBean;

import java.util.ArrayList;

/**
 * 广告数据管理
 */
public class AdManager {
    private static final String TAG = AdManager.class.getSimpleName();
    /**
     * Set only by init; getInstance returns null until init has run, and a second init replaces
     * the instance.
     */
    private static AdManager instance;
    private boolean requesting = false;
    private Context appContext;
    /**
     * Zero until the first load, which makes isAdExpired true from the start.
     */
    private long lastLoadTime;
    private long requestTime;
    private ArrayList<AdItem> adList;
    private boolean initialized = false;
    private boolean loading;
    private AdCallback callback;

    private AdManager(Context context) {
        this.appContext = context.getApplicationContext();
        adList = new ArrayList<>();

        // One-shot subscriber: the first AdSdkInitEvent unregisters it and registers
        // eventListener, so ad results are handled and requests allowed only after SDK init.
        SecurityApplication.getEventBus().register(new EventSubscriber<AdSdkInitEvent>() {
            @Override
            public void onEventMainThread(AdSdkInitEvent event) {
                SecurityApplication.getEventBus().unregister(this);
                registerEventListener();
            }
        });
    }

    private void registerEventListener() {
        SecurityApplication.getEventBus().register(eventListener);
        initialized = true;
    }

    public static void init(Context context) {
        instance = new AdManager(context);
    }

    public static AdManager getInstance() {
        return instance;
    }

    public void setCallback(AdCallback callback) {
        this.callback = callback;
    }

    /**
     * type:	21/25
     */
    public void requestAd(int type) {
        Logger2.debug(TAG, "调用广告请求");
        tryRequestAd(type);
    }

    /**
     * Guards run in order and each returns silently. Expired ads are cleared before the emptiness
     * check, so a stale cache does not block a reload.
     */
    private void tryRequestAd(int type) {
        if (!initialized) {
            return;
        }
        if (loading) {
            Logger2.debug(TAG, "广告已请求还未收到结果，不请求广告");
            return;
        }

        if (requesting) {
            return;
        }

        if (AppComponents.getInstance().getPreferences().getInt("key_gp_out_of_data", -1) != -1) {
            Logger2.debug(TAG, "订阅用户，不请求广告");
            return;
        }

        clearExpiredAds();

        if (!adList.isEmpty()) {
            Logger2.debug(TAG, "广告未过期，不请求广告");
            return;
        }

        if (!NetworkUtil.isNetworkAvailable(appContext)) {
            Logger2.debug(TAG, "没有网络，不请求广告");
            return;
        }

        startAdRequest(type);
    }

    private void startAdRequest(int type) {
        // Both flags are cleared only when an AdEvent for a handled module arrives; requestTime
        // feeds the duration in the filling report.
        requesting = true;
        loading = true;
        requestTime = System.currentTimeMillis();
        reportRequestEvent();
        Logger2.debug(TAG, "联网请求广告");

        // Any type other than 21 loads module 25.
        if (type == 21) {
            AdLoader.getInstance().loadAd(21, 1, false);
        } else {
            AdLoader.getInstance().loadAd(25, 1, false);
        }
    }

    /**
     * The cache is replaced, not appended to, and lastLoadTime is stamped first so the new list
     * counts as fresh.
     */
    private void onAdsLoaded(ArrayList<AdItem> adItems) {
        lastLoadTime = System.currentTimeMillis();
        if (adList == null) {
            adList = new ArrayList<>();
        } else {
            adList.clear();
        }
        adList.addAll(adItems);
        reportFillingEvent();
        if (callback != null) {
            callback.onLoaded();
        }
    }

    /**
     * 广告过期时间
     */
    private boolean isAdExpired() {
        // 45 * 60 * 1000 = 2,700,000 ms. With lastLoadTime at 0, the difference is the whole epoch
        // time, so an empty or cleared cache counts as expired.
        return System.currentTimeMillis() - lastLoadTime > 45 * 60 * 1000L;
    }

    private void clearExpiredAds() {
        if (isAdExpired() && adList != null) {
            Logger2.debug(TAG, "广告过期，清除广告");
            adList.clear();
        }
    }

    public boolean hasAvailableAd() {
        // Only a subscriber flag of exactly 1 means no ads here, while tryRequestAd stops on any
        // value other than -1.
        if (AppComponents.getInstance().getPreferences().getInt("key_gp_out_of_data", -1) == 1) {
            Logger2.debug(TAG, "订阅用户，没有广告");
            return false;
        }

        clearExpiredAds();
        if (adList == null || adList.isEmpty()) {
            return false;
        }

        return true;
    }

    /**
     * Returns the live cached list after expired ads are dropped, so it may be empty.
     */
    public ArrayList<AdItem> getAds() {
        Logger2.debug(TAG, "使用广告");
        clearExpiredAds();
        return adList;
    }

    public void clearAds() {
        adList.clear();
        // A zero timestamp marks the cache expired as well as empty.
        lastLoadTime = 0L;
    }


    private void reportRequestEvent() {
        Statistics101Bean bean = new Statistics101Bean();
        bean.operateId = "adv_request";
        bean.entrance = "1";
        StatisticsUploader.upload101Bean(bean);
    }

    private void reportFillingEvent() {
        Statistics101Bean bean = new Statistics101Bean();
        bean.operateId = "adv_filling";
        bean.entrance = "1";

        // The tab reflects the kind of the first cached ad only.
        if (adList != null && !adList.isEmpty()) {
            AdItem da = adList.get(0);
            if (da.isFacebookAd()) {
                bean.tab = "1";
            } else if (da.isContentAd() || da.isAppInstallAd()) {
                bean.tab = "2";
            } else {
                bean.tab = "3";
            }
        }
        // Whole seconds: a request at 10,000 ms and a load at 13,700 ms gives 3700 / 1000 = 3.
        final long l = (lastLoadTime - requestTime) / 1000;
        bean.remark = String.valueOf(l);
        StatisticsUploader.upload101Bean(bean);
    }

    /**
     * The bus delivers each event to the onEventMainThread overload matching its type.
     */
    private final Object eventListener = new Object() {
        public void onEventMainThread(PrivacyAgreedEvent event) {

        }

        public void onEventMainThread(AdEvent event) {
            if (event.isModule(21) || event.isModule(25) || event.isModule(26) || event.isModule(27)) {
                requesting = false;
                loading = false;
                AdModuleInfoBean moduleBean = event.getModuleInfo();
                ArrayList<AdInfo> adList = event.getAdInfos();
                // The local adList shadows the field, and onAdsLoaded writes the field. A null
                // list keeps the old cache.
                if (adList != null) {
                    Logger2.debug(TAG, "广告请求成功");
                    ArrayList<AdItem> resultList = new ArrayList<>();
                    for (AdInfo adInfo : adList) {
                        AdItem adItem = AdConverter.convert(adInfo, moduleBean);
                        resultList.add(adItem);
                    }
                    onAdsLoaded(resultList);

                } else {
                    Logger2.debug(TAG, "广告请求失败");
                }
            }
        }

        public void onEventMainThread(ConfigChangedEvent event) {
            // Any subscriber flag other than -1 empties the cache and resets its timestamp.
            if (AppComponents.getInstance().getPreferences().getInt("key_gp_out_of_data", -1) != -1) {
                Logger2.debug(TAG, "用户订阅，清除广告");
                clearAds();
            }
        }
    };

    public interface AdCallback {
        void onLoaded();
    }
}
