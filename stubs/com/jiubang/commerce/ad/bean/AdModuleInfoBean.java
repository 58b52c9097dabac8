// Stand-in for the ad SDK's load result (com.jiubang.commerce.ad.bean.AdModuleInfoBean).
package com.jiubang.commerce.ad.bean;

import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;

import java.util.List;

public class AdModuleInfoBean {
    private final ModuleDataItemBean moduleDataItem;
    private final List<AdInfoBean> adInfoList;
    private final SdkAdSourceAdInfoBean sdkAdSourceAdInfoBean;

    public AdModuleInfoBean(ModuleDataItemBean moduleDataItem, List<AdInfoBean> adInfoList,
                            SdkAdSourceAdInfoBean sdkAdSourceAdInfoBean) {
        this.moduleDataItem = moduleDataItem;
        this.adInfoList = adInfoList;
        this.sdkAdSourceAdInfoBean = sdkAdSourceAdInfoBean;
    }

    public List<AdInfoBean> getAdInfoList() {
        return adInfoList;
    }

    public SdkAdSourceAdInfoBean getSdkAdSourceAdInfoBean() {
        return sdkAdSourceAdInfoBean;
    }

    public ModuleDataItemBean getModuleDataItemBean() {
        return moduleDataItem;
    }

    /** The stand-in serves no Cheetah source. */
    public static boolean isCheetahAd(ModuleDataItemBean item) {
        return false;
    }

    public static boolean isFaceBookAd(ModuleDataItemBean item) {
        return item != null && item.isFacebook();
    }
}
