/*
 * Keeps one cached ad list and decides when to fetch a new one. Requests are only possible after
 * an AdSdkInitEvent arrives, which swaps a one-shot subscriber for eventHandler. requestAd empties
 * the cache and calls tryRequest, which stops on a pending request, a stored subscription flag,
 * unexpired cached ads or no network before sendRequest calls AdLoader. Results for modules 22 or
 * 30 come back through eventHandler, which fills adCache, reports the fill and notifies the
 * callback; hasAds and getAds drop the cache once it is older than CACHE_EXPIRED_TIME.
 */
package unnamed;

import android.content.Context;

import com.hi.security.application.SecurityApplication;
import com.jiubang.commerce.ad.bean.AdModuleInfoBean;

import java.util.ArrayList;

/**
 * 广告请求管理器
 * 
 */
public class AdRequestManager {
	/**
	 * Null until init runs; init replaces it on every call.
	 */
	private static AdRequestManager instance;
	private static final String TAG = AdRequestManager.class.getSimpleName();
	/**
	 * 广告缓存时间，过期后清除缓存
	 */
	private static final long CACHE_EXPIRED_TIME = 45 * 60 * 1000L;
	private Context appContext;
	/**
	 * 同一时刻只能有一个请求
	 */
	private boolean requestSent = false;
	private long requestTime;
	/**
	 * Zero after clearAds, which makes isCacheExpired true on the next check.
	 */
	private long lastLoadTime;
	private AdLoadCallback callback;
	/**
	 * 广告缓存
	 */
	private ArrayList<AdItem> adCache;
	private boolean awaitingResult;
	private boolean listening = false;

	private AdRequestManager(Context appContext) {
		this.appContext = appContext.getApplicationContext();
		adCache = new ArrayList<AdItem>();

		SecurityApplication.getEventBus().register(
				new EventSubscriber<AdSdkInitEvent>() {
					@Override
					public void onEventMainThread(AdSdkInitEvent event) {
						SecurityApplication.getEventBus().unregister(this);
                        registerListeners();
					}
				}
		);
	}

    private void registerListeners() {
        SecurityApplication.getEventBus().register(eventHandler);
        listening = true;
    }

    public interface AdLoadCallback {
		void onLoaded();
	}

	public static void init(Context appContext) {
		instance = new AdRequestManager(appContext);
	}

	public static AdRequestManager getInstance() {
		return instance;
	}

	public void setCallback(AdLoadCallback callback) {
		this.callback = callback;
	}

	/**
	 * 清除缓存并请求广告
	 */
	public void requestAd(int requestType) {
	    Logger2.log(TAG, "调用广告请求");
	    
		// clearAds resets lastLoadTime to zero, so the cache checks in tryRequest see no ads and a
		// request can go out.
		clearAds();
		tryRequest(requestType);
	}
	
	/**
	 * 尝试通过网络请求广告
	 */
	private void tryRequest(int requestType) {
		if (!listening) {
			return;
		}

		// 还有广告请求的结果未返回，忽略此次请求
		if (awaitingResult) {
		    Logger2.log(TAG, "广告已请求还未收到结果，不请求广告");
			return;
		}
		// 限制同一时刻只有一个请求
		if (requestSent) {
			return;
		}
		// 订阅用户，不必请求广告了
		if (containsUserIdentityFlag()) {
		    Logger2.log(TAG, "订阅用户，不请求广告");
			return;
		}

		// 清除过期的广告
		clearExpiredCache();

		// 缓存中有未过期的广告，不请求
		if (!adCache.isEmpty()) {
		    Logger2.log(TAG, "广告未过期，不请求广告");
			return;
		}

		// 无网络，停止请求
		if (!NetworkUtil.isNetworkAvailable(appContext)) {
		    Logger2.log(TAG, "没有网络，不请求广告");
			return;
		}
		sendRequest(requestType);
	}

	private void sendRequest(int requestType) {
		// Both flags stay true until eventHandler gets an AdEvent for module 22 or 30; without
		// such an event no further request is sent.
		requestSent = true;
		awaitingResult = true;
		requestTime = System.currentTimeMillis();
		reportAdRequest();

		Logger2.log(TAG, "联网请求广告");
		AdLoader.getInstance().loadAd(requestType, 1, false);
	}

	private void onAdsLoaded(ArrayList<AdItem> adList) {
		lastLoadTime = System.currentTimeMillis();

		if (adCache == null) {
			adCache = new ArrayList<AdItem>();
		} else {
			adCache.clear();
		}
		adCache.addAll(adList);
		
		reportAdFilling();

		if (callback != null) {
			callback.onLoaded();
		}
	}

	private boolean isCacheExpired() {
		// With lastLoadTime at zero the difference is the current time, so a cleared cache always
		// reads as expired; a batch loaded at time t expires once now passes t + 2,700,000 ms (45
		// minutes).
		return System.currentTimeMillis() - lastLoadTime > CACHE_EXPIRED_TIME;
	}

	/**
	 * 清除过期广告
	 */
	private void clearExpiredCache() {
		if (isCacheExpired() && adCache != null) {
		    Logger2.log(TAG, "广告过期，清除广告");
			adCache.clear();
		}
	}

	public boolean hasAds() {
		// A stored value of 1 hides ads here, while containsUserIdentityFlag blocks new requests
		// for any value other than the -1 default.
		if (AppComponents.getInstance().getPreferences().getInt("key_gp_out_of_data", -1) == 1) {
		    Logger2.log(TAG, "订阅用户，没有广告");
			return false;
		}

		clearExpiredCache();
		return adCache != null && !adCache.isEmpty();
	}

	public ArrayList<AdItem> getAds() {

		if (AppComponents.getInstance().getPreferences().getInt("key_gp_out_of_data", -1) == 1) {
		    Logger2.log(TAG, "订阅用户，没有广告");
			return null;
		}
		
		Logger2.log(TAG, "使用广告");
		clearExpiredCache();
		// Returns the cache list itself, so later clearAds or onAdsLoaded calls change the list
		// the caller holds.
		return adCache;
	}

	public void clearAds() {
		adCache.clear();
		lastLoadTime = 0;
	}

	private boolean containsUserIdentityFlag() {
        return AppComponents.getInstance().getPreferences().getInt("key_gp_out_of_data", -1) != -1;
    }

	private final Object eventHandler = new Object() {

		public void onEventMainThread(AdEvent event) {
			if (event.isModule(22)
					|| event.isModule(30)) {

				// Flags are cleared for success and failure alike, so a failed load lets the next
				// requestAd try again.
				requestSent = false;
				awaitingResult = false;

				AdModuleInfoBean moduleBean = event.getModuleInfo();
				ArrayList<AdInfo> list = event.getAdInfos();
				if (list != null) {
				    Logger2.log(TAG, "广告请求成功");
					ArrayList<AdItem> adResult = new ArrayList<AdItem>();
					for (AdInfo adInfo : list) {
						adResult.add(AdConverter.convert(
								adInfo, moduleBean));
					}

					onAdsLoaded(adResult);
				} else {
				    Logger2.log(TAG, "广告请求失败");
				}


			}
		}

		public void onEventMainThread(ConfigChangedEvent event) {
			// Clears cached ads as soon as a subscription flag is stored, so hasAds turns false
			// without waiting for expiry.
			if (containsUserIdentityFlag()) {
			    Logger2.log(TAG, "用户订阅，清除广告");
				clearAds();
			}
		}

	};

	private void reportAdRequest() {
		Statistics101Bean bean = new Statistics101Bean();
		bean.operateId = "adv_request";
		bean.entrance = "2"; // 入口
		StatisticsUploader.upload101Bean(bean);
	}

	private void reportAdFilling() {
		Statistics101Bean bean = new Statistics101Bean();
		bean.operateId = "adv_filling";
		bean.entrance = "2"; // 入口
		// tab reflects only the first ad: 1 if isFacebookAd, 2 for content or app-install ads,
		// otherwise 3; it stays unset for an empty result.
		if (adCache != null && !adCache.isEmpty()) {
			AdItem mainAd = adCache.get(0); 
			if (mainAd.isFacebookAd()) {
				bean.tab = "1";
			} else {
				if (mainAd.isContentAd() || mainAd.isAppInstallAd()) {
					bean.tab = "2";
				} else {
					bean.tab = "3";
				}
			}
		}
		// Load time in whole seconds, truncated: a request at 10,000 ms answered at 13,500 ms
		// gives "3".
		bean.remark = String.valueOf((lastLoadTime - requestTime) / 1000);

		StatisticsUploader.upload101Bean(bean);
	}
}
