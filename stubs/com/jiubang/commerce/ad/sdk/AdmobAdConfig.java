// Stand-in for the ad SDK's AdMob options (com.jiubang.commerce.ad.sdk.AdmobAdConfig).
package com.jiubang.commerce.ad.sdk;

import com.google.android.gms.ads.AdSize;

public class AdmobAdConfig {
    private final AdSize adSize;
    private String contentUrl;

    public AdmobAdConfig(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdmobAdConfig contentUrl(String url) {
        contentUrl = url;
        return this;
    }
}
