/*
 * Shows a permission alert card for one installed app. setData picks an alert level from the first
 * permission in the list, then writes a title naming up to three permissions of that level and
 * colors that run red. It also picks a matching description, loads the app icon and calls loadAd
 * to fill the ad slot. The view registers on the application event bus when built, so release must
 * be called to unregister it and destroy the ad manager for its package. An AdLoadedEvent for the
 * same package rebuilds the ad slot, while the details button, an AdClickEvent for one of its ads,
 * or any setVisibility(GONE) call posts a HideAlertEvent instead of hiding the view directly.
 */
package com.hi.security.function.permissionalarm.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.hi.security.R;
import com.hi.security.application.SecurityApplication;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdClickEvent;
import unnamed.AdItem;
import unnamed.AdLoadedEvent;
import unnamed.AdStatHelper;
import unnamed.HideAlertEvent;
import unnamed.Logger2;
import unnamed.PermissionAdManager;
import unnamed.ReleasableView;
import unnamed.ScanRecordManager;
import unnamed.Statistics101Bean;
import unnamed.StatisticsUploader;
import unnamed.ViewFinder;

public class PermissionAlertView extends RelativeLayout implements View.OnClickListener, ReleasableView {

    /**
     * Holds one child per ad item, in list order; bindAdViews finds each item's views by that
     * child index.
     */
    private FrameLayout adLayout;

    private RelativeLayout rootLayout;
    private TextView titleView;
    private TextView descView;


    /*AD RELATED*/
    private View adContainerView;
    /**
     * These ad fields point at the views of whichever ad child was last inflated or looked up.
     * addAdViews and findAdViews overwrite them for each item, so they only describe one ad at a
     * time.
     */
    private ImageView adCoverView;
    private ImageView adIconView;
    private TextView adTitleView;
    private TextView adDescView;
    private ImageView adDownloadView;


    /**
     * Set by setData and used as the key for PermissionAdManager in loadAd, release and both event
     * handlers, so those all follow the package given to setData.
     */
    private String packageName;
    private List<String> permissions;
    private int alertLevel;


    public PermissionAlertView(Context context) {
        super(context);
        initView();
    }

    public PermissionAlertView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PermissionAlertView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Registering here, in every constructor path, is what lets the onEventMainThread handlers
     * receive ad events; release is the only place this is undone.
     */
    private void initView() {
        inflate(getContext(), R.layout.layout_permission_alarm_view_add, this);
        SecurityApplication.getEventBus().register(this);
        findViews();
    }

    private void findViews() {
        TextView detail = ViewFinder.find(this, R.id.tv_permission_alarm_details);
        detail.setOnClickListener(this);
        rootLayout = ViewFinder.find(this, R.id.activity_permission_alarm_dialog_root);

        adLayout = ViewFinder.find(this, R.id.fl_permission_alarm_ad);

        titleView = ViewFinder.find(this, R.id.tv_permission_alarm_title);
        descView = ViewFinder.find(this, R.id.tv_permission_alarm_description);
    }

    public void setData(String packageName, List<String> perlist) {
        ImageView appIcon = ViewFinder.find(this,
                R.id.iv_permission_alarm_icon);
        this.packageName = packageName;
        this.permissions = perlist;

        // 设置标题的内容...
        int alertLevel = 1;

        if (perlist != null && perlist.size() > 0) {
            alertLevel = ScanRecordManager.getPermissionLevel(perlist.get(0));
        }

        // The same level must reach setTitleText so that the first permission is among the names
        // it appends and the red span can start at it.
        setTitleText(titleView, alertLevel, perlist);

        String descText = getDescriptionForLevel(alertLevel);

        this.alertLevel = alertLevel;

        descView.setText(descText);

        // When the package is not installed, getPackageInfo throws NameNotFoundException, the
        // trace is printed, and the default app logo is shown instead.
        PackageInfo packageInfo = null;

        try {
            packageInfo = getContext().getPackageManager().getPackageInfo(this.packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (packageInfo == null) {
            appIcon.setImageResource(R.drawable.app_logo);
        } else {
            appIcon.setImageDrawable(packageInfo.applicationInfo.
                    loadIcon(getContext().getPackageManager()));
        }

        // Ads may not be loaded yet; in that case onEventMainThread(AdLoadedEvent) calls loadAd
        // again once they arrive for this package.
        loadAd();


    }

    /**
     * Rebuilds the ad slot from the ads held for this package. Adding must come before binding
     * because binding looks up the added children by index. With no ads, the root background
     * resource is cleared instead.
     */
    private void loadAd() {
        PermissionAdManager item = PermissionAdManager.getInstance(packageName);
        if (item.hasAd()) {
            addAdViews(PermissionAdManager.getInstance(packageName).getAds());
            bindAdViews(PermissionAdManager.getInstance(packageName).getAds());
            showAdContainer();
        } else {
            rootLayout.setBackgroundResource(0);
        }

    }

    /**
     * Clears the slot and adds exactly one child per item: an app-install native ad view, a
     * content native ad view, or a plain layout for any other kind. Each branch wires its close
     * button to this view's onClick.
     */
    private void addAdViews(ArrayList<AdItem> adViews) {
        if (adViews == null) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        adLayout.removeAllViews();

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

                // The headline, image, body, call-to-action and icon views are registered with the
                // native ad view before setNativeAd, so the ad SDK knows which views show which
                // assets.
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
                // Content ads register the icon image as the logo view rather than as an icon
                // view.
                adView.setLogoView(adIconView);
                adView.setNativeAd(ad.getContentAd());
                adLayout.addView(adView);
            } else {

                // Items that are neither native kind get a plain layout with no native ad
                // registration; their binding is left to AdStatHelper in bindAdViews.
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
     * Each item is bound to the views of the child that addAdViews added for it, in the same
     * order. Each pass also records a shown impression through onAdShown.
     */
    private void bindAdViews(ArrayList<AdItem> adViews) {
        if (adViews == null) {
            return;
        }
        // index tracks the item's position, which matches its child in adLayout because addAdViews
        // adds one child per item in order. findAdViews repoints the ad fields at that child
        // before the AdStatHelper calls read them.
        int index = 0;
        for (AdItem ad : adViews) {
            findAdViews(adLayout.getChildAt(index++));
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

    /**
     * Repoints the shared ad fields at the views inside root; findViewById leaves a field null
     * when root has no view with that id.
     */
    private void findAdViews(View root) {
        adContainerView = root.findViewById(R.id.ad_container);
        adCoverView = (ImageView) root.findViewById(R.id.iv_ad_cover);
        adIconView = (ImageView) root.findViewById(R.id.iv_ad_icon);
        adTitleView = (TextView) root.findViewById(R.id.tv_ad_title);
        adDescView = (TextView) root.findViewById(R.id.tv_ad_desc);
        adDownloadView = (ImageView) root.findViewById(R.id.btn_ad_download);
    }

    private void showAdContainer() {
        adLayout.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Details logs the click, opens the system app-details screen for this package through a
        // package: URI, and then asks for the alert to be hidden.
        switch (v.getId()) {
            case R.id.tv_permission_alarm_details:
                // 权限处理
                Statistics101Bean statics = Statistics101Bean.create();
                statics.operateId = "c000_permis_deal";
                StatisticsUploader.upload101Bean(statics);
                Uri packageURI = Uri.parse("package:" + packageName);
                Intent intent = new Intent(
                        "android.settings.APPLICATION_DETAILS_SETTINGS",
                        packageURI);
                getContext().startActivity(intent);
                // This goes through the overridden setVisibility, so it posts a HideAlertEvent
                // rather than hiding the view.
                this.setVisibility(GONE);
                break;
            case R.id.iv_wifi_state_ad_close:
                // Closing an ad hides only the ad slot; the alert itself stays shown.
                adLayout.setVisibility(GONE);
                break;
        }
    }

    /**
     * GONE is never applied to this view itself; it is turned into a HideAlertEvent on the bus,
     * leaving the hiding to whatever handles that event. All other values are applied as usual.
     */
    @Override
    public void setVisibility(int visibility) {
        if (visibility == View.GONE) {
            SecurityApplication.getEventBus().post(new HideAlertEvent());
        } else {
            super.setVisibility(visibility);
        }
    }

    /**
     * Must be called when the view is dropped. It undoes the bus registration from initView and
     * destroys the ad manager instance for this package.
     */
    @Override
    public void release() {
        SecurityApplication.getEventBus().unregister(this);
        PermissionAdManager.getInstance(packageName).destroy();
    }

    /**
     * Package names are compared ignoring case, and ads loaded for any other package are ignored.
     */
    public void onEventMainThread(AdLoadedEvent event) {
        Logger2.log(PermissionAdManager.TAG, "界面收到广告，加载显示");
        if (event.getPackageName().equalsIgnoreCase(this.packageName)) {
            loadAd();
        }
    }

    /**
     * A hide is posted for every held ad whose id matches the clicked one, so duplicate ids post
     * more than one HideAlertEvent.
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

    /**
     * Builds the title from up to three permissions whose level equals alertLevel, in list order.
     * For example, a list of A lv2, B lv1, C lv2, D lv2 and E lv2 with alertLevel 2 appends A, C
     * and D, then stops at three, giving "A,C,D" and a count of 5 for the lv1/lv2 string.
     */
    private void setTitleText(TextView tv, int alertLevel, List<String> list) {


        StringBuilder perStr = new StringBuilder();
        int limit = 0;                      //只添加3个到字串...
        // Keeps the last appended permission so that the red span can end at its name.
        String lastShown = null;
        if (list != null) {
            for (String per : list) {
                int level = ScanRecordManager.getPermissionLevel(per);
                if (level == alertLevel) {
                    perStr.append(ScanRecordManager.getInstance().getPermissionName(per));
                    perStr.append(",");
                    lastShown = per;
                    limit++;
                    if (limit >= 3) {
                        break;
                    }
                }
            }
        }


        if (perStr.length() > 0) {
            // Only the trailing separator is removed; a comma found at index 0 is left in place.
            int index = perStr.lastIndexOf(",");
            if (index > 0) {
                perStr.deleteCharAt(index);
            }
        }

        // The count given to the level 1/2 title is the full list size, not the number of names
        // shown.
        int permissionSize = 0;

        if (list != null) {
            permissionSize = list.size();
        }

        String txt = null;

        // Levels other than 1, 2 and 3 leave txt null, which clears the title and skips the
        // coloring below.
        switch (alertLevel) {
            case 1:
            case 2:
                txt = getContext().getString(R.string.permission_alarm_dialog_title_lv1_lv2,
                        perStr.toString(),
                        permissionSize);
                break;
            case 3:
                txt = getContext().getString(R.string.permission_alarm_dialog_title_lv3,
                        perStr.toString());
                break;
        }

        tv.setText(txt);

        if (limit > 0 && txt != null) {
            try {
                // alertLevel came from the level of list.get(0), so that name is always the first
                // one appended; the span ends at the last name appended.
                String per1 = list.get(0);
                String per2 = lastShown;

                String permissionName1 = ScanRecordManager.getInstance().getPermissionName(per1);
                String permissionName2 = ScanRecordManager.getInstance().getPermissionName(per2);

                // If a name is absent from the formatted text, indexOf gives -1 and setSpan
                // throws. The catch then prints the trace and leaves the plain title that is
                // already set.
                int start = txt.indexOf(permissionName1);
                int end = txt.indexOf(permissionName2);
                end += permissionName2.length();


                // The span is applied to a copy of the text already shown, so a failure before
                // setText leaves the uncolored title in place.
                SpannableStringBuilder stylespa = new SpannableStringBuilder(tv.getText().toString());
                stylespa.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv.setText(stylespa);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }


    /**
     * Levels outside 1 to 3 fall back to the level 2 description.
     */
    private String getDescriptionForLevel(int level) {
        int id = R.string.permission_alarm_dialog_content_lv2;

        if (level == 1) {
            id = R.string.permission_alarm_dialog_content_lv1;
        } else if (level == 2) {
            id = R.string.permission_alarm_dialog_content_lv2;
        } else if (level == 3) {
            id = R.string.permission_alarm_dialog_content_lv3;
        }

        return getContext().getString(id);
    }


}
