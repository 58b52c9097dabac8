// Stand-in for the ad SDK's request parameters (com.jiubang.commerce.ad.params.AdSdkParamsBuilder).
package com.jiubang.commerce.ad.params;

import android.content.Context;

import com.jiubang.commerce.ad.manager.AdSdkManager;
import com.jiubang.commerce.ad.sdk.AdmobAdConfig;

public class AdSdkParamsBuilder {
    private final Builder builder;

    private AdSdkParamsBuilder(Builder builder) {
        this.builder = builder;
    }

    public int getAdId() {
        return builder.adId;
    }

    public int getReturnAdCount() {
        return builder.returnAdCount;
    }

    public AdSdkManager.ILoadAdvertDataListener getListener() {
        return builder.listener;
    }

    public static class Builder {
        private final Context context;
        private final int adId;
        private final AdSdkManager.ILoadAdvertDataListener listener;
        private int returnAdCount = 1;

        public Builder(Context context, int adId, String tabCategory, AdSdkManager.ILoadAdvertDataListener listener) {
            this.context = context;
            this.adId = adId;
            this.listener = listener;
        }

        public Builder returnAdCount(int count) {
            returnAdCount = count;
            return this;
        }

        // The options below change nothing in the stand-in
        public Builder isPreResolveBeforeShow(boolean value) {
            return this;
        }

        public Builder isNeedDownloadBanner(boolean value) {
            return this;
        }

        public Builder isNeedDownloadIcon(boolean value) {
            return this;
        }

        public Builder isRequestData(boolean value) {
            return this;
        }

        public Builder filterAdSourceArray(Integer[] sources) {
            return this;
        }

        public Builder needShownFilter(boolean value) {
            return this;
        }

        public Builder cdays(int days) {
            return this;
        }

        public Builder buyuserchannel(String channel) {
            return this;
        }

        public Builder admobAdConfig(AdmobAdConfig config) {
            return this;
        }

        public Builder isUploadAdRequestStatistic(boolean value) {
            return this;
        }

        public AdSdkParamsBuilder build() {
            return new AdSdkParamsBuilder(this);
        }
    }
}
