// Stand-in for the ad SDK's manager (com.jiubang.commerce.ad.manager.AdSdkManager): only its listener type.
package com.jiubang.commerce.ad.manager;

import com.jiubang.commerce.ad.bean.AdModuleInfoBean;

public class AdSdkManager {

    public interface ILoadAdvertDataListener {
        void onAdShowed(Object ad);

        void onAdInfoFinish(boolean success, AdModuleInfoBean bean);

        void onAdImageFinish(AdModuleInfoBean bean);

        void onAdFail(int reason);

        void onAdClosed(Object ad);

        void onAdClicked(Object ad);
    }
}
