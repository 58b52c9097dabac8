// Stand-in for the ad SDK's wrapper of one online ad object (com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdWrapper).
package com.jiubang.commerce.ad.sdk.bean;

public class SdkAdSourceAdWrapper {
    private final Object adObject;

    public SdkAdSourceAdWrapper(Object adObject) {
        this.adObject = adObject;
    }

    public Object getAdObject() {
        return adObject;
    }
}
