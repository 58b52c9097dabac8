// Stand-in for the ad SDK's entry point (com.jiubang.commerce.ad.AdSdkApi). It answers each load
// with the number of plain placeholder ads asked for, posted to the main thread.
package com.jiubang.commerce.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.ads.NativeAd;
import com.jiubang.commerce.ad.bean.AdInfoBean;
import com.jiubang.commerce.ad.bean.AdModuleInfoBean;
import com.jiubang.commerce.ad.bean.ModuleDataItemBean;
import com.jiubang.commerce.ad.manager.AdSdkManager;
import com.jiubang.commerce.ad.params.AdSdkParamsBuilder;
import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;

import java.util.ArrayList;
import java.util.List;

public class AdSdkApi {
    // Solid colours of the placeholder images, one after another
    private static final int[] COLORS = {0xFF4CAF50, 0xFF2196F3, 0xFFFF9800, 0xFF9C27B0};
    private static int served;
    private static final List<String> shows = new ArrayList<String>();
    private static final List<String> clicks = new ArrayList<String>();

    public static void loadAdBean(final AdSdkParamsBuilder params) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final AdSdkManager.ILoadAdvertDataListener listener = params.getListener();
                int count = params.getReturnAdCount();
                if (count <= 0) {
                    // 21: the ad list is empty
                    listener.onAdFail(21);
                    return;
                }
                List<SdkAdSourceAdWrapper> wrappers = new ArrayList<SdkAdSourceAdWrapper>();
                for (int i = 0; i < count; i++) {
                    served++;
                    NativeAd ad = new NativeAd("Placeholder ad " + served, "A plain test ad from the ad stand-in.",
                            "Install", COLORS[served % COLORS.length]);
                    ad.setClickListener(listener);
                    wrappers.add(new SdkAdSourceAdWrapper(ad));
                }
                AdModuleInfoBean bean = new AdModuleInfoBean(new ModuleDataItemBean(params.getAdId(), true),
                        new ArrayList<AdInfoBean>(), new SdkAdSourceAdInfoBean(wrappers));
                listener.onAdInfoFinish(true, bean);
            }
        });
    }

    /** Records the click of an offline ad; the stand-in opens nothing. */
    public static void clickAdvertWithDialog(Activity activity, AdInfoBean bean, String tabCategory, Object remark,
                                             boolean showDialog) {
        clicks.add("offline:" + bean.getTitle() + ":" + tabCategory);
    }

    /** Records the show of an online (SDK source) ad. */
    public static void sdkAdShowStatistic(Context context, ModuleDataItemBean item, SdkAdSourceAdWrapper wrapper,
                                          String tabCategory) {
        shows.add("sdk:" + item.getAdId() + ":" + tabCategory);
    }

    /** Records the click of an online (SDK source) ad. */
    public static void sdkAdClickStatistic(Context context, ModuleDataItemBean item, SdkAdSourceAdWrapper wrapper,
                                           String tabCategory) {
        clicks.add("sdk:" + item.getAdId() + ":" + tabCategory);
    }

    /** The shows recorded so far. */
    public static List<String> getShows() {
        return shows;
    }

    /** The clicks recorded so far. */
    public static List<String> getClicks() {
        return clicks;
    }
}
