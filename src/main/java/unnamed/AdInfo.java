package unnamed;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.jiubang.commerce.ad.bean.AdInfoBean;
import com.loopme.LoopMeBanner;

/**
 * One loaded ad as the SDK gave it: exactly one of the fields is set, by its source.
 */
public class AdInfo {
    public AdInfoBean adInfoBean;
    public NativeAd fbNativeAd;
    public LoopMeBanner loopMeBanner;
    public NativeContentAd contentAd;
    public NativeAppInstallAd installAd;
    public InterstitialAd interstitialAd;

    public boolean isContentAd() {
        return contentAd != null;
    }

    public boolean isInstallAd() {
        return installAd != null;
    }
}
