package unnamed;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.jiubang.commerce.ad.AdSdkApi;
import com.jiubang.commerce.ad.bean.AdInfoBean;
import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;

import java.util.Arrays;

/**
 * Binds an ad's texts and images into a screen's views, registers the views with the ad's SDK so
 * a tap becomes a click, and reports shows and clicks to the SDK.
 */
public class AdStatHelper {

    public static void bindTitle(AdItem item, TextView view) {
        if (view == null) {
            return;
        }
        if (item.isFacebookAd()) {
            view.setText(item.getFacebookAd().getAdTitle());
        } else if (item.getNativeObject() instanceof AdInfoBean) {
            view.setText(((AdInfoBean) item.getNativeObject()).getTitle());
        }
    }

    public static void bindDesc(AdItem item, TextView view) {
        if (view != null && item.isFacebookAd()) {
            view.setText(item.getFacebookAd().getAdBody());
        }
    }

    public static void bindAction(AdItem item, TextView view) {
        if (view != null && item.isFacebookAd()) {
            view.setText(item.getFacebookAd().getAdCallToAction());
        }
    }

    public static void loadIcon(Context context, AdItem item, ImageView view) {
        loadImage(item, view);
    }

    public static void loadCover(Context context, AdItem item, ImageView view) {
        loadImage(item, view);
    }

    private static void loadImage(AdItem item, ImageView view) {
        if (view != null && item.isFacebookAd()) {
            view.setImageDrawable(new ColorDrawable(item.getFacebookAd().getAdImageColor()));
        }
    }

    /**
     * Before a bind: views of an earlier bind of the same ad are released.
     */
    public static void onBind(AdItem item) {
        if (item.isFacebookAd()) {
            item.getFacebookAd().unregisterView();
        }
    }

    /**
     * The container and the given views become clickable for the ad.
     */
    public static void registerViews(Context context, AdItem item, Object adObject, View container, View... views) {
        if (adObject instanceof NativeAd && container != null) {
            ((NativeAd) adObject).registerViewForInteraction(container, Arrays.asList(views));
        }
    }

    public static void reportShow(Context context, AdItem item) {
        if (item.getModuleInfo() != null) {
            AdSdkApi.sdkAdShowStatistic(context, item.getModuleInfo().getModuleDataItemBean(),
                    new SdkAdSourceAdWrapper(item.getNativeObject()), "");
        }
    }

    public static void reportClick(Context context, AdItem item) {
        if (item.getModuleInfo() != null) {
            AdSdkApi.sdkAdClickStatistic(context, item.getModuleInfo().getModuleDataItemBean(),
                    new SdkAdSourceAdWrapper(item.getNativeObject()), "");
        }
    }
}
