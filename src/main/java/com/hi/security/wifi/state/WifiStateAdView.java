/*
 * Shows native ads, or a fallback recommendation card, inside the wifi state screen and uploads
 * show, click and page statistics for them. init registers a click subscriber on the app event
 * bus, shows any ads AdManager2 already holds, and registers this view as its load callback.
 * onAdLoaded then prefers AdManager2 ads (adType 1), then AdCache2 ads (adType 2), then a
 * recommendation card when the preference key is absent and the network is up. inflateAds adds one
 * child per item and bindAds fills each child by index, so they must run in that order on the same
 * list. The shared reported flag limits the page statistic to one upload per init, timed from
 * startTime.
 */
package com.hi.security.wifi.state;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.hi.security.R;
import com.hi.security.application.SecurityApplication;

import java.util.ArrayList;

import unnamed.AdCache2;
import unnamed.AdClickEvent;
import unnamed.AdItem;
import unnamed.AdStatHelper;
import unnamed.AppComponents;
import unnamed.AppUtils;
import unnamed.EventSubscriber;
import unnamed.IntBox;
import unnamed.Logger2;
import unnamed.NetworkUtil;
import unnamed.RecommendAdConfig;
import unnamed.Statistics101Bean;
import unnamed.StatisticsUploader;
import unnamed.ViewFinder;
import unnamed.AdManager2;
import unnamed.WifiAdHideEvent;
import unnamed.WifiAdShowEvent;
import unnamed.WifiEventLogger;
import unnamed.WifiPingTester;

public class WifiStateAdView extends FrameLayout implements AdManager2.AdLoadCallback, View.OnClickListener {

    /**
     * List currently on screen; null until a source has ads. Binding, click matching and both ad
     * statistics read it.
     */
    private ArrayList<AdItem> ads;

    /**
     * 0 means nothing shown, 1 means primary AdManager2 ads and 2 means backup AdCache2 ads;
     * hasAd, releaseAds, the show and click codes and the page tab all branch on it.
     */
    private int adType = 0;
    /**
     * These view fields always point at the most recently inflated or bound child, not at every ad
     * on screen.
     */
    private View adContainer;
    private ImageView coverImage;
    private ImageView iconImage;
    private TextView titleText;
    private TextView descText;
    private TextView ctaButton;
    private ImageView closeButton;

    /**
     * Index from RecommendAdConfig.nextIndex; -1 means no card, and bindRecommendCard accepts only
     * 0 to 2.
     */
    private int recommendIndex;
    private ImageView recommendIcon;

    /**
     * Set by unregister so that later load callbacks are ignored.
     */
    private boolean destroyed;

    /**
     * startTime is the base for the elapsed seconds in reportPage; reported makes that upload
     * happen at most once.
     */
    private long startTime = 0;
    private boolean reported = false;

    public WifiStateAdView(Context context) {
        super(context);
        init();
    }

    public WifiStateAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WifiStateAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WifiStateAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        destroyed = false;
        // Registered before loading so that clicks on ads bound during init are already matched.
        SecurityApplication.getEventBus().register(clickEventListener);
        // Shows ads AdManager2 already holds; anything loaded later arrives through onAdLoaded
        // once the next line sets the listener.
        loadAds();
        AdManager2.getInstance().setListener(this);
        WifiEventLogger.logProtectedShow(false);
        reported = false;
        startTime = System.currentTimeMillis();
    }

    public void release() {
        // With reportPage("3") run first, reported is true by the time cancelAds checks it, so its
        // "4" entrance is not sent on this path.
        AdManager2.getInstance().setListener(null);

        if (!reported) {
            reportPage("3");
        }
        cancelAds();
    }

    public boolean hasAd() {
        return adType > 0;
    }

    /**
     * removeAllViews runs once, before the loop, so every item's view is added, in list order. The
     * view fields end up pointing at the last item's layout; bindAds binds each item into its own.
     */
    private void inflateAds() {
        // A null list leaves the current children in place.
        if (ads != null) {
            removeAllViews();
            for (AdItem item : ads) {
                if (item.isAppInstallAd()) {
                    // AdMob asset views are registered with setHeadlineView and the other setters
                    // before setNativeAd, so the SDK attaches the ad to views it already knows.
                    NativeAppInstallAdView view = (NativeAppInstallAdView)inflate(getContext(), R.layout.layout_wifi_state_ad_admob_app_install, null);
                    adContainer = view.findViewById(R.id.ad_container);
                    coverImage = (ImageView) view.findViewById(R.id.iv_ad_cover);
                    iconImage = (ImageView) view.findViewById(R.id.iv_ad_icon);
                    titleText = (TextView) view.findViewById(R.id.tv_ad_title);
                    descText = (TextView) view.findViewById(R.id.tv_ad_desc);
                    ctaButton = (TextView) view.findViewById(R.id.btn_ad_download);
                    closeButton = ViewFinder.find(view, R.id.iv_wifi_state_ad_close);
                    closeButton.setOnClickListener(this);
                    ctaButton.setText(getResources().getString(R.string.ad_install_now));

                    view.setHeadlineView(titleText);
                    view.setImageView(coverImage);
                    view.setBodyView(descText);
                    view.setCallToActionView(ctaButton);
                    view.setIconView(iconImage);
                    view.setNativeAd(item.getAppInstallAd());

                    addView(view);

                } else if (item.isContentAd()) {
                    NativeContentAdView view = (NativeContentAdView)inflate(getContext(), R.layout.layout_wifi_state_ad_admob_content, null);
                    adContainer = view.findViewById(R.id.ad_container);
                    coverImage = (ImageView) view.findViewById(R.id.iv_ad_cover);
                    iconImage = (ImageView) view.findViewById(R.id.iv_ad_icon);
                    titleText = (TextView) view.findViewById(R.id.tv_ad_title);
                    descText = (TextView) view.findViewById(R.id.tv_ad_desc);
                    ctaButton = (TextView) view.findViewById(R.id.btn_ad_download);
                    ctaButton.setText(getResources().getString(R.string.ad_install_now));
                    closeButton = ViewFinder.find(view, R.id.iv_wifi_state_ad_close);
                    closeButton.setOnClickListener(this);

                    view.setHeadlineView(titleText);
                    view.setImageView(coverImage);
                    view.setBodyView(descText);
                    view.setCallToActionView(ctaButton);
                    // Content ads register the small image as the logo view, where install ads use
                    // setIconView.
                    view.setLogoView(iconImage);
                    view.setNativeAd(item.getContentAd());

                    addView(view);

                } else {

                    // Other networks get a plain layout; their click and impression views are
                    // registered later by AdStatHelper.registerViews in bindAds.
                    FrameLayout layout = (FrameLayout) inflate(getContext(), R.layout.layout_wifi_state_ad, null);

                    adContainer = layout.findViewById(R.id.ad_container);
                    coverImage = (ImageView) layout.findViewById(R.id.iv_ad_cover);
                    iconImage = (ImageView) layout.findViewById(R.id.iv_ad_icon);
                    titleText = (TextView) layout.findViewById(R.id.tv_ad_title);
                    descText = (TextView) layout.findViewById(R.id.tv_ad_desc);
                    ctaButton = (TextView) layout.findViewById(R.id.btn_ad_download);
                    ctaButton.setText(getResources().getString(R.string.ad_install_now));
                    closeButton = ViewFinder.find(layout, R.id.iv_wifi_state_ad_close);
                    closeButton.setOnClickListener(this);

                    addView(layout);
                }
            }
        }
    }

    private void inflateRecommendCard() {
        recommendIndex = RecommendAdConfig.nextIndex();
        if (recommendIndex != -1) {
            removeAllViews();
            // The recommendation layout is looked up without cover or close views, and its icon
            // goes to recommendIcon rather than iconImage.
            FrameLayout layout = (FrameLayout) inflate(getContext(), R.layout.ad_recommend, null);
            adContainer = layout.findViewById(R.id.ad_container);


            recommendIcon = (ImageView) layout.findViewById(R.id.iv_ad_icon);
            titleText = (TextView) layout.findViewById(R.id.tv_ad_title);
            descText = (TextView) layout.findViewById(R.id.tv_ad_desc);
            ctaButton = (TextView) layout.findViewById(R.id.btn_ad_download);

            addView(layout);

            bindRecommendCard();
            // The show stat and markShown already ran in bindRecommendCard, and the container is
            // made VISIBLE so the card is actually shown.
            adContainer.setVisibility(View.VISIBLE);
        }
    }

    private void bindRecommendCard() {
        // Any index outside 0 to 2, including -1, leaves the card unbound.
        if (recommendIndex < 0 || recommendIndex >= 3) {
            return;
        }

        recommendIcon.setImageResource(RecommendAdConfig.getIconRes(recommendIndex));
        titleText.setText(getResources().getString(RecommendAdConfig.getTitleRes(recommendIndex)));
        descText.setText(getResources().getString(RecommendAdConfig.getDescRes(recommendIndex)));
        ctaButton.setText(getResources().getString(RecommendAdConfig.getButtonRes(recommendIndex)));
        adContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Statistics use a 1-based index, so index 0 is reported as "1".
                reportRecommendClick(recommendIndex + 1);
                if (!reported) {
                    // A card click is the page's exit with entrance "2" when nothing was reported
                    // before.
                    reportPage("2");
                }
                AppUtils.openMarketOrWeb(SecurityApplication.getAppContext(), RecommendAdConfig.getTarget(recommendIndex), null);
            }
        });
        reportRecommendShow(recommendIndex + 1);
        RecommendAdConfig.markShown(recommendIndex);
    }

    private void loadAds() {
        // Only the primary source is checked here; the backup cache and the card are tried only in
        // onAdLoaded.
        if (AdManager2.getInstance().hasAds()) {
            ads = AdManager2.getInstance().getAds();
            adType = 1;
            inflateAds();
            bindAds();
        }
    }

    /**
     * Each item is bound into its own layout from inflateAds, and wifi_ad_show is uploaded once
     * after them.
     * When ads is null, this only posts AdsBoundEvent.
     */
    private void bindAds() {
        if (ads != null) {
            for (int i = 0; i < ads.size(); i++) {
                AdItem item = ads.get(i);
                // Child i must be the layout inflateAds built for item i; for a two-item list,
                // children 0 and 1 hold the first and second ad.
                View view = getChildAt(i);
                adContainer = view.findViewById(R.id.ad_container);
                coverImage = (ImageView) view.findViewById(R.id.iv_ad_cover);
                iconImage = (ImageView) view.findViewById(R.id.iv_ad_icon);
                titleText = (TextView) view.findViewById(R.id.tv_ad_title);
                descText = (TextView) view.findViewById(R.id.tv_ad_desc);
                ctaButton = (TextView) view.findViewById(R.id.btn_ad_download);
                Context context = SecurityApplication.getAppContext();
                AdStatHelper.bindTitle(item, titleText);
                AdStatHelper.bindDesc(item, descText);
                AdStatHelper.bindAction(item, ctaButton);
                AdStatHelper.loadIcon(context, item, iconImage);
                AdStatHelper.loadCover(context, item, coverImage);
                AdStatHelper.onBind(item);
                // Registers the container and every asset view for the item's native object, after
                // the text and images are filled in.
                AdStatHelper.registerViews(context, item, item.getNativeObject(), adContainer, coverImage, iconImage, descText, titleText, ctaButton);
                AdStatHelper.reportShow(SecurityApplication.getAppContext(), item);
            }
            // One aggregate show event follows the per-item reportShow calls.
            reportAdShow();

        } else if (recommendIndex >= 0 && recommendIndex < 3) {
        }
        // Posted in every case, including when ads is null.
        SecurityApplication.getEventBus().post(new WifiAdShowEvent());
    }

    private void cancelAds() {
        // Uploads wifi_ad_show again with whatever list is still held.
        reportAdShow();
        WifiPingTester.getInstance().stop();
        AdManager2.getInstance().setListener(null);

        if (!reported) {
            reportPage("4");
        }
    }

    public void unregister() {
        // Set first so that a load callback arriving after this call is ignored.
        destroyed = true;
        releaseAds();
        AdManager2.getInstance().setListener(null);
        // After this, AdClickEvents are no longer matched against this view's ads.
        SecurityApplication.getEventBus().unregister(clickEventListener);
    }

    private void releaseAds() {
        if (coverImage != null) {
            // Drops the cover drawable so the view stops holding its bitmap.
            coverImage.setImageDrawable(null);
        }

        if (ads != null) {
            for (AdItem item : ads) {
                NativeAd ad = item.getFacebookAd();
                if (ad != null) {
                    // Detaches the Facebook ad from the views it was registered on.
                    ad.unregisterView();
                }
            }
        }
        // Backup ads are cleared and a fresh backup is requested; primary ads are only cleared
        // here.
        if (adType == 2) {
            // Clear memory
            AdCache2.getInstance().clearAds();
            AdCache2.getInstance().requestAd();
        } else {
            // Clear memory
            AdManager2.getInstance().clearAds();
        }
    }

    public void onEventMainThread(IntBox event) {

    }

    @Override
    public void onAdLoaded() {
        if (!destroyed) {
            // True when the preference "key_gp_out_of_data" is absent, since -1 is the default, or
            // when -1 is stored.
            boolean gp_out_of_data = AppComponents.getInstance().getPreferences().
                    getInt("key_gp_out_of_data", -1) == -1;

            boolean hasAd = AdManager2.getInstance().hasAds();
            if (!hasAd) {

            }
            // Priority runs from primary ads, to backup ads, to a card only if the preference
            // check and the network check both pass.
            if (AdManager2.getInstance().hasAds()) {

                ads = AdManager2.getInstance().getAds();
                adType = 1;
                inflateAds();
                bindAds();

            } else if (AdCache2.getInstance().hasAds()) {

                ads = AdCache2.getInstance().getAds();
                adType = 2; //backup ad
                inflateAds();
                bindAds();

            } else if (gp_out_of_data){
                Logger2.debug("WifiStateAdManager", "inflateRecommend");
                if (NetworkUtil.isNetworkAvailable(SecurityApplication.getAppContext())) {
                    recommendIndex = RecommendAdConfig.nextIndex();
                    if (recommendIndex >= 0 && recommendIndex < 3) {
                        // When ads is still null, bindAds only posts WifiAdShowEvent before the
                        // card is inflated.
                        bindAds();
                        inflateRecommendCard();
                    }
                }
            }
        }
    }

    /**
     * Matches each clicked ad id against the held items; a match uploads wifi_ad_cli, ends the
     * page with entrance "1" if unreported, replaces AdManager2's ads with a new request and sends
     * the per-item click.
     */
    private final EventSubscriber<AdClickEvent> clickEventListener = new EventSubscriber<AdClickEvent>() {
        @Override
        public void onEventMainThread(AdClickEvent event) {
            if (ads != null) {
                for (AdItem item : ads) {
                    if (item != null && item.getId() == event.getAdId()) {
                        if (coverImage != null) {
                        }

                        reportAdClick();
                        if (!reported) {
                            reportPage("1");
                        }
                        AdManager2.getInstance().clearAds();
                        AdManager2.getInstance().requestAd();

                        AdStatHelper.reportClick(SecurityApplication.getAppContext(), item);
                    }
                }
            }
        }
    };

    /**
     * 统计
     */
    private void reportAdShow() {
        // Starts at "0" and appends one digit per item: "4" for every item when adType is 2,
        // otherwise "1" for Facebook, "3" for AdMob content or install ads and "2" for the rest. A
        // primary list of Facebook then content gives "013"; a null list gives "0".
        String entrance = "0";
        if (ads != null) {
            for (AdItem item : ads) {
                if (adType == 2) {
                    entrance += "4";

                } else if(item.isFacebookAd()){
                    entrance += "1";

                }else if (item.isContentAd() || item.isAppInstallAd()) {
                    entrance += "3";

                } else {
                    entrance += "2";
                }
            }

        }
        Statistics101Bean statEvent = Statistics101Bean.create();
        statEvent.operateId = "wifi_ad_show";
        statEvent.entrance = entrance;
        StatisticsUploader.upload101Bean(statEvent);
    }

    /**
     * 统计
     */
    private void reportAdClick() {
        // Same codes as reportAdShow, but each item overwrites the value, so a primary list of
        // Facebook then content gives "3", from the last item.
        String entrance = "0";
        for (AdItem item : ads) {
            if (adType == 2) {
                entrance = "4";

            } else if (item.isFacebookAd()) {
                entrance = "1";

            } else if (item.isContentAd() || item.isAppInstallAd()) {
                entrance = "3";

            } else {
                entrance = "2";
            }
        }

        Statistics101Bean statEvent = Statistics101Bean.create();
        statEvent.operateId = "wifi_ad_cli";
        statEvent.entrance = entrance;
        StatisticsUploader.upload101Bean(statEvent);
    }

    private void reportRecommendShow(int adIndex) {
        Statistics101Bean statEvent = Statistics101Bean.create();
        statEvent.operateId = "exa_prd_card_show";
        // The 1-based card index passed by bindRecommendCard.
        statEvent.entrance = "" + adIndex;
        StatisticsUploader.upload101Bean(statEvent);
    }

    private void reportRecommendClick(int adIndex) {
        Statistics101Bean statEvent = Statistics101Bean.create();
        statEvent.operateId = "exa_prd_card_cli";
        statEvent.entrance = "" + adIndex;
        StatisticsUploader.upload101Bean(statEvent);
    }

    private void reportPage(String entrance) {
        if (!reported) {
            reported = true;
            Statistics101Bean statEvent = new Statistics101Bean();
            statEvent.operateId = "adv_wifi_page";
            statEvent.entrance = entrance;
            // Tab "1" when any ad list was shown, "2" otherwise.
            statEvent.tab = adType != 0 ? "1" : "2";
            long pastTime = System.currentTimeMillis() - startTime;
            // Whole seconds since init, truncated; 2500 ms gives "2".
            statEvent.remark = String.valueOf(pastTime / 1000);
            StatisticsUploader.upload101Bean(statEvent);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close button is handled; the hide event is left for a subscriber to act on.
        if (v.getId() == R.id.iv_wifi_state_ad_close) {
            SecurityApplication.getEventBus().post(new WifiAdHideEvent());
        }
    }

}
