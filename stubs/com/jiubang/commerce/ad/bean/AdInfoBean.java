// Stand-in for the ad SDK's offline ad record (com.jiubang.commerce.ad.bean.AdInfoBean).
package com.jiubang.commerce.ad.bean;

public class AdInfoBean {
    private final String title;

    public AdInfoBean(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
