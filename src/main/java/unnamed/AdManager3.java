/*
 * Caches one list of ads, requested through AdLoader and delivered back as AdEvent on the app
 * event bus. The constructor waits for an AdSdkInitEvent before it registers the result
 * subscriber, and requestAd does nothing until then. A request goes out only after passing every
 * gate in requestIfAllowed. The subscriber then clears the in-flight flags, converts the results,
 * replaces the cache, reports the fill and notifies the listener. Cached ads expire 45 minutes
 * after loading, and getInstance returns null until initialize has run.
 */
package unnamed;

import android.content.Context;

import com.hi.security.application.SecurityApplication;
import com.jiubang.commerce.ad.bean.AdModuleInfoBean;

import java.util.ArrayList;

public class AdManager3 {
	private static final String tag = AdManager3.class.getSimpleName();
	/**
	 * Set only by initialize, so getInstance returns null before that call.
	 */
	private static AdManager3 instance;
	private Context appContext;
	private ArrayList<AdItem> adItems;
	/** 广告是否正在请求中，不能重复请求 */
	private boolean requestActive = false;
	/** 是否正在等待结果，请求广告之后收到回复之前为true */
	private boolean requestPending;
	private boolean initialized = false;
	/**
	 * Zero until the first load and again after clearAds, which makes isAdExpired true and any
	 * cache count as expired.
	 */
	private long lastLoadTime;
	private long requestTime;
	private AdListener listener;
	/** 广告过期时间：45分钟 */
	private static final long maxCacheDuration = 45 * 60 * 1000L;

	private AdManager3(Context context) {
		appContext = context.getApplicationContext();
		adItems = new ArrayList<AdItem>();
		//等待广告sdk初始化完成
		SecurityApplication.getEventBus().register(new EventSubscriber<AdSdkInitEvent>() {
			@Override
			public void onEventMainThread(AdSdkInitEvent event) {
				// Unregisters itself so it runs once, then registers the real subscriber, which
				// sets initialized.
				SecurityApplication.getEventBus().unregister(this);
				registerSubscriber();
			}
		});
	}

	private final Object eventSubscriber = new Object() {

		public void onEventMainThread(AdEvent event) {
			if (event.isModule(35)
					|| event.isModule(37)) {
				// Both flags are cleared on success and failure alike, so the next requestAd can
				// send again.
				requestActive = false;
				requestPending = false;
				AdModuleInfoBean adInfoBean = event.getModuleInfo();
				ArrayList<AdInfo> adInfos = event.getAdInfos();
				// A null list is the failure case and leaves the cache untouched; an empty list
				// still goes to handleAdsLoaded, emptying the cache and calling the listener.
				if (adInfos != null) {
					Logger2.info(tag, "广告请求成功");
					ArrayList<AdItem> ads = new ArrayList<AdItem>();
					for (AdInfo adInfo : adInfos) {
						AdItem ad = AdConverter.convert(adInfo, adInfoBean);
						ads.add(ad);
					}
					handleAdsLoaded(ads);
				} else {
					Logger2.info(tag, "广告请求失败");
				}
			}
		}

		public void onEventMainThread(ConfigChangedEvent event) {
			// Any stored value other than the default -1 clears the cache.
			if (AppComponents.getInstance().getPreferences().getInt("key_gp_out_of_data", -1) != -1)
			{
				Logger2.info(tag, "用户订阅，清除广告");
				clearAds();
			}
		}
	};

	private void registerSubscriber() {
		SecurityApplication.getEventBus().register(eventSubscriber);
		initialized = true;
	}

	public static void initialize(Context context) {
		instance = new AdManager3(context);
	}

	public static AdManager3 getInstance() {
		return instance;
	}

	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	public void requestAd(int adPosition) {
		Logger2.info(tag, "调用广告请求");
		requestIfAllowed(adPosition);
	}

	private void requestIfAllowed(int adPosition) {
		if (!initialized) {
			return;
		}

		if (requestPending) {
			Logger2.info(tag, "广告已请求还未收到结果，不请求广告");
			return;
		}
		if (requestActive) {
			return;
		}

		//订阅用户不展示广告
		if (AppComponents.getInstance().getPreferences().getInt("key_gp_out_of_data", -1) != -1) {
			Logger2.info(tag, "订阅用户，不请求广告");
			return;
		}

		// Expired ads are dropped first, so an expired cache counts as empty and lets the request
		// through.
		checkExpiry();
		if (!adItems.isEmpty()) {
			Logger2.info(tag, "广告未过期，不请求广告");
			return;
		}
		if (!NetworkUtil.isNetworkAvailable(appContext)) {
			Logger2.info(tag, "没有网络，不请求广告");
			return;
		}
		startRequest(adPosition);
	}

	private void startRequest(int adPosition) {
		requestActive = true;
		requestPending = true;
		requestTime = System.currentTimeMillis();
		reportRequest();

		Logger2.info(tag, "联网请求广告");
		AdLoader.getInstance().loadAd(adPosition, 1, false);
	}

	/**
	 * Replaces the cache with the new list; lastLoadTime is set first so reportFilling measures up
	 * to this moment.
	 */
	private void handleAdsLoaded(ArrayList<AdItem> ads) {
		lastLoadTime = System.currentTimeMillis();
		if (adItems == null) {
			adItems = new ArrayList<AdItem>();
		} else {
			adItems.clear();
		}
		adItems.addAll(ads);
		reportFilling();
		if (listener != null) {
			listener.onLoaded();
		}
	}

	private boolean isAdExpired() {
		// Example: for ads loaded at 1 000 000 ms, 45 minutes is 2 700 000 ms, so they count as
		// expired from 3 700 001 ms on.
		if (System.currentTimeMillis() - lastLoadTime > maxCacheDuration) {
			return true;
		}
		return false;
	}

	/** 如果广告到期，就删除所有广告 */
	private void checkExpiry() {
		if (isAdExpired()) {
			if (adItems != null) {
				Logger2.info(tag, "广告过期，清除广告");
				adItems.clear();
			}
		}
	}

	public boolean hasAds() {
		//订阅用户不展示广告
		if (AppComponents.getInstance().getPreferences().getInt("key_gp_out_of_data", -1) == 1) {
			Logger2.info(tag, "订阅用户，没有广告");
			return false;
		}
		checkExpiry();
		if (adItems == null || adItems.isEmpty()) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the cached list itself, not a copy, so callers that change it change the cache;
	 * returns null when the preference equals 1.
	 */
	public ArrayList<AdItem> getAds() {
		//订阅用户不展示广告
		if (AppComponents.getInstance().getPreferences().getInt("key_gp_out_of_data", -1) == 1) {
			Logger2.info(tag, "订阅用户，没有广告");
			return null;
		}
		Logger2.info(tag, "使用广告");
		checkExpiry();
		return adItems;
	}

	public void clearAds() {
		adItems.clear();
		lastLoadTime = 0;
	}

	private void reportRequest() {
		Statistics101Bean statBean = new Statistics101Bean();
		statBean.operateId = "adv_request";
		statBean.entrance = "3";
		StatisticsUploader.upload101Bean(statBean);
	}

	private void reportFilling() {
		Statistics101Bean statBean = new Statistics101Bean();
		statBean.operateId = "adv_filling";
		statBean.entrance = "3";
		// The tab comes from the first ad only: 1 for Facebook, 2 for content or app-install, 3
		// otherwise; with no ads it stays unset.
		if (adItems != null && !adItems.isEmpty()) {
			AdItem ad = adItems.get(0);
			if (ad.isFacebookAd()) {
				statBean.tab = "1";
			} else if (ad.isContentAd() || ad.isAppInstallAd()) {
				statBean.tab = "2";
			} else {
				statBean.tab = "3";
			}
		}
		//填充时长
		statBean.remark = String.valueOf((lastLoadTime - requestTime) / 1000);
		StatisticsUploader.upload101Bean(statBean);
	}

	public interface AdListener {
		/** 广告请求成功时回调，此时广告列表已构建完毕 */
		void onLoaded();
	}
}
