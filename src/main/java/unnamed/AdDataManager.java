/*
 * Coordinates ad requests per entrance id. loadAd and loadAdWithRefresh first throttle repeat
 * calls, then either serve a valid cached AdCache or map the entrance to an SDK module id and call
 * startLoadAds. The SDK listener moves results to the main thread, where handleAdInfoLoaded turns
 * the module bean into AdInfo items through buildAdItems, stores a RotatingAdCache or ListAdCache
 * in cacheMap, and posts an AdEvent through postLoadComplete. Throttled calls, failures and empty
 * results also post a completion, with no ads. The bus handlers for removal, refresh and
 * alternate-source events read and change the same cacheMap.
 */
package unnamed;

import android.content.Context;
import android.util.SparseArray;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.hi.security.application.SecurityApplication;
import com.jiubang.commerce.ad.AdSdkApi;
import com.jiubang.commerce.ad.bean.AdInfoBean;
import com.jiubang.commerce.ad.bean.AdModuleInfoBean;
import com.jiubang.commerce.ad.manager.AdSdkManager;
import com.jiubang.commerce.ad.params.AdSdkParamsBuilder;
import com.jiubang.commerce.ad.sdk.AdmobAdConfig;
import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.loopme.LoopMeBanner;

import java.util.ArrayList;

/**
 * 广告管理类
 */
public class AdDataManager {

    /**
     * Keyed by entrance id. postLoadComplete drops an entry after any completion for that entrance
     * unless the cache reports itself persistent.
     */
    private SparseArray<AdCache> cacheMap = new SparseArray<AdCache>();//广告入口值到广告数据缓存的映射
    /**
     * Only read in this class: when an entrance has no entry, isRecentlyLoaded falls back to a
     * 3000 ms window.
     */
    private SparseArray<Long> cacheTimeouts = new SparseArray<Long>();//广告入口值到广告缓存有效时间的映射
    /**
     * Stamped by startLoadAds right after the SDK request is issued; preloadLocalCache records no
     * time, so it never starts a throttling window.
     */
    private SparseArray<Long> lastLoadTimes = new SparseArray<Long>();//广告入口值到上一次加载广告逻辑开始时间的映射
    private Context appContext;//全局context
    private AdIdMapper adIdMapper;//广告ID映射

    /**
     * Read once in the constructor from preferences, defaulting to an empty string, and passed to
     * both startLoadAds and preloadLocalCache requests.
     */
    private String buyUserChannel;// 用户购买渠道

    /**
     * Registration on the event bus is what lets the onEventMainThread methods below receive
     * AdRemovedEvent, AdCacheRefreshEvent and CheetahAdDataEvent.
     */
    public AdDataManager(Context ctx) {
        appContext = ctx;
        adIdMapper = new AdIdMapper();
        SecurityApplication.getEventBus().register(this);
        loadBuyUserChannel();
    }

    /**
     * 触发广告加载
     *
     * @param entranceId 广告入口id
     * @param adNum      请求广告数目
     */
    public void loadAd(int entranceId, int adNum, Context mContext) {
        if (isRecentlyLoaded(entranceId)) {//如果在缓存有效时间内则不触发加载逻辑
            return;
        }

        //有可用缓存则直接使用缓存，否则请求广告
        if (cacheMap.get(entranceId) != null && cacheMap.get(entranceId).getValidCount() > 0) {
            // selectAds is evaluated before postLoadComplete runs, and postLoadComplete then drops
            // a non-persistent cache, so a ListAdCache stored with filter false serves exactly one
            // call.
            postLoadComplete(entranceId, cacheMap.get(entranceId).getModuleInfo(), cacheMap.get(entranceId).selectAds());
        } else {
            int appAdId = adIdMapper.getAppAdId(entranceId);
            if (appAdId != 10) {// 10表示该入口没有对应的广告ID
                // filter false makes the resulting ListAdCache non-persistent, and isPreload false
                // means the loaded ads are posted as soon as they arrive.
                startLoadAds(appAdId, adNum, entranceId, mContext, false, false, null);
            }
        }
    }

    /**
     * Same throttling as loadAd. With isFirstFrom true a valid cache is reused, otherwise the
     * request uses filter true so the stored cache survives posting. With isFirstFrom false the
     * cache is bypassed and a fresh, non-persistent request is made whenever the entrance maps to
     * an id.
     */
    public void loadAdWithRefresh(int entranceId, int adNum, Context mContext, boolean isFirstFrom) {
        if (isRecentlyLoaded(entranceId)) {//如果在缓存有效时间内则不触发加载逻辑
            return;
        }

        //有可用缓存则直接使用缓存，否则请求广告
        if (isFirstFrom) {
            if (cacheMap.get(entranceId) != null && cacheMap.get(entranceId).getValidCount() > 0) {
                postLoadComplete(entranceId, cacheMap.get(entranceId).getModuleInfo(), cacheMap.get(entranceId).selectAds());
            } else {
                int appAdId = adIdMapper.getAppAdId(entranceId);
                if (appAdId != 10) {
                    startLoadAds(appAdId, adNum, entranceId, mContext, false, true, null);
                }
            }
        } else {
            int appAdId = adIdMapper.getAppAdId(entranceId);
            if (appAdId != 10) {
                startLoadAds(appAdId, adNum, entranceId, mContext, false, false, null);
            }
        }
    }

    /**
     * 判断是否已经加载不久
     *
     * @param entranceId 广告入口值
     */
    private boolean isRecentlyLoaded(int entranceId) {
        // A throttled call posts an empty completion before returning true, so callers must not
        // post again. Example with the default 3000 ms: a load started 2000 ms ago gives 2000 <
        // 3000 and the call is throttled, while one started exactly 3000 ms ago passes.
        long cacheTimeout;
        boolean isRecentlyLoad = true;
        if (cacheTimeouts.get(entranceId) == null) {
            cacheTimeout = 3000L;
        } else {
            cacheTimeout = cacheTimeouts.get(entranceId);
        }

        // An entrance never requested through startLoadAds is not throttled.
        if (lastLoadTimes.get(entranceId) == null) {
            isRecentlyLoad = false;
        } else {
            if (System.currentTimeMillis() - lastLoadTimes.get(entranceId) >= cacheTimeout) {
                isRecentlyLoad = false;
            }
        }
        if (isRecentlyLoad) {//缓存时间没超时则不触发加载逻辑，此时需要补报加载完成的通知，
            postLoadComplete(entranceId, null, null);// 通知的广告数据为空
        }

        return isRecentlyLoad;
    }

    /**
     * 启动广告加载
     *
     * @param adId        广告ID
     * @param adNum       广告数量
     * @param appStatus   需要过滤的广告源
     */
    private void startLoadAds(int adId, int adNum, int entranceId, Context context, boolean isPreload, boolean filter, int... appStatus) {
        Logger2.debug("AdDataManager", "entrance:" + entranceId + "----->startLoadAdsFromAppSDK(" + adId + "," + adNum + ","
                + entranceId + ",context,isRefresh,filter)");
        boolean debug = Logger2.DEBUG;
        // Callers that pass null leave this array null. CheetahAdDataEvent passes 21, which gives
        // a one-element array [21] for filterAdSourceArray.
        Integer[] sdkAdSourceArray = null;
        if (appStatus != null && appStatus.length != 0) {
            sdkAdSourceArray = new Integer[appStatus.length];
            for (int i = 0; i < appStatus.length; i++) {
                sdkAdSourceArray[i] = new Integer(appStatus[i]);
            }
        }
        int cDays = getDaysSinceInstall();
        // 请求数据协议回调接口
        AdSdkManager.ILoadAdvertDataListener adlistener = new AdSdkManager.ILoadAdvertDataListener() {

            @Override
            public void onAdShowed(Object bean) {
            }

            @Override
            public void onAdInfoFinish(final boolean success, final AdModuleInfoBean bean) {
                // When isCheetahAd reports true, the first id from getFbIds goes to
                // CheetahAdHandler and this callback returns without posting a completion or
                // touching cacheMap. An empty id array returns the same way.
                boolean isCheetah = AdModuleInfoBean.isCheetahAd(bean.getModuleDataItemBean());//判断是否是猎豹广告
                if (isCheetah) {
                    Logger2.debug("AdDataManager", "开始获取猎豹广告");
                    String[] adId = bean.getModuleDataItemBean().getFbIds();
                    if (adId == null || adId.length < 1) {
                        return;
                    }
                    String realId = 0 < adId.length ? adId[0] : null;
                    CheetahAdHandler.handleCheetahAd(entranceId, adNum, realId.trim());
                    return;
                }
                // Results are handled on the main thread, where handleAdInfoLoaded writes cacheMap
                // and posts bus events.
                SecurityApplication.runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        handleAdInfoLoaded(success, bean, entranceId, isPreload, filter);
                    }
                });
            }

            @Override
            public void onAdImageFinish(AdModuleInfoBean bean) {
            }

            @Override
            public void onAdFail(final int reason) {
                // A failure also posts an empty completion, through handleLoadFailure on the main
                // thread.
                SecurityApplication.runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        handleLoadFailure(reason, entranceId);
                    }
                });
            }

            @Override
            public void onAdClosed(Object closeAd) {
            }

            @Override
            public void onAdClicked(Object target) {
                // Clicks are handled on the callback's own thread, with no main-thread hop.
                handleAdClick(entranceId, target);
            }
        };
        // A null context, as the bus handlers pass, falls back to the application context given to
        // the constructor.
        if (context == null) {
            context = appContext;
        }
        AdSdkParamsBuilder.Builder builder = new AdSdkParamsBuilder.Builder(context, adId, null, adlistener);
        //提前开启解析，在广告数据结果中得到广告详细数据，自行处理广告图片解析逻辑
        builder.isPreResolveBeforeShow(false);
        //是否需要下载banner，提前开启解析，会自动下载banner，设置该参数的值则无作用
        builder.isNeedDownloadBanner(false);
        //是否需要下载icon，提前开启解析，有的sdk解析内部已经自动下载icon，设置该参数的值则无作用
        builder.isNeedDownloadIcon(false);
        //是否提前开启图片等资源的解析下载
        builder.isPreResolveBeforeShow(false);
        // The isRequestData flag follows Logger2.DEBUG.
        builder.isRequestData(debug);
        //设定本次请求广告数量
        builder.returnAdCount(adNum);
        //设定本次请求过滤的广告渠道
        builder.filterAdSourceArray(sdkAdSourceArray);
        //设定过滤的广告平台是否要保持客户端本地展示的平台版本一致
        builder.needShownFilter(true);
        //设定第一次安装软件到请求广告的天数，0代表当天
        builder.cdays(cDays);
        //用户购买渠道
        builder.buyuserchannel(buyUserChannel);
        if (entranceId == 26) {// 该入口的admob广告需设置内容url
            AdmobAdConfig config = new AdmobAdConfig(AdSize.BANNER);
            config.contentUrl("http://cdn.example/soft/content.htm");
            builder.admobAdConfig(config);
            Logger2.info("AdDataManager", "admob content url: http://cdn.example/soft/content.htm");
        }

        // do not upload request statistics for some entrance ids
        if (entranceId == 20 || entranceId == 24) {
            builder.isUploadAdRequestStatistic(false);
            Logger2.info("AdDataManager", "do not upload request statistics, entrance: " + entranceId);
        }

        // lastLoadTimes is stamped after the request is handed to the SDK, which starts the window
        // that isRecentlyLoaded checks.
        AdSdkApi.loadAdBean(builder.build());
        lastLoadTimes.put(entranceId, System.currentTimeMillis());
    }

    /**
     * 加载购买用户渠道
     */
    private void loadBuyUserChannel() {
        buyUserChannel = AppComponents.getInstance().getPreferences().getString("key_buy_user_channel", "");
    }

    /**
     * 计算客户端开始使用软件到开始请求广告的天数间隔n
     * 即当前日期-开始使用天数，即为n
     */
    private int getDaysSinceInstall() {

        // Tries the package's first install time, then a stored first-start time; 99 is used when
        // both are 0.
        long firstInstallTime = AppUtils.getFirstInstallTimeByName(SecurityApplication.getAppContext(), "com.hi.security");
        if (firstInstallTime == 0L) {
            firstInstallTime = AppComponents.getInstance().getPreferences().getLong("key_first_start_app_time", 0L);
        }

        int cDays;
        if (firstInstallTime == 0L) {
            cDays = 99;
        } else {
            // Counts whole days, truncated: 36 hours after install gives 129600000 / 86400000 = 1,
            // and the install day itself gives 0.
            cDays = (int) ((System.currentTimeMillis() - firstInstallTime) / (24 * 3600 * 1000));

        }
        return cDays;
    }

    /**
     * 处理广告请求错误事件
     *
     * @param errorType SDK回调的广告错误类型
     */
    private void handleLoadFailure(int errorType, int entranceId) {
        // Logs the reason, then posts a completion with no module info and no ads so listeners
        // waiting on this entrance still get a reply.
        logAdLoadFailure(errorType, entranceId);
        postLoadComplete(entranceId, null, null);// 通知的广告数据为空
    }

    /**
     * Only a non-empty ad list replaces the cache. A null bean or empty result posts an empty
     * completion (unless preloading), so the manager waiting on this entrance gets an answer.
     */
    public void handleAdInfoLoaded(boolean isSuccess, AdModuleInfoBean bean, int entranceId, boolean isPreload, boolean filter) {
        // buildAdItems returns null for a null bean and an empty list when the bean holds no
        // usable ads; both fall to the final branch.
        ArrayList<AdInfo> adList = buildAdItems(bean);
        if (adList != null && adList.size() > 0) {
            // Entrance 19 gets a persistent RotatingAdCache valid for 3600000 ms (one hour) that
            // hands out one ad per call. Other entrances get a ListAdCache whose persistence
            // equals filter.
            if (entranceId == 19) {
                RotatingAdCache cache = new RotatingAdCache(true, 3600000L);
                cache.setModuleInfo(bean);
                cache.setItems(adList);
                cache.setLoadTime(System.currentTimeMillis());
                cacheMap.put(entranceId, cache);
            } else {
                ListAdCache cache = new ListAdCache(filter, 3600000L);
                cache.setModuleInfo(bean);
                cache.setItems(adList);
                cacheMap.put(entranceId, cache);
            }
            if (isPreload) {//加载预缓存广告，加载成功后通知缓存可用
                SecurityApplication.getEventBus().post(new CacheAvailableEvent(entranceId));

            } else {
                // Reads back the cache just stored, so the first batch goes out through selectAds;
                // for entrance 19 that advances the rotation by one.
                AdCache cache = cacheMap.get(entranceId);
                postLoadComplete(entranceId, cache.getModuleInfo(), cache.selectAds());
            }
        } else if (!isPreload) {
            // The bean is still passed so listeners get module info even with no ads; a preload
            // with no ads posts nothing.
            postLoadComplete(entranceId, bean, null);
        }
    }

    /**
     * 日志输出广告加载失败的具体原因
     */
    public void logAdLoadFailure(int errorType, int entranceId) {
        // Known SDK error codes map to fixed log text, and any other code is logged as its number.
        String condition;
        switch (errorType) {
            case 20:
                condition = "获取广告控制信息列表为空";
                break;
            case 21:
                condition = "获取广告信息列表为空";
                break;
            case 17:
                condition = "网络错误";
                break;
            case 18:
                condition = "请求错误";
                break;
            case 19:
                condition = "模块下线";
                break;
            case 22:
                condition = "客户端取消继续加载广告";
                break;
            default:
                condition = "" + errorType;
                break;
        }
        Logger2.debug("AdDataManager", "entrance:" + entranceId + "----->loadAdFail : " + condition);
    }

    /**
     * 对广告点击事件进行处理
     *
     * @param target     相应广告对象，广告信息或从SDK回调过来的广告实体
     */
    private void handleAdClick(int entranceId, Object target) {
        // Each of the three handled SDK types posts an AdClickEvent with its own type code, the
        // entrance and the ad object's hashCode; any other click target posts nothing.
        if (target instanceof NativeAd) {
            Logger2.debug("AdDataManager", "被点击的是FBNativeAd");
            SecurityApplication.getEventBus().post(new AdClickEvent(1, entranceId, target.hashCode()));
        } else if (target instanceof NativeContentAd) {
            Logger2.debug("AdDataManager", "被点击的是NativeContentAd");
            SecurityApplication.getEventBus().post(new AdClickEvent(5, entranceId, target.hashCode()));
        } else if (target instanceof NativeAppInstallAd) {
            Logger2.debug("AdDataManager", "被点击的是NativeAppInstallAd");
            SecurityApplication.getEventBus().post(new AdClickEvent(4, entranceId, target.hashCode()));
        }
    }

    /**
     * 解析广告数据bean，将其分为离线广告和在线广告
     */
    private ArrayList<AdInfo> buildAdItems(AdModuleInfoBean bean) {
        // Offline AdInfoBean entries are added first, then SDK ad objects, each wrapped in a new
        // AdInfo with one field assigned.
        ArrayList<AdInfo> ads = new ArrayList<AdInfo>();
        // A null bean yields null rather than an empty list, and handleAdInfoLoaded treats both
        // the same way as having no ads.
        if (bean == null) {
            ads = null;
        } else {

            ArrayList<AdInfoBean> adInfoList = (ArrayList<AdInfoBean>) bean.getAdInfoList();
            if (adInfoList != null && adInfoList.size() > 0) {
                Logger2.debug("AdDataManager", "本次成功获得离线广告");
                for (int i = 0; i < adInfoList.size(); i++) {
                    AdInfo adInfo = new AdInfo();
                    adInfo.adInfoBean = adInfoList.get(i);
                    ads.add(adInfo);
                }
            }
            SdkAdSourceAdInfoBean onlineAdInfoBean = bean.getSdkAdSourceAdInfoBean();
            if (onlineAdInfoBean != null) {
                ArrayList<SdkAdSourceAdWrapper> adViewWrapperList = (ArrayList<SdkAdSourceAdWrapper>) onlineAdInfoBean
                        .getAdViewList();
                if (adViewWrapperList != null && adViewWrapperList.size() > 0) {
                    // The type of the first wrapper's object decides the cast used for every
                    // wrapper in the list; a first object of any other type adds nothing from the
                    // SDK list.
                    Object firstAd = adViewWrapperList.get(0).getAdObject();
                    if (firstAd instanceof NativeAd) {
                        Logger2.debug("AdDataManager", "本次成功获得Facebook Native广告");
                        for (int i = 0; i < adViewWrapperList.size(); i++) {
                            AdInfo adInfo = new AdInfo();
                            adInfo.fbNativeAd = (NativeAd) (adViewWrapperList.get(i).getAdObject());
                            ads.add(adInfo);
                        }
                    } else if (firstAd instanceof LoopMeBanner) {
                        Logger2.debug("AdDataManager", "本次成功获得LoopMeBanner广告");
                        for (int i = 0; i < adViewWrapperList.size(); i++) {
                            AdInfo adInfo = new AdInfo();
                            adInfo.loopMeBanner = (LoopMeBanner) (adViewWrapperList.get(i).getAdObject());
                            ads.add(adInfo);
                        }
                    } else if (firstAd instanceof com.google.android.gms.ads.formats.NativeAd) {
                        // Only these two native subtypes are handled; another subtype of the
                        // native format adds nothing.
                        if (firstAd instanceof NativeContentAd) {
                            Logger2.debug("AdDataManager", "本次成功获得com.google.android.gms.ads.formats.NativeContentAd广告");
                            for (int i = 0; i < adViewWrapperList.size(); i++) {
                                AdInfo adInfo = new AdInfo();
                                SdkAdSourceAdWrapper adSourceAdWrapper = adViewWrapperList.get(i);
                                adInfo.contentAd = (NativeContentAd) adSourceAdWrapper.getAdObject();
                                ads.add(adInfo);
                            }
                        } else if (firstAd instanceof NativeAppInstallAd) {
                            Logger2.debug("AdDataManager", "本次成功获得com.google.android.gms.ads.formats.NativeAppInstallAd广告");
                            for (int i = 0; i < adViewWrapperList.size(); i++) {
                                AdInfo adInfo = new AdInfo();
                                SdkAdSourceAdWrapper adSourceAdWrapper = adViewWrapperList.get(i);
                                adInfo.installAd = (NativeAppInstallAd) adSourceAdWrapper.getAdObject();
                                ads.add(adInfo);
                            }
                        }
                    } else if (firstAd instanceof InterstitialAd) {
                        Logger2.debug("AdDataManager", "本次成功获得com.google.android.gms.ads.InterstitialAd广告");
                        for (int i = 0; i < adViewWrapperList.size(); i++) {
                            AdInfo adInfo = new AdInfo();
                            SdkAdSourceAdWrapper adSourceAdWrapper = adViewWrapperList.get(i);
                            adInfo.interstitialAd = (InterstitialAd) adSourceAdWrapper.getAdObject();
                            ads.add(adInfo);
                        }
                    }
                }
            }
        }
        return ads;
    }

    /**
     * The event is posted before the cache is checked. Any completion, even an empty one, removes
     * a non-persistent cache for the entrance. Persistent caches stay for the next call: a
     * RotatingAdCache, or a ListAdCache created with filter true.
     */
    private void postLoadComplete(int entranceId, AdModuleInfoBean moduleInfo, ArrayList<AdInfo> ads) {
        AdLoadCompleteEvent e = new AdLoadCompleteEvent(entranceId, ads);
        e.setModuleInfo(moduleInfo);
        Logger2.debug("AdDataManager", "entrance:" + entranceId + "----->post NormalAdLoadCompleteEvent");
        SecurityApplication.getEventBus().post(new AdEvent(e));
        AdCache cache = cacheMap.get(entranceId);
        if (cache != null && !cache.isPersistent()) {//非持续性缓存的数据用完就移除
            cacheMap.remove(entranceId);
            Logger2.debug("AdDataManager", "移除入口值entrance:" + entranceId);
        }
    }

    /**
     * Removes each listed item from the entrance's cache; a RotatingAdCache also steps its cursor
     * back once for each item it actually removes. An entrance with no cache is ignored.
     */
    public void onEventMainThread(AdRemovedEvent e) {
        if (cacheMap.get(e.getEntranceId()) == null) {
            return;
        }
        Logger2.debug("AdDataManager", "接受到entrance=" + e.getEntranceId() + "的广告删除事件");
        ArrayList<AdInfo> list = e.getRemovedItems();

        for (AdInfo adInfo : list) {
            cacheMap.get(e.getEntranceId()).removeItem(adInfo);
        }
    }

    /**
     * Starts a persistent load (filter true) when the entrance has no cache or no valid ads. The
     * load counts as a preload unless isFirstLoad is set, so on success it only posts
     * CacheAvailableEvent. A RotatingAdCache that has finished its rotations reports zero valid
     * items and so triggers a new load here. With valid ads already cached, CacheAvailableEvent is
     * posted at once.
     */
    public void onEventMainThread(AdCacheRefreshEvent e) {
        int appAdId = adIdMapper.getAppAdId(e.getEntranceId());
        if (appAdId != 10) {
            {//更新缓存
                Logger2.debug("AdDataManager", "接受到entrance=" + e.getEntranceId() + "的更新广告缓存请求");

                AdCache cache = cacheMap.get(e.getEntranceId());
                if (cache == null) {
                    Logger2.debug("AdDataManager", "无缓存广告，开始缓存广告");
                    startLoadAds(appAdId, e.getAdCount(), e.getEntranceId(), null, !e.isFirstLoad(), true, null);
                } else if (cache.getValidCount() <= 0) {
                    Logger2.debug("AdDataManager", "无有效的缓存广告，开始缓存广告");
                    startLoadAds(appAdId, e.getAdCount(), e.getEntranceId(), null, !e.isFirstLoad(), true, null);
                } else {
                    SecurityApplication.getEventBus().post(new CacheAvailableEvent(e.getEntranceId()));
                }
            }

            Logger2.debug("AdDataManager", "entrance=" + e.getEntranceId() + "有缓存广告数据，不进行缓存数据更新");
        }
    }

    /**
     * An empty or null list falls back to a normal SDK request with source 21 passed to the
     * filter. A non-empty list is posted directly as a completion with no module info, and
     * cacheMap is left untouched.
     */
    public void onEventMainThread(CheetahAdDataEvent e) {
        if (e.getAdList() == null || e.getAdList().size() <= 0) {
            int appAdId = adIdMapper.getAppAdId(e.getEntranceId());
            if (appAdId != 10) {
                startLoadAds(appAdId, e.getAdCount(), e.getEntranceId(), null, false, false, 21);
            }
        } else {
            if (e.getAdList() != null && e.getAdList().size() > 0) {
                AdLoadCompleteEvent event = new AdLoadCompleteEvent(e.getEntranceId(), (ArrayList) e.getAdList());
                Logger2.debug("AdDataManager", "发出猎豹广告数据的Event");
                SecurityApplication.getEventBus().post(new AdEvent(event));
            }
        }
    }

    /**
     * Requests a single ad with isRequestData false and no upload of request statistics. Success
     * goes through handleAdInfoLoaded as a non-preload with filter true, so the ad is posted at
     * once and kept in a persistent cache. It neither checks isRecentlyLoaded nor stamps
     * lastLoadTimes.
     */
    public void preloadLocalCache(int entranceId) {
        AdSdkManager.ILoadAdvertDataListener adlistener = new AdSdkManager.ILoadAdvertDataListener() {
            @Override
            public void onAdFail(final int reason) {
                SecurityApplication.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        handleLoadFailure(reason, entranceId);
                        Logger2.info("AdDataManager", "获取本地缓存广告：ads失败");
                    }
                });
            }

            @Override
            public void onAdInfoFinish(final boolean success, final AdModuleInfoBean bean) {
                SecurityApplication.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        handleAdInfoLoaded(success, bean, entranceId, false, true);
                        Logger2.info("AdDataManager", "获取本地缓存广告：ads成功");
                    }
                });
            }

            @Override
            public void onAdImageFinish(AdModuleInfoBean bean) {
            }

            @Override
            public void onAdClicked(Object target) {
                handleAdClick(entranceId, target);
            }

            @Override
            public void onAdClosed(Object closeAd) {
            }

            @Override
            public void onAdShowed(Object ad) {
            }

        };
        // 请求广告数据bean
        int appAdId = adIdMapper.getAppAdId(entranceId);
        // Unlike startLoadAds, this request always uses the application context and sets no source
        // filter, shown filter or AdMob config.
        AdSdkParamsBuilder.Builder builder = new AdSdkParamsBuilder.Builder(SecurityApplication.getAppContext(), appAdId, "", adlistener);
        //提前开启解析，在广告数据结果中得到广告详细数据，自行处理广告图片解析逻辑
        builder.isPreResolveBeforeShow(false);
        //是否需要下载banner，提前开启解析，会自动下载banner，设置该参数的值则无作用
        builder.isNeedDownloadBanner(false);
        //是否需要下载icon，提前开启解析，有的sdk解析内部已经自动下载icon，设置该参数的值则无作用
        builder.isNeedDownloadIcon(false);
        //是否提前开启图片等资源的解析下载
        builder.isPreResolveBeforeShow(false);
        builder.isRequestData(false);
        //设定本次请求广告数量
        builder.returnAdCount(1);
        //设定第一次安装软件到请求广告的天数，0代表当天
        builder.cdays(getDaysSinceInstall());
        //用户购买渠道
        builder.buyuserchannel(buyUserChannel);
        builder.isUploadAdRequestStatistic(false);
        AdSdkApi.loadAdBean(builder.build());
    }
}
