package unnamed;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.jiubang.commerce.ad.bean.AdModuleInfoBean;

/**
 * One ad as the screens show it: the loaded ad and the module it came from.
 */
public class AdItem {
    private final AdInfo info;
    private final AdModuleInfoBean moduleInfo;

    public AdItem(AdInfo info, AdModuleInfoBean moduleInfo) {
        this.info = info;
        this.moduleInfo = moduleInfo;
    }

    public AdModuleInfoBean getModuleInfo() {
        return moduleInfo;
    }

    public boolean isFacebookAd() {
        return info.fbNativeAd != null;
    }

    public NativeAd getFacebookAd() {
        return info.fbNativeAd;
    }

    public boolean isContentAd() {
        return info.contentAd != null;
    }

    public NativeContentAd getContentAd() {
        return info.contentAd;
    }

    public boolean isAppInstallAd() {
        return info.installAd != null;
    }

    public NativeAppInstallAd getAppInstallAd() {
        return info.installAd;
    }

    /**
     * The SDK object behind this ad, the one its views are registered with.
     */
    public Object getNativeObject() {
        if (info.fbNativeAd != null) {
            return info.fbNativeAd;
        } else if (info.contentAd != null) {
            return info.contentAd;
        } else if (info.installAd != null) {
            return info.installAd;
        } else if (info.loopMeBanner != null) {
            return info.loopMeBanner;
        } else if (info.interstitialAd != null) {
            return info.interstitialAd;
        }
        return info.adInfoBean;
    }

    /**
     * The SDK object's hash code: AdClickEvent carries the same value for a click on this ad.
     */
    public int getId() {
        Object o = getNativeObject();
        return o != null ? o.hashCode() : 0;
    }
}
