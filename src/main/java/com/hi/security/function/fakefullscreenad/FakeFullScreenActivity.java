/*
 * Shows a full-screen ad page built from the ad items and module info held by the
 * FakeFullAdController singleton, which must be filled before start() is called. onCreate finds
 * the views and loads the "ad_full_config" item, or a default. bindAd then copies each item's
 * title, text, icon and cover into the views, registers them with AdStatHelper and reports a show.
 * A tap on the action button, or on the whole root when the controller's ad type is 1, fires the
 * click view and then handleAdClick, which sends the click to the ad SDK and closes the page.
 * Leaving through cancel, back or destroy clears the shared controller.
 */
package com.hi.security.function.fakefullscreenad;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.hi.security.R;
import com.hi.security.application.SecurityApplication;
import com.jiubang.commerce.ad.AdSdkApi;
import com.jiubang.commerce.ad.bean.AdInfoBean;
import com.jiubang.commerce.ad.bean.AdModuleInfoBean;
import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdFullConfig;
import unnamed.AdItem;
import unnamed.AdLoadUtil;
import unnamed.AdStatHelper;
import unnamed.ConfigItem;
import unnamed.FakeFullAdController;
import unnamed.Logger2;
import unnamed.ScanScheduler;
import unnamed.ViewFinder;

public class FakeFullScreenActivity extends AppCompatActivity {


    ImageView bgImage;

    ImageView cancelButton;

    StarView starView;
    TextView titleText;
    TextView detailText;
    TextView actionButtonText;

    FrameLayout rootLayout;
    ImageView iconView;
    TextView likeCountText;
    ImageView iconImage;
    View clickView;

    private AdFullConfig adConfig;


    /**
     * FLAG_ACTIVITY_NEW_TASK lets any Context, not only an Activity, launch the page; a launch
     * failure is logged and swallowed rather than thrown to the caller.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, FakeFullScreenActivity.class);
        try {
            context.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            Logger2.d("AdController", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fake_fullscreen_ad_new);

        bgImage = ViewFinder.find(this, R.id.img_background);

        cancelButton = ViewFinder.find(this, R.id.img_cancel);
        iconImage = ViewFinder.find(this, R.id.img_icon);
        starView = ViewFinder.find(this, R.id.img_star);
        titleText = ViewFinder.find(this, R.id.text_title);
        detailText = ViewFinder.find(this, R.id.text_detail);
        actionButtonText = ViewFinder.find(this, R.id.text_button);
        likeCountText = ViewFinder.find(this, R.id.tv_like_count);
        rootLayout = ViewFinder.find(this, R.id.fl_fake_full_ad_root);
        clickView = ViewFinder.find(this, R.id.v_fake_full_ad_click_view);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releaseAd();
                finish();
            }
        });
        // When no "ad_full_config" item is stored, a default config is used, so adConfig is never
        // null after onCreate.
        ConfigItem configItem = ScanScheduler.getInstance(SecurityApplication.getAppContext()).getConfig("ad_full_config");
        if (configItem == null) {
            adConfig = AdFullConfig.createDefault();
        } else {
            adConfig = (AdFullConfig) configItem;
        }
        // Binding runs last because it needs every view found above and the controller's current
        // ad data.
        bindAd();
    }

    private void bindAd() {
        AdModuleInfoBean moduleInfo = FakeFullAdController.getInstance().getAdModuleInfo();
        ArrayList<AdItem> mAdItems = FakeFullAdController.getInstance().getAdItems();
        bindAdItems(mAdItems);

        if (starView != null) {
            starView.setScore(16843076F);
        }

        if (likeCountText != null) {
            // Math.random() lies in [0, 1), so the shown count is a whole number from 1000 to
            // 9999; for example 0.5 gives 5500.
            int count = (int) (Math.random() * 9000 + 1000);
            likeCountText.setText(String.valueOf(count));
        }

        actionButtonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the tap to clickView, the view passed to registerViews, before handling
                // the click with the module info captured when this bind ran.
                clickView.performClick();
                handleAdClick(moduleInfo);
            }
        });

        // 1: the whole screen is clickable; otherwise only the button
        if (FakeFullAdController.getInstance().getAdType() == 1) {
            Logger2.i("AdController", "广告点击类型为： 全屏可点击");
            if (rootLayout != null) {
                rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickView.performClick();
                        handleAdClick(moduleInfo);
                    }
                });
            }
        } else {
            Logger2.i("AdController", "广告点击类型为： 按钮可点击");
        }

    }

    /**
     * Every item writes into the same views, so with several items the texts and images of the
     * last one remain, while each item is still registered and reported as shown. A null list
     * binds nothing and leaves the layout's defaults.
     */
    private void bindAdItems(ArrayList<AdItem> mAdItems) {
        if(mAdItems!=null){
            for(AdItem item:mAdItems) {
                Context context = SecurityApplication.getAppContext();

                AdStatHelper.bindTitle(item, titleText);
                AdStatHelper.bindDesc(item, detailText);
                AdStatHelper.bindAction(item, actionButtonText);
                if (iconImage != null) {
                    AdStatHelper.loadIcon(context, item, iconImage);
                }
                if(iconView!=null) {
                    AdStatHelper.loadCover(context, item, iconView);
                }
                if(bgImage!=null){
                    AdStatHelper.loadCover(context, item, bgImage);
                }
                AdStatHelper.onBind(item);
                AdStatHelper.registerViews(context, item, item.getNativeObject(), rootLayout, clickView);
                AdStatHelper.reportShow(SecurityApplication.getAppContext(), item);
            }
        }
    }


    /**
     * With null module info nothing happens and the page stays open. When the info list has
     * entries, the first is clicked through the SDK dialog with the controller's tab category, and
     * a null first entry returns before anything is sent. The SDK wrapper from AdLoadUtil, if
     * present, then gets a click statistic, and the page finishes.
     */
    private void handleAdClick(AdModuleInfoBean moduleInfo) {
        if (moduleInfo != null) {
            List<AdInfoBean> adInfoBeen = moduleInfo.getAdInfoList();
            if (adInfoBeen != null && adInfoBeen.size() > 0) {
                AdInfoBean adInfoBean = adInfoBeen.get(0);
                if (adInfoBean == null) {
                    return;
                }
                AdSdkApi.clickAdvertWithDialog(this, adInfoBean, String.valueOf(FakeFullAdController.getTabCategory()), null, true);
                finish();
            }
            SdkAdSourceAdWrapper sdkAdSourceAdWrapper = AdLoadUtil.getFacebookAd(moduleInfo);
            if (sdkAdSourceAdWrapper != null) {
                AdSdkApi.sdkAdClickStatistic(this, moduleInfo.getModuleDataItemBean(),
                        sdkAdSourceAdWrapper, String.valueOf(FakeFullAdController.getTabCategory()));
            }
            finish();
        }
    }

    /**
     * Reached from cancel, back and onDestroy, so a single exit can call clearAdController more
     * than once.
     */
    private void releaseAd(){
        FakeFullAdController.getInstance().clearAdController();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        releaseAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseAd();
    }
}
