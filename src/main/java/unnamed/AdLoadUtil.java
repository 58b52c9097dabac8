/*
 * Turns an ad module's load result into display items. Offline AdInfoBean entries and SDK ad
 * objects are each wrapped in an AdInfo, offline ones first. getAdViewItems then passes every
 * AdInfo, together with the module, to AdConverter.convert. The type of the first SDK wrapper
 * decides which AdInfo field every SDK entry fills. getFacebookAd stands apart and only fetches
 * the first SDK wrapper of a Facebook module.
 */
package unnamed;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.jiubang.commerce.ad.bean.AdInfoBean;
import com.jiubang.commerce.ad.bean.AdModuleInfoBean;
import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.loopme.LoopMeBanner;

import java.util.ArrayList;
import java.util.List;

public class AdLoadUtil {
	
	/**
	 * Returns null when the module data is not a Facebook ad, has no SDK info, or has a null or
	 * empty wrapper list; otherwise it returns only the first wrapper.
	 */
	public static SdkAdSourceAdWrapper getFacebookAd(AdModuleInfoBean moduleInfoBean) {
		if (AdModuleInfoBean.isFaceBookAd(moduleInfoBean.getModuleDataItemBean())) {
			SdkAdSourceAdInfoBean sdkAdSourceAdInfoBean = moduleInfoBean.getSdkAdSourceAdInfoBean();
			if (sdkAdSourceAdInfoBean != null) {
				List<SdkAdSourceAdWrapper> adList = sdkAdSourceAdInfoBean.getAdViewList();
				if (adList != null && !adList.isEmpty()) {
					return adList.get(0);
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns null only for a null module; a module with neither offline nor SDK ads gives an
	 * empty list.
	 */
	private static ArrayList<AdInfo> buildAdWrapperList(AdModuleInfoBean moduleBean) {
		ArrayList<AdInfo> infoList = new ArrayList<>();
		if (moduleBean == null) {
			return null;
		} else {
			// 获取到设置的离线广告
			@SuppressWarnings("unchecked")
			ArrayList<AdInfoBean> adBeanList = (ArrayList<AdInfoBean>) moduleBean.getAdInfoList();
			if (null != adBeanList && adBeanList.size() > 0) {
				Logger2.debug("LoadAdvertDataUtil", "本次成功获得离线广告");
				for (int i = 0; i < adBeanList.size(); i++) {
					AdInfo info = new AdInfo();
					info.adInfoBean = adBeanList.get(i);
					infoList.add(info);
				}
			}
			SdkAdSourceAdInfoBean sdkadinfo = moduleBean.getSdkAdSourceAdInfoBean();
			if (null != sdkadinfo) {
				// 获取到SDK广告，按第一个广告对象的类型处理
				@SuppressWarnings("unchecked")
				ArrayList<SdkAdSourceAdWrapper> nativeAdBeanList = (ArrayList<SdkAdSourceAdWrapper>) sdkadinfo.getAdViewList();
				if (nativeAdBeanList != null && nativeAdBeanList.size() > 0) {
					// Only the first wrapper's object is type-tested; every entry is then cast to
					// that same type, so the list must hold a single ad type throughout.
					SdkAdSourceAdWrapper wrapper = nativeAdBeanList.get(0);
					Object adObject = wrapper.getAdObject();
					if (adObject instanceof NativeAd) {
						Logger2.debug("LoadAdvertDataUtil", "本次成功获得Facebook Native广告");
						for (int i = 0; i < nativeAdBeanList.size(); i++) {
							AdInfo info = new AdInfo();
							info.fbNativeAd = (NativeAd) nativeAdBeanList.get(i).getAdObject();
							infoList.add(info);
						}
					} else if (adObject instanceof LoopMeBanner) {
						Logger2.debug("LoadAdvertDataUtil", "本次成功获得LoopMeBanner广告");
						for (int i = 0; i < nativeAdBeanList.size(); i++) {
							AdInfo info = new AdInfo();
							info.loopMeBanner = (LoopMeBanner) nativeAdBeanList.get(i).getAdObject();
							infoList.add(info);
						}
					} else if (adObject instanceof com.google.android.gms.ads.formats.NativeAd) {
						// 如果是com.google.android.gms.ads.formats.NativeAd类型时就需要单独判断所属子类型
						if (adObject instanceof NativeContentAd) {
							// content类型时
							Logger2.debug("LoadAdvertDataUtil", "本次成功获得com.google.android.gms.ads.formats.NativeContentAd广告");
							
							for (int i = 0; i < nativeAdBeanList.size(); i++) {
								AdInfo info = new AdInfo();
								info.contentAd = (NativeContentAd) nativeAdBeanList.get(i).getAdObject();
								infoList.add(info);
							}
						} else if (adObject instanceof NativeAppInstallAd) {
							// appinstall类型时
							Logger2.debug("LoadAdvertDataUtil", "本次成功获得com.google.android.gms.ads.formats.NativeAppInstallAd广告");
							
							for (int i = 0; i < nativeAdBeanList.size(); i++) {
								AdInfo info = new AdInfo();
								info.installAd = (NativeAppInstallAd) nativeAdBeanList.get(i).getAdObject();
								infoList.add(info);
							}
						}
					} else if (adObject instanceof InterstitialAd) {
						// 插屏类型时
						Logger2.debug("LoadAdvertDataUtil", "本次成功获得com.google.android.gms.ads.InterstitialAd广告");
						for (int i = 0; i < nativeAdBeanList.size(); i++) {
							AdInfo info = new AdInfo();
							info.interstitialAd = (InterstitialAd) nativeAdBeanList.get(i).getAdObject();
							infoList.add(info);
						}
					}

				}
			}
		}
		return infoList;
	}
	
	/**
	 * A null module logs failure and returns null, while an empty list still counts as success and
	 * yields an empty item list; e.g. 2 offline ads plus 3 SDK ads give 5 items in that order.
	 */
	public static ArrayList<AdItem> getAdViewItems(AdModuleInfoBean moduleInfoBean) {
		ArrayList<AdInfo> infoList = buildAdWrapperList(moduleInfoBean);
		ArrayList<AdItem> adItems = null;
        if (infoList != null) {
			Logger2.info("LoadAdvertDataUtil", "广告请求成功");
			adItems = new ArrayList<AdItem>();
			for (AdInfo info : infoList) {
				adItems.add(AdConverter.convert(info, moduleInfoBean));
			}
        } else {
			Logger2.info("LoadAdvertDataUtil", "广告请求失败");
        }
        return adItems;
	}
}
