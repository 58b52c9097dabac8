/*
 * Shows the result screen after a Wi-Fi scan: a speed icon, a title and a measured-speed line,
 * then one or more native ads or, failing those, a built-in recommendation card.
 * playEntranceAnimation chooses the content. Ads already held by AdRequestManager are laid out at
 * once. Otherwise a rotation runs until it ends or onLoaded cuts it short, and then
 * AdRequestManager, AdCache2 and the recommendation card are tried in that order. The fade of the
 * speed icon ends in showAds, which binds each ad to its layout and slides the views in while
 * moving the title and speed text up beside the back button. The views, ad list and ad source are
 * shared fields written by addNativeAds, showRecommendAd and showAds, and statistics for shows,
 * clicks and how the page was left are uploaded along the way.
 */
package com.hi.security.wifi;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.hi.security.MainActivity;
import com.hi.security.R;
import com.hi.security.activity.BaseActivity;
import com.hi.security.activity.view.RoundImageView;
import com.hi.security.application.SecurityApplication;
import com.hi.security.common.ui.RotatedImageView2;
import com.hi.security.receiver.HomeKeyEventReceiver;

import java.util.ArrayList;

import unnamed.AccountUtils;
import unnamed.AdCache2;
import unnamed.AdClickEvent;
import unnamed.AdItem;
import unnamed.AdRequestManager;
import unnamed.AdStatHelper;
import unnamed.AppComponents;
import unnamed.AppUtils;
import android.support.v4.view.animation.PathInterpolatorCompat;
import unnamed.DisplayUtil;
import unnamed.EventSubscriber;
import unnamed.HomeKeyEvent;
import unnamed.Logger2;
import unnamed.NetworkSpeedTester;
import unnamed.NetworkUtil;
import unnamed.RecommendAdConfig;
import unnamed.ScanStateManager;
import unnamed.SpeedUpdateEvent;
import unnamed.Statistics101Bean;
import unnamed.StatisticsUploader;
import unnamed.ViewFinder;
import unnamed.WifiEventLogger;
import unnamed.WifiPingTester;

/**
 * Receives AdRequestManager load callbacks through onLoaded. It registers two subscribers on the
 * application event bus: itself, for speed and home-key events, and adClickListener, for ad
 * clicks.
 */
public class WifiScanAdNewActivity extends BaseActivity implements AdRequestManager.AdLoadCallback {

    private FrameLayout adContainer;
    /**
     * Root of the ad layout most recently inflated or bound. This field and the cover, icon,
     * title, description and button fields below are overwritten for each ad, so after a multi-ad
     * bind they refer to the last ad.
     */
    private View adRootView;
    private RotatedImageView2 coverImage;
    private RoundImageView iconImage;
    private TextView adTitle;
    private TextView adDesc;
    private TextView downloadButton;
    private ImageView adIcon;
    private ObjectAnimator rotateAnimator;
    private ObjectAnimator fadeAnimator;
    private ArrayList<AdItem> adList;
    private ImageView speedIcon;
    private TextView titleText;
    private TextView descText;
    /**
     * Recommendation card slot from RecommendAdConfig.nextIndex(). -1 means none; only 0 to 2 are
     * bound or reported, and they are reported as 1 to 3.
     */
    private int recommendIndex;
    private String formattedSpeed;
    /**
     * Vertical gap in dp between the back button's edges and the moved title and speed text. It is
     * 8 by default and 10 when AccountUtils.useLargeOffset() is true in onCreate.
     */
    private int offsetDp = 8;
    private boolean adLoaded = false;
    private boolean adClicked = false;
    private int adSource = 0; // 广告来源 1 AdRequestManager 2 AdCache2
    /**
     * Wall-clock time the page opened; reportPageEvent uploads the whole seconds elapsed since
     * then.
     */
    private long startTime = 0;
    private HomeKeyEventReceiver homeKeyReceiver;
    /**
     * Set once the single adv_wifi_page event has been sent, so only the first way of acting on or
     * leaving the page is recorded.
     */
    private boolean pageReported = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_new);

        // Must be set before the move animators read offsetDp; they are created later, in
        // slideInAd and slideInRecommendAd.
        if (AccountUtils.useLargeOffset()) {
            offsetDp = 10;
        }
        setScanState(ScanStateManager.getInstance().getState());

        initBackButton();
        findViews();

        SecurityApplication.getEventBus().register(this);
        SecurityApplication.getEventBus().register(adClickListener);

        // Runs before the load callback is set and before startTime is taken. An ad already
        // present is therefore laid out during onCreate itself, and the 800 ms pause on that path
        // is not counted in the page timing.
        playEntranceAnimation();
        // onLoaded ends the rotation early, so the ad check runs as soon as a load finishes. Both
        // back paths and onDestroy clear this callback.
        AdRequestManager.getInstance().setCallback(this);
        WifiEventLogger.logProtectedShow(false);

        // The source id 22 is what onEventMainThread(HomeKeyEvent) checks, so home-key presses
        // seen by this receiver map to page event code 5.
        homeKeyReceiver = new HomeKeyEventReceiver(22);
        registerReceiver(homeKeyReceiver,new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        pageReported = false;
        startTime = System.currentTimeMillis();

        MainActivity.scanKind = 3;
        Intent intent = getIntent();
        if(intent != null){
            String fastOrSlow = intent.getStringExtra("wifi_network_speed");
            // Only callers passing this exact extra get the speed icon and a speed-graded title;
            // all others keep the scanning title set in findViews.
            if(fastOrSlow!= null && fastOrSlow.equals("fast_medium_slow")){
                speedIcon.setImageDrawable(getResources().getDrawable(R.drawable.wifi_network_speed_icon));
                float speed = NetworkSpeedTester.speed;
                Log.d("duan",speed+"");
                // Speed is graded in bytes per second, the unit formatSpeed also assumes. Below
                // 51200 is slow, 51200 to 511999 is medium, and 512000 and above is fast; for
                // example, 100000 gives the medium title.
                if(speed < 1024*50){
                    titleText.setText(getResources().getString(R.string.wifi_speed_slow));
                }else if(speed >= 1024*50 && speed < 1024*500){
                    titleText.setText(getResources().getString(R.string.wifi_speed_medium));
                }else if(speed >= 1024*500){
                    titleText.setText(getResources().getString(R.string.wifi_speed_fast));
                }
            }
        }
    }
    /**
     * Picks the unit from the byte rate and also stores the text in formattedSpeed. Above 1048576
     * it shows megabytes rounded to two decimals: 1572864 gives 1.5, times 100 is 150, rounded and
     * divided back to "1.5 MB/s". From 1024 up to exactly 1048576 it truncates to whole kilobytes,
     * so 1536 gives "1 KB/s" and 1048576 gives "1024 KB/s". Below 1024 it shows whole bytes.
     */
    private String formatSpeed(float speed) {
        if (speed > 1024 * 1024) {
            formattedSpeed = (float)Math.round(speed / (1024*1024) * 100)/100 + " MB/s";
        } else if (speed >= 1024) {
            formattedSpeed = (int) (speed / 1024) + " KB/s";
        } else {
            formattedSpeed = (int) speed + " B/s";
        }
        return formattedSpeed;
    }

    private void initBackButton() {
        ViewFinder.find(this, R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does the same work as onBackPressed but reports page code 3. It calls the
                // superclass method directly, so onBackPressed's code 4 and its second show report
                // are skipped.
                reportAdShow();
                WifiPingTester.getInstance().stop();
                AdRequestManager.getInstance().setCallback(null);
                if (!pageReported) {
                    reportPageEvent("3");
                }
                WifiScanAdNewActivity.super.onBackPressed();
            }
        });
    }

    private void findViews() {
        speedIcon = (ImageView) findViewById(R.id.iv_safe);
        titleText = (TextView) findViewById(R.id.tv_title);
        // This scanning title stays unless onCreate replaces it with a speed grade.
        titleText.setText(getResources().getString(R.string.wifi_scanning_ad_title));
        descText = (TextView) findViewById(R.id.tv_desc);
        // Filled from the current NetworkSpeedTester.speed; onEventMainThread(SpeedUpdateEvent)
        // rewrites the line later.
        descText.setText(String.format(getResources().getString(R.string.wifi_speed_text), formatSpeed(NetworkSpeedTester.speed)));
        Logger2.log("dhz", String.format(getResources().getString(R.string.wifi_speed_text), formatSpeed(NetworkSpeedTester.speed)));
        adContainer = (FrameLayout) findViewById(R.id.fl_adplaceholder);
    }

    /**
     * 添加列表广告控件
     */
    private void addNativeAds() {
        // With no list, nothing is inflated and the view fields keep their earlier values.
        if(adList == null) {
            return;
        }
        // The container is cleared once, before the loop, so every item adds its own layout. The
        // view fields end up pointing at the last inflated layout. showAds rebinds them per item.
        adContainer.removeAllViews();
        for (AdItem adItem : adList) {
            // Each item gets a layout matching its kind. AdMob app-install and content ads are
            // attached to their native ad view here, while any other ad only gets the plain layout
            // and is bound in showAds.
            if (adItem.isAppInstallAd()) {
                NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.ad_mob_app, null);
                adRootView = adView.findViewById(R.id.ad_container);
                coverImage = (RotatedImageView2) adView.findViewById(R.id.iv_ad_cover);
                iconImage = (RoundImageView) adView.findViewById(R.id.iv_ad_icon);
                adTitle = (TextView) adView.findViewById(R.id.tv_ad_title);
                adDesc = (TextView) adView.findViewById(R.id.tv_ad_desc);
                downloadButton = (TextView) adView.findViewById(R.id.btn_ad_download);
                downloadButton.setText(getResources().getString(R.string.ad_install_now));
                adView.setHeadlineView(adTitle);
                adView.setImageView(coverImage);
                adView.setBodyView(adDesc);
                adView.setCallToActionView(downloadButton);
                adView.setIconView(iconImage);
                adView.setNativeAd(adItem.getAppInstallAd());
                adContainer.addView(adView);
            } else if (adItem.isContentAd()) {
                NativeContentAdView adView = (NativeContentAdView) getLayoutInflater().inflate(R.layout.ad_mob_content, null);
                adRootView = adView.findViewById(R.id.ad_container);
                coverImage = (RotatedImageView2) adView.findViewById(R.id.iv_ad_cover);
                iconImage = (RoundImageView) adView.findViewById(R.id.iv_ad_icon);
                adTitle = (TextView) adView.findViewById(R.id.tv_ad_title);
                adDesc = (TextView) adView.findViewById(R.id.tv_ad_desc);
                downloadButton = (TextView) adView.findViewById(R.id.btn_ad_download);
                downloadButton.setText(getResources().getString(R.string.ad_install_now));
                adView.setHeadlineView(adTitle);
                adView.setImageView(coverImage);
                adView.setBodyView(adDesc);
                adView.setCallToActionView(downloadButton);
                adView.setLogoView(iconImage);
                adView.setNativeAd(adItem.getContentAd());
                adContainer.addView(adView);
            }else {
                LinearLayout adView = (LinearLayout) getLayoutInflater().inflate(R.layout.ad_layout, null);
                adRootView = adView.findViewById(R.id.ad_container);
                coverImage = (RotatedImageView2) adView.findViewById(R.id.iv_ad_cover);
                iconImage = (RoundImageView) adView.findViewById(R.id.iv_ad_icon);
                adTitle = (TextView) adView.findViewById(R.id.tv_ad_title);
                adDesc = (TextView) adView.findViewById(R.id.tv_ad_desc);
                downloadButton = (TextView) adView.findViewById(R.id.btn_ad_download);
                downloadButton.setText(getResources().getString(R.string.ad_install_now));
                adContainer.addView(adView);
            }
        }
        // Only the last layout's root is hidden here; slideInAd makes it visible when the ads
        // slide in.
        adRootView.setVisibility(View.INVISIBLE);
    }

    private void showRecommendAd() {
        // nextIndex returns -1 when no card is available, and then the container and view fields
        // are left unchanged.
        recommendIndex = RecommendAdConfig.nextIndex();
        if (recommendIndex != -1) {
            adContainer.removeAllViews();
            FrameLayout adView = (FrameLayout) getLayoutInflater().inflate(R.layout.ad_recommend, null);
            adRootView = adView.findViewById(R.id.ad_container);
            adIcon = (ImageView) adView.findViewById(R.id.iv_ad_icon);
            adTitle = (TextView) adView.findViewById(R.id.tv_ad_title);
            adDesc = (TextView) adView.findViewById(R.id.tv_ad_desc);
            downloadButton = (TextView) adView.findViewById(R.id.btn_ad_download);
            adContainer.addView(adView);
            bindRecommendAd();
            // Hidden after binding so slideInRecommendAd can reveal it with the entry animation.
            adRootView.setVisibility(View.INVISIBLE);
        }
    }

    private void bindRecommendAd() {
        // Accepts only the three slots RecommendAdConfig is indexed with here; any other index
        // leaves the layout unbound and unreported.
        if (recommendIndex < 0 || recommendIndex >= 3) {
            return;
        }
        adIcon.setImageResource(RecommendAdConfig.getIconRes(recommendIndex));
        adTitle.setText(getResources().getString(RecommendAdConfig.getTitleRes(recommendIndex)));
        adDesc.setText(getResources().getString(RecommendAdConfig.getDescRes(recommendIndex)));
        downloadButton.setText(getResources().getString(RecommendAdConfig.getButtonRes(recommendIndex)));
        adRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Card click statistics use 1-based numbers, so slot 0 reports "1". Page event
                // code 2 marks leaving through the card.
                reportCardClick(recommendIndex + 1);
                if (!pageReported) {
                    reportPageEvent("2");
                }
                AppUtils.openMarketOrWeb(SecurityApplication.getAppContext(), RecommendAdConfig.getTarget(recommendIndex), null);
            }
        });
        // The show is reported and the slot marked as soon as the card is bound, before it becomes
        // visible.
        reportCardShow(recommendIndex + 1);
        RecommendAdConfig.markShown(recommendIndex);
    }

    private void playEntranceAnimation() {
        // Built once. Its end hides the speed icon and calls showAds(true), so every path that
        // starts this fade ends in the ad or card slide-in.
        if (fadeAnimator == null) {
            fadeAnimator = ObjectAnimator.ofFloat(speedIcon, "alpha", 1, 0);
            fadeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    speedIcon.setVisibility(View.GONE);
                    showAds(true);
                }
            });
        }

        // True while the preference key_gp_out_of_data is unset or -1; only then may the
        // recommendation card be offered.
        final boolean notOutOfData = AppComponents.getInstance().getPreferences().getInt("key_gp_out_of_data", -1) == -1;
        // Ads ready at entry skip the rotation: they are laid out, the calling thread pauses 800
        // ms, and then the 800 ms fade runs.
        if (AdRequestManager.getInstance().hasAds()) {
            adList = AdRequestManager.getInstance().getAds();
            adSource = 1;
            addNativeAds();
            try {
                Thread.sleep(800);
            } catch (Exception e) {

            }
            fadeAnimator.setDuration(800);
            fadeAnimator.start();
        } else {
            fadeAnimator.setDuration(800);
            // No ads yet, so the icon rotates about its vertical axis while loading continues.
            if (rotateAnimator == null) {
                rotateAnimator = ObjectAnimator.ofFloat(speedIcon, "rotationY", 0, 360);
                rotateAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                rotateAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // When the rotation ended with nothing loaded, the listener's thread waits
                        // another 500 ms to give a load a last chance before the sources are
                        // checked.
                        if (!AdRequestManager.getInstance().hasAds()) {
                            try {
                                Thread.sleep(500);
                            } catch (Exception e) {

                            }
                        }
                        // The choice and the view work are posted to the main thread.
                        // AdRequestManager wins over AdCache2, and adSource records which one
                        // supplied adList for the reports and for releaseAds.
                        SecurityApplication.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (AdRequestManager.getInstance().hasAds()) {
                                    adList = AdRequestManager.getInstance().getAds();
                                    adSource = 1;
                                    addNativeAds();
                                    fadeAnimator.start();
                                } else if (AdCache2.getInstance().hasAds()) {
                                    adList = AdCache2.getInstance().getAds();
                                    adSource = 2;
                                    addNativeAds();
                                    fadeAnimator.start();
                                } else if (notOutOfData && NetworkUtil.isNetworkAvailable(getApplicationContext())) {
                                    recommendIndex = RecommendAdConfig.nextIndex();
                                    if (recommendIndex >= 0 && recommendIndex < 3) {
                                        // Starting the fade before showRecommendAd works because
                                        // the fade's end listener runs only after 800 ms, by which
                                        // time the card layout is in place.
                                        fadeAnimator.start();
                                        showRecommendAd();
                                    }
                                }
                            }
                        });
                    }
                });
            }
            rotateAnimator.setDuration(800);
            // A repeat count of 2 gives three 800 ms turns, up to 2400 ms, unless onLoaded ends
            // the rotation sooner.
            rotateAnimator.setRepeatCount(2);
            rotateAnimator.start();
            rotateAnimator.start();
        }
    }

    /**
     * Moves the title from its laid-out position to x 48 dp in its parent and to offsetDp below
     * the back button's top, shrinking the text from 30 to 20 over 600 ms. The "TextSize" property
     * is driven through TextView.setTextSize(float), so the sizes are in sp.
     */
    private AnimatorSet createTopMoveAnimator(View view) {
        int y1 = view.getTop();
        int x1 = view.getLeft();
        int titleX = DisplayUtil.dpToPx(48, this);
        int titleY = ViewFinder.find(this, R.id.ib_back).getTop() + DisplayUtil.dpToPx(offsetDp, this);
        AnimatorSet moveAnimator = new AnimatorSet();
        ObjectAnimator translateAnimatoY = ObjectAnimator.ofFloat(view, View.Y, y1, titleY);
        translateAnimatoY.setDuration(600);
        ObjectAnimator translateAnimatoX = ObjectAnimator.ofFloat(view, View.X, x1, titleX);
        translateAnimatoX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

            }
        });
        translateAnimatoX.setDuration(600);
        ObjectAnimator textAnimator = ObjectAnimator.ofFloat(view, "TextSize", 30, 20);
        textAnimator.setDuration(600);
        moveAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        moveAnimator.play(textAnimator).with(translateAnimatoX).with(translateAnimatoY);
        return moveAnimator;
    }

    /**
     * Counterpart for the speed text: it ends at x 48 dp and offsetDp above the back button's
     * bottom, so the two texts sit stacked within the button's height. Its text shrinks from 16 to
     * 12.
     */
    private AnimatorSet createBottomMoveAnimator(View view) {
        int y2 = view.getTop();
        int x2 = view.getLeft();
        int descX = DisplayUtil.dpToPx(48, this);
        int descY = ViewFinder.find(this, R.id.ib_back).getBottom() - DisplayUtil.dpToPx(offsetDp, this);
        AnimatorSet moveAnimator = new AnimatorSet();
        ObjectAnimator translateAnimatoY = ObjectAnimator.ofFloat(view, View.Y, y2, descY);
        translateAnimatoY.setDuration(600);
        ObjectAnimator translateAnimatoX = ObjectAnimator.ofFloat(view, View.X, x2, descX);
        translateAnimatoX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

            }
        });
        translateAnimatoX.setDuration(600);
        ObjectAnimator textAnimator = ObjectAnimator.ofFloat(view, "TextSize", 16, 12);
        textAnimator.setDuration(600);
        moveAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        moveAnimator.play(textAnimator).with(translateAnimatoX).with(translateAnimatoY);
        return moveAnimator;
    }

    /**
     * Slides a view up by its own height while fading it from 0 to 1 over 1500 ms. The view is
     * made visible only when the animation actually starts, so it stays hidden during any start
     * delay.
     */
    private AnimatorSet createSlideInAnimator(final View view) {
        AnimatorSet slideInAnimator = new AnimatorSet();
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(view, "translationY", view.getHeight(), 0);
        translateAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                view.setVisibility(View.VISIBLE);
            }
        });
        translateAnimator.setDuration(1500);

        ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1);
        fadeAnimator.setDuration(1500);
        // A cubic Bezier with both control points at (0,1) puts most of the motion near the start
        // and eases into the end.
        slideInAnimator.setInterpolator(PathInterpolatorCompat.create(0, 1, 0, 1));
        slideInAnimator.play(fadeAnimator).with(translateAnimator);
        return slideInAnimator;
    }

    private void slideInAd() {
        Logger2.d("AdActivity", "slideInAd: hasAd");
        // With no ad layout there is nothing to reveal, and the title and speed text stay where
        // they are.
        if (adRootView != null) {
            ImageView adTag = (ImageView) findViewById(R.id.iv_ad_tag);
            adTag.setVisibility(View.VISIBLE);
            adRootView.setVisibility(View.VISIBLE);
        } else {
            return;
        }
        AnimatorSet titleAnimatorSet = createTopMoveAnimator(titleText);
        AnimatorSet descAnimatorSet = createBottomMoveAnimator(descText);
        titleAnimatorSet.start();
        descAnimatorSet.start();
        // These are the fields showAds bound last, so the staggered entry animates the last ad's
        // parts.
        View[] allViews = {coverImage, iconImage, adTitle, adDesc, downloadButton};
        for (int i = 0; i < allViews.length; i++) {
            allViews[i].setVisibility(View.INVISIBLE);
        }
        for (int i = 0; i < allViews.length; i++) {
            AnimatorSet slideInAnimator = createSlideInAnimator(allViews[i]);
            // Delays step by 100 ms from 220 ms: cover at 220, icon at 320, title at 420,
            // description at 520 and button at 620.
            slideInAnimator.setStartDelay(220 + i * 100);
            slideInAnimator.start();
        }
    }

    private void slideInRecommendAd() {
        if (adRootView != null) {
            adRootView.setVisibility(View.VISIBLE);
        } else {
            return;
        }
        AnimatorSet titleAnimatorSet = createTopMoveAnimator(titleText);
        AnimatorSet descAnimatorSet = createBottomMoveAnimator(descText);
        titleAnimatorSet.start();
        descAnimatorSet.start();
        // Same reveal as slideInAd, without the ad tag and cover; the four parts start at 220,
        // 320, 420 and 520 ms.
        View[] allViews = {adIcon, adTitle, adDesc, downloadButton};
        for (int i = 0; i < allViews.length; i++) {
            allViews[i].setVisibility(View.INVISIBLE);
        }
        for (int i = 0; i < allViews.length; i++) {
            AnimatorSet slideInAnimator = createSlideInAnimator(allViews[i]);
            slideInAnimator.setStartDelay(220 + i * 100);
            slideInAnimator.start();
        }
    }

    /**
     * Each item is bound to the views of the layout addNativeAds added for it, in list order. The
     * network show report runs once per item; the slide-in and reportAdShow run once, after all.
     */
    private void showAds(boolean hasAd) {
        if(adList != null){
            for (int i = 0; i < adList.size(); i++) {
                AdItem adItem = adList.get(i);
                // Relies on addNativeAds having added exactly one child per item, in list order,
                // so child i belongs to item i.
                View adView = adContainer.getChildAt(i);
                adRootView = adView.findViewById(R.id.ad_container);
                coverImage = (RotatedImageView2) adView.findViewById(R.id.iv_ad_cover);
                iconImage = (RoundImageView) adView.findViewById(R.id.iv_ad_icon);
                adTitle = (TextView) adView.findViewById(R.id.tv_ad_title);
                adDesc = (TextView) adView.findViewById(R.id.tv_ad_desc);
                downloadButton = (TextView) adView.findViewById(R.id.btn_ad_download);
                Context context = getApplicationContext();
                AdStatHelper.bindTitle(adItem, adTitle);
                AdStatHelper.bindDesc(adItem, adDesc);
                AdStatHelper.bindAction(adItem, downloadButton);

                AdStatHelper.loadIcon(context, adItem, iconImage);
                AdStatHelper.loadCover(context, adItem, coverImage);
                AdStatHelper.onBind(adItem);
                // Hands the item's native object and all bound views to AdStatHelper together with
                // the root.
                AdStatHelper.registerViews(context, adItem, adItem.getNativeObject(), adRootView, coverImage, iconImage, adDesc, adTitle, downloadButton);

                AdStatHelper.reportShow(getApplicationContext(), adItem);
            }
            // The fade listener, the only caller here, passes true.
            if (hasAd) {
                slideInAd();
            }
            reportAdShow();
        }else if(recommendIndex >= 0 && recommendIndex < 3){
            slideInRecommendAd();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // System back reports page code 4; the on-screen back button reports code 3 instead.
        reportAdShow();
        WifiPingTester.getInstance().stop();
        AdRequestManager.getInstance().setCallback(null);
        if (!pageReported) {
            reportPageEvent("4");
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        AdRequestManager.getInstance().setCallback(null);
        // releaseAds uses adSource to decide which ad source is cleared, so it must run before the
        // activity goes away.
        releaseAds();
        SecurityApplication.getEventBus().unregister(this);
        SecurityApplication.getEventBus().unregister(adClickListener);
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(homeKeyReceiver);
        super.onDestroy();
    }

    private void releaseAds() {
        // Only the cover held by the field, which belongs to the last bound ad, is cleared and
        // released.
        if(coverImage != null) {
            coverImage.setImageDrawable(null);
            coverImage.release();
        }

        if(adList != null) {
            for (AdItem adItem : adList) {
                NativeAd nativeAd = adItem.getFacebookAd();
                if (nativeAd != null) {
                    nativeAd.unregisterView();
                }
            }
        }

        // Ads taken from AdCache2 are discarded and a new request is made to refill it. In every
        // other case, including when no ad was shown, AdRequestManager's ads are cleared.
        if (adSource == 2) {
            AdCache2.getInstance().clearAds();
            AdCache2.getInstance().requestAd();
        } else {
            AdRequestManager.getInstance().clearAds();
        }
    }

    /**
     * wifi列表页广告展示
     */
    private void reportAdShow() {
        // The entrance string is "0" followed by one digit per ad. The digit is 4 for any ad from
        // AdCache2; otherwise it is 1 for Facebook, 3 for AdMob content or app-install, and 2 for
        // others. Two AdRequestManager ads, Facebook then content, give "013"; no list gives "0".
        // It is sent from showAds and from both back paths, so one visit can upload it more than
        // once.
        String adId = "0";
        if(adList != null) {
            for (AdItem item : adList) {
                if (adSource == 2) {
                    adId += "4";
                } else if (item.isFacebookAd()) {
                    adId += "1";
                } else if (item.isContentAd() || item.isAppInstallAd()) {
                    adId += "3";
                } else {
                    adId += "2";
                }
            }
        }

        Statistics101Bean statEvent = Statistics101Bean.create();
        statEvent.operateId = "wifi_ad_show";
        statEvent.entrance = adId;
        StatisticsUploader.upload101Bean(statEvent);
    }

    /**
     * wifi列表页广告点击
     */
    private void reportAdClick() {
        // Uses the same digits as reportAdShow, so a Facebook ad followed by a content ad gives
        // "3". adList is read without a check because the only caller, adClickListener, has
        // already tested it for null.
        String adId = "0";
        // 只保留最后一条广告的类型
        for (AdItem item : adList) {
            if (adSource == 2) {
                adId = "4";
            } else if (item.isFacebookAd()) {
                adId = "1";
            } else if (item.isContentAd() || item.isAppInstallAd()) {
                adId = "3";
            } else {
                adId = "2";
            }
        }

        Statistics101Bean statEvent = Statistics101Bean.create();
        statEvent.operateId = "wifi_ad_cli";
        statEvent.entrance = adId;
        StatisticsUploader.upload101Bean(statEvent);
    }

    /**
     * networkId is the card slot plus one, 1 to 3, as passed by bindRecommendAd.
     */
    private void reportCardShow(int networkId) {
        Statistics101Bean statEvent = Statistics101Bean.create();
        statEvent.operateId = "exa_prd_card_show";
        statEvent.entrance = networkId + "";
        StatisticsUploader.upload101Bean(statEvent);
    }

    private void reportCardClick(int networkId) {
        Statistics101Bean statEvent = Statistics101Bean.create();
        statEvent.operateId = "exa_prd_card_cli";
        statEvent.entrance = networkId + "";
        StatisticsUploader.upload101Bean(statEvent);
    }
    
    private void reportPageEvent(String code) {
        // The flag makes this a one-shot event. The codes used are 1 ad click, 2 card click, 3
        // on-screen back, 4 system back and 5 home key, and only the first one sent counts.
        if (!pageReported) {
            pageReported = true;
            Statistics101Bean statEvent = new Statistics101Bean();
            statEvent.operateId = "adv_wifi_page";
            statEvent.entrance = code;
            // tab is 1 when native ads were laid out from either source and 2 otherwise, including
            // the card case. remark is whole seconds, so 4500 ms gives "4".
            statEvent.tab = adSource != 0 ? "1" : "2";
            statEvent.remark = String.valueOf((System.currentTimeMillis() - startTime) / 1000);
            StatisticsUploader.upload101Bean(statEvent);
        }
    }

    @Override
    public void onLoaded() {
        // Ending the rotation runs its end listener immediately, so the ad check happens now
        // rather than after the remaining turns. A finishing or destroyed activity is left alone.
        if (!isFinishing() && !isDestroyed()) {
            if (rotateAnimator != null && rotateAnimator.isRunning()) {
                rotateAnimator.end();
            }
        }
    }

    //广告点击监听器
    private final EventSubscriber<AdClickEvent> adClickListener = new EventSubscriber<AdClickEvent>() {
        @Override
        public void onEventMainThread(AdClickEvent event) {
            if(adList != null) {
                for (AdItem item : adList) {
                    // Matches the clicked ad by id, and every matching item is reported.
                    if (item != null && item.getId() == event.getAdId()) {
                        if (coverImage != null) {
                            coverImage.stopRotation();
                        }
                        adClicked = true;
                        reportAdClick();
                        if (!pageReported) {
                            reportPageEvent("1");
                        }
                        // Clears AdRequestManager's held ads whatever adSource is, then reports
                        // the click for the matched item.
                        AdRequestManager.getInstance().clearAds();
                        AdStatHelper.reportClick(getApplicationContext(), item);
                    }
                }
            }
        }
    };

    public void onEventMainThread(SpeedUpdateEvent msg) {
        // The event's content is not read; the text is rebuilt from NetworkSpeedTester.speed.
        descText.setText(String.format(getResources().getString(R.string.wifi_speed_text), formatSpeed(NetworkSpeedTester.speed)));
    }

    public void onEventMainThread(HomeKeyEvent msg){
        // 22 is the source given to the receiver in onCreate; home-key events from other sources
        // are ignored here.
        if(msg.getSource() == 22) {
            if (!pageReported) {
                reportPageEvent("5");
                Log.d("WifiScanAdNewActivity", "上传数据HOME数据");
            }
        }
    }
}
