/*
 * Shows one merged alert for several apps. Each addAppLogo call appends the app's icon to a row,
 * sets the title from the number of icons, and shows the scroll arrows once there are more than
 * five. The most recently added package decides which PermissionAdManager and ad events the view
 * follows. Ads appear only when an AdLoadedEvent for that package arrives, and loadAd then adds
 * and binds them one at a time. The view registers on the application event bus when built;
 * release unregisters it, destroys the ad manager for the latest package and reports how many apps
 * were merged.
 */
package com.hi.security.function.permissionalarm.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.hi.security.R;
import com.hi.security.application.SecurityApplication;

import java.util.ArrayList;

import unnamed.AdClickEvent;
import unnamed.AdItem;
import unnamed.AdLoadedEvent;
import unnamed.AdStatHelper;
import unnamed.HideAlertEvent;
import unnamed.Logger2;
import unnamed.PermissionAdManager;
import unnamed.ReleasableView;
import unnamed.Statistics101Bean;
import unnamed.StatisticsUploader;
import unnamed.ViewFinder;

public class PermissionMergeAlertView extends RelativeLayout implements View.OnClickListener, ReleasableView {

    private FrameLayout adLayout;

    private RelativeLayout rootLayout;
    private TextView titleView;
    private LinearLayout logoContainer;
    private TextView descView;
    /**
     * True until the first logo is added; that logo has its left margin spacer hidden, so only
     * later logos keep the spacer.
     */
    private boolean isFirstLogo;
    private ImageView rightArrow, leftArrow;

    /*AD RELATED*/
    private View adContainerView;
    private ImageView adCoverView;
    private ImageView adIconView;
    private TextView adTitleView;
    private TextView adDescView;
    private ImageView adDownloadView;


    /**
     * Overwritten by each addAppLogo call, so ad loading, event filtering and release all follow
     * the last app added.
     */
    private String packageName;

    public PermissionMergeAlertView(Context context) {
        super(context);
        initView();
    }

    public PermissionMergeAlertView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PermissionMergeAlertView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.layout_permission_alarm_view_merge, this);
        SecurityApplication.getEventBus().register(this);
        // resetState runs only here, so the first-logo flag is set once per view instance.
        resetState();
        findViews();
    }

    private void resetState() {
        isFirstLogo = true;
    }

    private void findViews() {
        TextView detail = ViewFinder.find(this, R.id.tv_permission_alarm_details);
        detail.setOnClickListener(this);
        rootLayout = ViewFinder.find(this, R.id.activity_permission_alarm_dialog_root);

        adLayout = ViewFinder.find(this, R.id.fl_permission_alarm_ad);

        titleView = ViewFinder.find(this,
                R.id.tv_permission_alarm_title);
        logoContainer = ViewFinder.find(this, R.id.ll_permission_alarm_merge_logo);

        descView = ViewFinder.find(this, R.id.tv_permission_alarm_desc);

        rightArrow = ViewFinder.find(this, R.id.iv_permission_alarm_right_arrow);

        leftArrow = ViewFinder.find(this, R.id.iv_permission_alarm_left_arrow);

        Resources res = getResources();

        // The description is filled with the app name once, at construction, and does not change
        // as logos are added.
        String s = String.format(res.getString(R.string.no_new_permissions_line2), res.getString(R.string.app_name));
        descView.setText(s);
    }

    public void addAppLogo(String pkgName) {
        Logger2.log(PermissionAdManager.TAG, "addData");
        this.packageName = pkgName;


        PackageInfo packageInfo = null;

        try {
            packageInfo = getContext().getPackageManager().getPackageInfo(this.packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        LinearLayout mergeLogo = (LinearLayout) LayoutInflater.from(getContext()).
                inflate(R.layout.layout_permission_logo_merge, this, false);

        ImageView logo = ViewFinder.find(mergeLogo, R.id.iv_permission_logo_merge_icon);

        if (packageInfo == null) {
            logo.setImageResource(R.drawable.app_logo);
        } else {
            logo.setImageDrawable(packageInfo.applicationInfo.loadIcon(getContext().getPackageManager()));
        }

        if (isFirstLogo) {
            ViewFinder.find(mergeLogo, R.id.v_permission_logo_merge_left_margin).setVisibility(View.GONE);
            isFirstLogo = !isFirstLogo;
        }

        logoContainer.addView(mergeLogo);


        // The child count is the number of logos shown; adding the same package twice counts it
        // twice.
        int size = logoContainer.getChildCount();

        titleView.setText(getResources().getString(R.string.no_new_permissions_line1, size));


        // Arrows show from the sixth logo on. Below that they are set INVISIBLE rather than GONE,
        // so they still take up their layout space.
        if (size > 5) {
            rightArrow.setVisibility(View.VISIBLE);
            leftArrow.setVisibility(View.VISIBLE);
        } else {
            rightArrow.setVisibility(View.INVISIBLE);
            leftArrow.setVisibility(View.INVISIBLE);
        }


    }

    /**
     * Each ad is wrapped in a one-item list, then added and bound straight away. addAdViews leaves
     * the shared ad fields on the last child it inflated, and bindAdViews binds whatever those
     * fields point at.
     */
    private void loadAd() {
        Logger2.log(PermissionAdManager.TAG, "showAd");

        PermissionAdManager mgr = PermissionAdManager.getInstance(packageName);
        boolean hasAd = mgr.hasAd();
        Logger2.log(PermissionAdManager.TAG, "hasAd" + hasAd);
        if (mgr.hasAd()) {
            ArrayList<AdItem> list = mgr.getAds();
            // Clearing first keeps repeated AdLoadedEvents from stacking duplicate ads in the
            // slot.
            adLayout.removeAllViews();
            if (list != null) {
                for (AdItem item : list) {
                    ArrayList<AdItem> single = new ArrayList<AdItem>();
                    single.add(item);
                    addAdViews(single);
                    bindAdViews(single);
                }
            }
            showAdContainer();
        } else {
            // With no ads, the root background resource is cleared instead.
            rootLayout.setBackgroundResource(0);
        }

    }


    /**
     * This runs again on every AdLoadedEvent, so the caller removes old ad views first. The ad
     * fields end up pointing at the views of the last item.
     */
    private void addAdViews(ArrayList<AdItem> adViews) {
        if (adViews == null) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());

        for (AdItem ad : adViews) {
            if (ad.isAppInstallAd()) {
                NativeAppInstallAdView adView =
                        (NativeAppInstallAdView) inflater.inflate(
                                R.layout.layout_permission_alarm_ad_admob_app_install,
                                null);
                adContainerView = adView.findViewById(R.id.ad_container);
                adCoverView = (ImageView) adView.findViewById(R.id.iv_ad_cover);
                adIconView = (ImageView) adView.findViewById(R.id.iv_ad_icon);
                adTitleView = (TextView) adView.findViewById(R.id.tv_ad_title);
                adDescView = (TextView) adView.findViewById(R.id.tv_ad_desc);
                adDownloadView = (ImageView) adView.findViewById(R.id.btn_ad_download);

                ImageView close = ViewFinder.find(adView,
                        R.id.iv_wifi_state_ad_close);
                close.setOnClickListener(this);

                adView.setHeadlineView(adTitleView);
                adView.setImageView(adCoverView);
                adView.setBodyView(adDescView);
                adView.setCallToActionView(adDownloadView);
                adView.setIconView(adIconView);
                adView.setNativeAd(ad.getAppInstallAd());
                adLayout.addView(adView);
            } else if (ad.isContentAd()) {
                NativeContentAdView adView =
                        (NativeContentAdView) inflater.inflate(
                                R.layout.layout_permission_alarm_ad_admob_content,
                                null);
                adContainerView = adView.findViewById(R.id.ad_container);
                adCoverView = (ImageView) adView.findViewById(R.id.iv_ad_cover);
                adIconView = (ImageView) adView.findViewById(R.id.iv_ad_icon);
                adTitleView = (TextView) adView.findViewById(R.id.tv_ad_title);
                adDescView = (TextView) adView.findViewById(R.id.tv_ad_desc);
                adDownloadView = (ImageView) adView.findViewById(R.id.btn_ad_download);
                ImageView close = ViewFinder.find(adView,
                        R.id.iv_wifi_state_ad_close);
                close.setOnClickListener(this);

                adView.setHeadlineView(adTitleView);
                adView.setImageView(adCoverView);
                adView.setBodyView(adDescView);
                adView.setCallToActionView(adDownloadView);
                adView.setLogoView(adIconView);
                adView.setNativeAd(ad.getContentAd());
                adLayout.addView(adView);
            } else {

                FrameLayout ad_container = (FrameLayout) inflater.inflate(R.layout.layout_permission_alarm_ad, null);
                adContainerView = ad_container.findViewById(R.id.ad_container);
                adCoverView = (ImageView) ad_container.findViewById(R.id.iv_ad_cover);
                adIconView = (ImageView) ad_container.findViewById(R.id.iv_ad_icon);
                adTitleView = (TextView) ad_container.findViewById(R.id.tv_ad_title);
                adDescView = (TextView) ad_container.findViewById(R.id.tv_ad_desc);
                adDownloadView = (ImageView) ad_container.findViewById(R.id.btn_ad_download);

                ImageView close = ViewFinder.find(ad_container,
                        R.id.iv_wifi_state_ad_close);
                close.setOnClickListener(this);
                adLayout.addView(ad_container);
            }
        }

    }


    /**
     * Binds whatever the ad fields currently point at, with no lookup by child index. It must
     * therefore follow addAdViews for the same single item.
     */
    private void bindAdViews(ArrayList<AdItem> adViews) {
        if (adViews == null) {
            return;
        }
        for (AdItem ad : adViews) {
            Context cx = SecurityApplication.getAppContext();
            AdStatHelper.bindTitle(ad, adTitleView);
            AdStatHelper.bindDesc(ad, adDescView);
            AdStatHelper.loadIcon(cx, ad, adIconView);
            AdStatHelper.loadCover(cx, ad, adCoverView);
            AdStatHelper.onBind(ad);
            AdStatHelper.registerViews(cx,
                    ad,
                    ad.getNativeObject(),
                    adContainerView,
                    adCoverView,
                    adIconView,
                    adDescView,
                    adTitleView,
                    adDownloadView);
            AdStatHelper.reportShow(SecurityApplication.getAppContext(), ad);
        }
    }

    private void showAdContainer() {
        adLayout.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Details logs the click and opens the system's general application settings list, not
            // a page for any one app, and then posts a hide.
            case R.id.tv_permission_alarm_details:
                // 权限处理
                Statistics101Bean statics = Statistics101Bean.create();
                statics.operateId = "c000_permis_deal";
                StatisticsUploader.upload101Bean(statics);
                Intent intent = new Intent(
                        Settings.ACTION_APPLICATION_SETTINGS);
                getContext().startActivity(intent);
                this.setVisibility(GONE);
                break;
            case R.id.iv_wifi_state_ad_close:
                adLayout.setVisibility(GONE);
                break;
        }
    }

    /**
     * GONE becomes a HideAlertEvent on the bus instead of hiding this view; all other values are
     * applied as usual.
     */
    @Override
    public void setVisibility(int visibility) {
        if (visibility == View.GONE) {
            SecurityApplication.getEventBus().post(new HideAlertEvent());
        } else {
            super.setVisibility(visibility);
        }
    }

    private void reportMergeStat() {
        Statistics101Bean statics = Statistics101Bean.create();
        statics.operateId = "t000_permis_merge";
        // Carries the number of logos at release time, which is the number of apps merged into
        // this alert.
        statics.statisticsObject = String.valueOf(logoContainer.getChildCount());
        statics.remark = getContext().getString(R.string.remark_permission_merge);
        StatisticsUploader.upload101Bean(statics);
    }

    /**
     * Only the ad manager for the last added package is destroyed; the merge report is sent after
     * the bus registration is dropped.
     */
    @Override
    public void release() {
        SecurityApplication.getEventBus().unregister(this);
        PermissionAdManager.getInstance(packageName).destroy();
        reportMergeStat();
    }

    public void onEventMainThread(AdLoadedEvent event) {
        Logger2.log(PermissionAdManager.TAG, "界面收到广告，加载显示");
        if (event.getPackageName().equalsIgnoreCase(this.packageName)) {
            // event.getAds() is only logged here; the ads actually shown come from the manager
            // inside loadAd.
            Logger2.log(PermissionAdManager.TAG, "ad from event :" + event.getAds().size());
            loadAd();
        }
    }

    /**
     * A hide is posted for every held ad whose id matches the clicked one.
     */
    public void onEventMainThread(AdClickEvent event) {
        ArrayList<AdItem> array = PermissionAdManager.getInstance(packageName).getAds();
        if (array != null) {
            for (AdItem as : array) {
                if (as != null) {
                    if (as.getId() == event.getAdId()) {
                        // 广告被点击了...
                        this.setVisibility(GONE);
                    }
                }
            }
        }
    }
}
