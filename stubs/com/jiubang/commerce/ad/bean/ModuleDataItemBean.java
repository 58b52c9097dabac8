// Stand-in for the ad SDK's module control record returned by AdModuleInfoBean.getModuleDataItemBean().
package com.jiubang.commerce.ad.bean;

public class ModuleDataItemBean {
    private final int adId;
    private final boolean facebook;

    public ModuleDataItemBean(int adId, boolean facebook) {
        this.adId = adId;
        this.facebook = facebook;
    }

    public int getAdId() {
        return adId;
    }

    public boolean isFacebook() {
        return facebook;
    }

    /** Placement ids of a Cheetah or Facebook source; the stand-in has none. */
    public String[] getFbIds() {
        return new String[0];
    }
}
