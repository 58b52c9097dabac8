// Stand-in for the ad SDK's list of online ads (com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean).
package com.jiubang.commerce.ad.sdk.bean;

import java.util.ArrayList;
import java.util.List;

public class SdkAdSourceAdInfoBean {
    private final ArrayList<SdkAdSourceAdWrapper> adViewList;

    public SdkAdSourceAdInfoBean(List<SdkAdSourceAdWrapper> adViewList) {
        this.adViewList = new ArrayList<SdkAdSourceAdWrapper>(adViewList);
    }

    public List<SdkAdSourceAdWrapper> getAdViewList() {
        return adViewList;
    }
}
