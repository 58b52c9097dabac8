/*
 * Shows the screen after a scan. The safe icon fades or spins, and then ads from AdManager, ads
 * from AdCache2 or a RecommendAdConfig card are bound and animated into view. onCreate reads the
 * no-virus extra, registers on the event bus and the home-key receiver, and starts
 * startEntryAnimation, which picks the source. With three or more ads, bindAds queues layouts in
 * pendingLayouts for the ContainerView cards that onBindCard fills; with fewer, they go into
 * adPlaceholder and bindAdsWithSlide binds them. The reported flag lets reportScan upload once,
 * from whichever back, home, ad click or card click path comes first.
 */
package com.hi.security;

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
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.hi.security.activity.BaseActivity;
import com.hi.security.activity.view.RoundImageView;
import com.hi.security.application.SecurityApplication;
import com.hi.security.common.ui.RotatedImageView2;
import com.hi.security.common.ui.adview.ContainerView;
import com.hi.security.common.ui.adview.SlidingCard;
import com.hi.security.receiver.HomeKeyEventReceiver;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import unnamed.AccountUtils;
import unnamed.AdCache2;
import unnamed.AdClickEvent;
import unnamed.AdItem;
import unnamed.AdManager;
import unnamed.AdStatHelper;
import unnamed.AppComponents;
import unnamed.AppUtils;
import android.support.v4.view.animation.PathInterpolatorCompat;
import unnamed.DisplayUtil;
import unnamed.EventSubscriber;
import unnamed.HomeKeyEvent;
import unnamed.Logger2;
import unnamed.NetworkUtil;
import unnamed.RecommendAdConfig;
import unnamed.ScanStateManager;
import unnamed.Statistics101Bean;
import unnamed.StatisticsUploader;
import unnamed.ViewFinder;

/**
 * 展示广告
 */
public class AdNewActivity extends BaseActivity implements ContainerView.CardListener, AdManager.AdCallback {

    /**
     * Container of the ad or recommend card bound most recently. It stays null until bindAds or
     * bindRecommendCard runs, and while it is null slideInAd and slideInRecommend do nothing.
     */
    private View adContainerView;
    private RoundImageView iconImage;
    private RotatedImageView2 coverImage;
    private TextView downloadButton;
    /**
     * Taken from the "no-virus" extra and false by default. It picks the description text and the
     * entrance of reportShow: "1" when true, "2" when false.
     */
    private boolean noVirus = false;

    private boolean adClicked = false;
    /**
     * Filled from AdManager or AdCache2 in startEntryAnimation. While it is null, bindAds does
     * nothing and bindAdsWithSlide falls through to the recommend card.
     */
    private ArrayList<AdItem> ads;

    /**
     * Once true, reportScan uploads nothing more. The back button, system back, home key, ad click
     * and card click paths all check it first.
     */
    private boolean reported = false;

    /**
     * Built with source 21 and registered for ACTION_CLOSE_SYSTEM_DIALOGS. The HomeKeyEvent
     * handler reacts only to events carrying that same source value.
     */
    private HomeKeyEventReceiver homeKeyReceiver;
    private TextView descView;
    private TextView titleView;
    /**
     * Copy of ads in the same order, read by onBindCard at index p % 3 so that each card gets the
     * ad matching its layout in pendingLayouts.
     */
    private List<AdItem> slidingList;

    private TextView adTitle;
    private TextView adDesc;
    private ImageView safeIcon;
    private ObjectAnimator alphaAnimator;
    private ObjectAnimator rotationAnimator;

    /**
     * Set at the end of onCreate. reportScan uploads the whole seconds elapsed since this time.
     */
    private long startTime = 0;
    /**
     * Set to 0 when no ads are bound, 1 for AdManager ads and 2 for AdCache2 ads. It decides which
     * cache releaseAds clears, the "4" code in the ad reports and the tab value in reportScan.
     */
    private int adSource = 0;
    private ImageView recommendIcon;
    /**
     * Value from RecommendAdConfig.nextIndex, where -1 means no card. Only values 0 to 2 lead to a
     * recommend card being slid in.
     */
    private int recommendIndex;
    private FrameLayout adPlaceholder;
    private ContainerView containerView;
    /**
     * Holds the AdMob app-install and content layouts while there are at least three ads, in bind
     * order. onBindCard moves them into the sliding cards.
     */
    private LinkedList<FrameLayout> pendingLayouts;
    private FrameLayout cardPlaceholder;
    /**
     * Vertical offset in dp applied to the back button's edges when the title and description
     * slide into the bar. It is 8 by default and 10 when AccountUtils.useLargeOffset() is true.
     */
    private int barOffsetDp = 8;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ad_new);
        if(AccountUtils.useLargeOffset()){
            barOffsetDp = 10;
        }
        setScanState(ScanStateManager.getInstance().getState());
        setupBackButton();

        Intent intent = getIntent();
        if(intent != null) {
            noVirus = intent.getBooleanExtra("no-virus", false);
        }

        // Must run before startEntryAnimation, because the animators target safeIcon and bindAds
        // writes into adPlaceholder, pendingLayouts and containerView.
        initViews();
        // Both subscribers are unregistered in onDestroy. The second one receives AdClickEvent and
        // this activity receives HomeKeyEvent.
        SecurityApplication.getEventBus().register(this);
        SecurityApplication.getEventBus().register(adClickListener);
        startEntryAnimation();
        // Uploads "exa_fin_show" once per creation, before any ad is known.
        reportShow();
        // Lets onLoaded stop the spin early. It is cleared on every back path and in onDestroy.
        AdManager.getInstance().setCallback(this);
        homeKeyReceiver = new HomeKeyEventReceiver(21);
        registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        // startTime is taken after the entry animation has started, so the seconds that reportScan
        // uploads include neither binding nor the pause before the fade.
        reported = false;
        startTime = System.currentTimeMillis();
    }

    /**
     * 返回按钮
     */
    private void setupBackButton() {
        // Clears the AdManager callback and reports code "3". It then calls super.onBackPressed
        // directly, so this class's onBackPressed, with its own code "4", is not run as well.
        ViewFinder.find(this, R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdManager.getInstance().setCallback(null);
                if(!reported) {
                    reportScan("3");
                }
                AdNewActivity.super.onBackPressed();
            }
        });
    }


    /**
     * 初始化视图
     */
    private void initViews() {
        safeIcon = (ImageView) findViewById(R.id.iv_safe);
        titleView = (TextView) findViewById(R.id.tv_title);
        descView = (TextView) findViewById(R.id.tv_desc);

        // The description text depends on the no-virus extra. The title and description are later
        // moved into the bar by slideToTopBar and slideToBottomBar.
        if(noVirus) {
            descView.setText(getResources().getString(R.string.finish_no_threads));
        } else {
            descView.setText(getResources().getString(R.string.finish_resolve_threads));
        }

        adPlaceholder = (FrameLayout) findViewById(R.id.fl_adplaceholder);

        pendingLayouts=new LinkedList<>();

        containerView = (ContainerView) findViewById(R.id.cv_AdContainer);

    }


    /**
     * 绑定数据
     */
    private void bindAds() {

        // With no ads, nothing is inflated and the placeholder keeps its current children.
        if (ads != null) {

            // Clearing first keeps the placeholder children aligned one-to-one with ads, which
            // bindAdsWithSlide relies on when it calls getChildAt(i).
            adPlaceholder.removeAllViews();

            // Each pass overwrites adContainerView, coverImage, iconImage, adTitle, adDesc and
            // downloadButton. After the loop they point at the last ad's views, which slideInAd
            // then uses. bindAdsWithSlide sets them to each ad's own views again.
            for(AdItem ad : ads) {

                // App-install ads need each subview registered with NativeAppInstallAdView.
                // setNativeAd is called only after all the views are assigned.
                if(ad.isAppInstallAd()) {
                    NativeAppInstallAdView nativeAppInstallAdView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.ad_mob_app, null);
                    adContainerView = nativeAppInstallAdView.findViewById(R.id.ad_container);
                    coverImage = (RotatedImageView2) nativeAppInstallAdView.findViewById(R.id.iv_ad_cover);
                    iconImage = (RoundImageView) nativeAppInstallAdView.findViewById(R.id.iv_ad_icon);
                    adTitle = (TextView) nativeAppInstallAdView.findViewById(R.id.tv_ad_title);
                    adDesc = (TextView) nativeAppInstallAdView.findViewById(R.id.tv_ad_desc);
                    downloadButton = (TextView) nativeAppInstallAdView.findViewById(R.id.btn_ad_download);
                    downloadButton.setText(getResources().getString(R.string.ad_install_now));

                    nativeAppInstallAdView.setHeadlineView(adTitle);
                    nativeAppInstallAdView.setImageView(coverImage);
                    nativeAppInstallAdView.setBodyView(adDesc);
                    nativeAppInstallAdView.setCallToActionView(downloadButton);
                    nativeAppInstallAdView.setIconView(iconImage);

                    nativeAppInstallAdView.setNativeAd(ad.getAppInstallAd());

                    // Kept invisible until slideInAd, or until a sliding card shows it.
                    adContainerView.setVisibility(View.INVISIBLE);

                    // With three or more ads, the layout waits in pendingLayouts for a sliding
                    // card instead of going into the placeholder.
                    if (hasEnoughAds()){
                        pendingLayouts.add(nativeAppInstallAdView);
                    }else{
                        adPlaceholder.addView(nativeAppInstallAdView);
                    }
                } else if (ad.isContentAd()) {
                    // Content ads follow the same steps, except that the icon is registered as the
                    // logo view.
                    NativeContentAdView nativeContentAdView = (NativeContentAdView) getLayoutInflater().inflate(R.layout.ad_mob_content, null);
                    adContainerView = nativeContentAdView.findViewById(R.id.ad_container);
                    coverImage = (RotatedImageView2) nativeContentAdView.findViewById(R.id.iv_ad_cover);
                    iconImage = (RoundImageView) nativeContentAdView.findViewById(R.id.iv_ad_icon);
                    adTitle = (TextView) nativeContentAdView.findViewById(R.id.tv_ad_title);
                    adDesc = (TextView) nativeContentAdView.findViewById(R.id.tv_ad_desc);
                    downloadButton = (TextView) nativeContentAdView.findViewById(R.id.btn_ad_download);
                    downloadButton.setText(getResources().getString(R.string.ad_install_now));

                    nativeContentAdView.setHeadlineView(adTitle);
                    nativeContentAdView.setImageView(coverImage);
                    nativeContentAdView.setBodyView(adDesc);
                    nativeContentAdView.setCallToActionView(downloadButton);
                    nativeContentAdView.setLogoView(iconImage);

                    nativeContentAdView.setNativeAd(ad.getContentAd());
                    adContainerView.setVisibility(View.INVISIBLE);
                    if (hasEnoughAds()){
                        pendingLayouts.add(nativeContentAdView);
                    }else{
                        adPlaceholder.addView(nativeContentAdView);
                    }
                } else {
                    // Any other ad type gets the plain ad_layout and is only inflated here. Its
                    // texts and images are filled by bindAdsWithSlide. This branch adds to
                    // adPlaceholder whatever hasEnoughAds returns.
                    LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.ad_layout, null);
                    adContainerView = layout.findViewById(R.id.ad_container);
                    coverImage = (RotatedImageView2) layout.findViewById(R.id.iv_ad_cover);
                    iconImage = (RoundImageView) layout.findViewById(R.id.iv_ad_icon);
                    adTitle = (TextView) layout.findViewById(R.id.tv_ad_title);
                    adDesc = (TextView) layout.findViewById(R.id.tv_ad_desc);
                    downloadButton = (TextView) layout.findViewById(R.id.btn_ad_download);
                    downloadButton.setText(getResources().getString(R.string.ad_install_now));
                    adContainerView.setVisibility(View.INVISIBLE);
                    adPlaceholder.addView(layout);
                }

            }

                // Only one of the two containers is visible. With 3 or more ads the sliding cards
                // show; otherwise the placeholder shows.
                if (hasEnoughAds()){
                    adPlaceholder.setVisibility(View.GONE);
                    containerView.setVisibility(View.VISIBLE);
                }else{
                    containerView.setVisibility(View.GONE);
                    adPlaceholder.setVisibility(View.VISIBLE);
                }



        }
    }

    private void bindRecommendCard(){
        // Asks for the index again, so the card shown uses this call's result rather than the
        // index the rotation path read. A result of -1 leaves the placeholder untouched.
        recommendIndex = RecommendAdConfig.nextIndex();
        if (recommendIndex != -1) {

            adPlaceholder.removeAllViews();

            FrameLayout frameLayout = (FrameLayout) getLayoutInflater().inflate(R.layout.ad_recommend, null);
            adContainerView = frameLayout.findViewById(R.id.ad_container);
            recommendIcon = (ImageView) frameLayout.findViewById(R.id.iv_ad_icon);
            adTitle = (TextView) frameLayout.findViewById(R.id.tv_ad_title);
            adDesc = (TextView) frameLayout.findViewById(R.id.tv_ad_desc);
            downloadButton = (TextView) frameLayout.findViewById(R.id.btn_ad_download);

            // The card is added before its content is filled. It stays invisible until
            // slideInRecommend reveals it.
            adPlaceholder.addView(frameLayout);

            bindRecommendContent();

            adContainerView.setVisibility(View.INVISIBLE);

        }
    }


    private void bindRecommendContent() {
        recommendIcon.setImageResource(RecommendAdConfig.getIconRes(recommendIndex));
        adTitle.setText(getResources().getString(RecommendAdConfig.getTitleRes(recommendIndex)));
        adDesc.setText(getResources().getString(RecommendAdConfig.getDescRes(recommendIndex)));
        downloadButton.setText(getResources().getString(RecommendAdConfig.getButtonRes(recommendIndex)));
        adContainerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports use 1-based numbers, so index 0 is uploaded as "1".
                reportCardClick(recommendIndex + 1);

                if(!reported) {
                    reportScan("2");
                }

                // Opens the target for this index through AppUtils.openMarketOrWeb with the
                // application context.
                AppUtils.openMarketOrWeb(SecurityApplication.getAppContext(), RecommendAdConfig.getTarget(recommendIndex), null);
            }
        });

        reportCardShow(recommendIndex + 1);
        // Marks the index as shown after the show report, so RecommendAdConfig can account for it
        // in later nextIndex calls.
        RecommendAdConfig.markShown(recommendIndex);
    }

    /**
     * 动画
     */
    private void startEntryAnimation() {

        // Created once. It fades safeIcon from alpha 1 to 0, and its end listener decides between
        // the sliding cards and the placeholder path.
        if(alphaAnimator == null) {
            alphaAnimator = ObjectAnimator.ofFloat(safeIcon, "alpha", new float[]{1, 0});
            alphaAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Posting to safeIcon runs the hide and the binding on that view's message
                    // queue, after the animation end callback has returned.
                    safeIcon.post(new Runnable() {
                        @Override
                        public void run() {
                            safeIcon.setVisibility(View.GONE);

                            // The sliding cards need at least three ads. Fewer ads are bound into
                            // their own layouts and slid in.
                            if (hasEnoughAds()){
                                slideInAd();
                                setupSlidingCards();
                            }else{
                                bindAdsWithSlide(true);
                            }
                        }
                    });
                }
            });
        }
        // True only when the preference "key_gp_out_of_data" is missing (the default -1 is
        // returned) or is stored as -1.
        final boolean canRecommend = AppComponents.getInstance().getPreferences().getInt("key_gp_out_of_data", -1) == -1;

        // When AdManager already has ads, they are bound at once, the current thread pauses 800
        // ms, and then the icon fades. No spin is shown.
        if(AdManager.getInstance().hasAvailableAd()) {
            ads = AdManager.getInstance().getAds();
            adSource = 1;
            bindAds();

            try {
                Thread.sleep(800);
            } catch (Exception e) {
            }

            alphaAnimator.setDuration(800);
            alphaAnimator.start();
        } else {
            // Without ready ads the icon spins first, and the ad source is chosen only when the
            // spin ends.
            alphaAnimator.setDuration(800);
            if(rotationAnimator == null) {
                // Spins safeIcon around its Y axis from 0 to 360 degrees, easing in and out on
                // each turn.
                rotationAnimator = ObjectAnimator.ofFloat(safeIcon, "rotationY", new float[]{0, 360});
                rotationAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                rotationAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // If no AdManager ad has arrived by the end of the spin, it waits another
                        // 500 ms before checking the sources again.
                        if(!AdManager.getInstance().hasAvailableAd()) {
                            try {
                                Thread.sleep(500);
                            } catch (Exception e) {
                            }
                        }
                        // Binding touches views, so it is posted to the main thread.
                        SecurityApplication.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // Sources are tried in order: AdManager (adSource 1), then
                                // AdCache2 (adSource 2), then a recommend card when canRecommend
                                // is true and the network is up. If none applies, safeIcon stays
                                // visible and nothing fades.
                                if(AdManager.getInstance().hasAvailableAd()) {
                                    ads = AdManager.getInstance().getAds();
                                    adSource = 1;
                                    bindAds();
                                    alphaAnimator.start();
                                } else if(AdCache2.getInstance().hasAds()) {
                                    ads = AdCache2.getInstance().getAds();
                                    adSource = 2;
                                    bindAds();
                                    alphaAnimator.start();
                                } else if (canRecommend && NetworkUtil.isNetworkAvailable(getApplicationContext())) {
                                    recommendIndex = RecommendAdConfig.nextIndex();
                                    // Only indices 0 to 2 start the fade. The fade end then
                                    // reaches bindAdsWithSlide with ads still null, which calls
                                    // slideInRecommend.
                                    if (recommendIndex >= 0 && recommendIndex < 3) {
                                        alphaAnimator.start();
                                        bindRecommendCard();
                                    }
                                }
                            }
                        });
                    }
                });
            }

            rotationAnimator.setDuration(800);
            // A repeat count of 2 gives three turns of 800 ms, about 2.4 s in total, unless
            // onLoaded ends it early.
            rotationAnimator.setRepeatCount(2);
            rotationAnimator.start();
            rotationAnimator.start();
        }
    }


    /**
     * Moves v from its layout position to x = 48 dp and y = the back button's top plus
     * barOffsetDp, over 600 ms. For example, with a density of 2, a back-button top of 24 px and
     * an offset of 8 dp, y ends at 40 px. The "TextSize" property goes through
     * TextView.setTextSize(float), shrinking the text from 30 to 20 sp.
     */
    private AnimatorSet slideToTopBar(View v) {
        int top = v.getTop();
        int left = v.getLeft();

        int leftMargin = DisplayUtil.dpToPx(48, this);
        int topMargin = ViewFinder.find(this, R.id.ib_back).getTop() + DisplayUtil.dpToPx(barOffsetDp, this);

        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator animatorY = ObjectAnimator.ofFloat(v, View.Y, new float[]{top, topMargin});
        animatorY.setDuration(600);
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(v, View.X, new float[]{left, leftMargin});
        animatorX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        animatorX.setDuration(600);

        ObjectAnimator animatorS = ObjectAnimator.ofFloat(v, "TextSize", new float[]{30, 20});
        animatorS.setDuration(600);

        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.play(animatorS).with(animatorX).with(animatorY);

        return animatorSet;
    }

    /**
     * Same movement as slideToTopBar, but y ends at the back button's bottom minus barOffsetDp and
     * the text shrinks from 16 to 12 sp, so the description sits under the title.
     */
    private AnimatorSet slideToBottomBar(View v) {
        int top = v.getTop();
        int left = v.getLeft();

        int leftMargin = DisplayUtil.dpToPx(48, this);
        int topMargin = ViewFinder.find(this, R.id.ib_back).getBottom() - DisplayUtil.dpToPx(barOffsetDp, this);

        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator animatorY = ObjectAnimator.ofFloat(v, View.Y, new float[]{top, topMargin});
        animatorY.setDuration(600);
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(v, View.X, new float[]{left, leftMargin});
        animatorX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        animatorX.setDuration(600);

        ObjectAnimator animatorS = ObjectAnimator.ofFloat(v, "TextSize", new float[]{16, 12});
        animatorS.setDuration(600);

        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.play(animatorS).with(animatorX).with(animatorY);

        return animatorSet;
    }


    /**
     * Raises v from one view height below its place to its place while its alpha goes from 0 to 1,
     * over 1500 ms. The visibility is set at the start because the slide-in methods make these
     * views INVISIBLE first.
     */
    private AnimatorSet fadeInView(final View v) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(v, "translationY", new float[]{v.getHeight(), 0});
        animatorY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                v.setVisibility(View.VISIBLE);
            }
        });
        animatorY.setDuration(1500);

        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(v, "alpha", new float[]{0, 1});
        animatorAlpha.setDuration(1500);

        // Both control points of this cubic curve are at (0, 1), so most of the movement and fade
        // happens early.
        animatorSet.setInterpolator(PathInterpolatorCompat.create(0, 1, 0, 1));
        animatorSet.play(animatorAlpha).with(animatorY);

        return animatorSet;
    }


    private void slideInAd() {
        Logger2.d("AdActivity", "slideInAd: hasAd");
        if (adContainerView != null) {
            // The ad tag is shown only for real ads. slideInRecommend leaves it hidden.
            findViewById(R.id.iv_ad_tag).setVisibility(View.VISIBLE);
            adContainerView.setVisibility(View.VISIBLE);

            AnimatorSet titleAnimatorSet = slideToTopBar(titleView);
            AnimatorSet descAnimatorSet = slideToBottomBar(descView);
            titleAnimatorSet.start();
            descAnimatorSet.start();

            // Uses the fields from the last bindAds or bindAdsWithSlide pass, so the views
            // animated are those of the last ad bound.
            View[] views = new View[]{coverImage, iconImage, adTitle, adDesc, downloadButton};
            for (int i = 0; i < views.length; i ++) {
                views[i].setVisibility(View.INVISIBLE);
            }

            int duration = 100;
            for (int i = 0; i < views.length; i ++) {
                AnimatorSet animatorSet = fadeInView(views[i]);
                // Staggers the fade-ins at 220, 320, 420, 520 and 620 ms for cover, icon, title,
                // description and button.
                animatorSet.setStartDelay(duration * i + 220);
                animatorSet.start();
            }

        }
    }

    private void slideInRecommend() {

        if (adContainerView != null) {
            adContainerView.setVisibility(View.VISIBLE);

            AnimatorSet titleAnimatorSet = slideToTopBar(titleView);
            AnimatorSet descAnimatorSet = slideToBottomBar(descView);
            titleAnimatorSet.start();
            descAnimatorSet.start();

            // Four views, with no cover, start at 220, 320, 420 and 520 ms.
            View[] views = new View[]{recommendIcon, adTitle, adDesc, downloadButton};
            for (int i = 0; i < views.length; i ++) {
                views[i].setVisibility(View.INVISIBLE);
            }

            int duration = 100;
            for (int i = 0; i < views.length; i ++) {
                AnimatorSet animatorSet = fadeInView(views[i]);
                animatorSet.setStartDelay(duration * i + 220);
                animatorSet.start();
            }

        }
    }


    /**
     * Each ad is bound into the views of the layout bindAds added for it to adPlaceholder, in list
     * order. The slide-in and the full show report run once, after all ads are bound.
     */
    private void bindAdsWithSlide(boolean needSlide) {
        if (ads != null) {
            for(int i = 0; i < ads.size(); i++) {
                AdItem ad = ads.get(i);
                // Precondition: child i of adPlaceholder is the layout bindAds inflated for
                // ads.get(i). That holds when there are fewer than three ads, because all of them
                // were then added to the placeholder in order.
                View adView = adPlaceholder.getChildAt(i);
                adContainerView = adView.findViewById(R.id.ad_container);
                coverImage = (RotatedImageView2) adView.findViewById(R.id.iv_ad_cover);
                iconImage = (RoundImageView) adView.findViewById(R.id.iv_ad_icon);
                adTitle = (TextView) adView.findViewById(R.id.tv_ad_title);
                adDesc = (TextView) adView.findViewById(R.id.tv_ad_desc);
                downloadButton = (TextView) adView.findViewById(R.id.btn_ad_download);
                Context context = getApplicationContext();
                AdStatHelper.bindTitle(ad, adTitle);
                AdStatHelper.bindDesc(ad, adDesc);
                AdStatHelper.bindAction(ad, downloadButton);
                AdStatHelper.loadIcon(context, ad, iconImage);
                AdStatHelper.loadCover(context, ad, coverImage);
                AdStatHelper.onBind(ad);
                AdStatHelper.registerViews(context, ad, ad.getNativeObject(), adContainerView, coverImage, iconImage, adDesc, adTitle, downloadButton);
                // Each ad gets its own show report here, and reportAdShow afterwards uploads one
                // combined report for the whole list.
                AdStatHelper.reportShow(getApplicationContext(), ad);
            }
            if(needSlide) {
                slideInAd();
            }
            reportAdShow();

        } else if (recommendIndex >= 0 && recommendIndex <3){

            slideInRecommend();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // The callback is cleared before leaving, so onLoaded is not called on a finishing
        // activity. Code "4" is uploaded only if no other path has reported yet.
        AdManager.getInstance().setCallback(null);
        if(!reported) {
            reportScan("4");
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // The callback is cleared first, then the ad views and caches are released, and then both
        // bus subscribers and the receiver from onCreate are unregistered.
        AdManager.getInstance().setCallback(null);
        releaseAds();
        SecurityApplication.getEventBus().unregister(this);
        SecurityApplication.getEventBus().unregister(adClickListener);
        unregisterReceiver(homeKeyReceiver);
        super.onDestroy();
    }


    private void releaseAds() {
        // Only the cover held in the field, from the last ad bound, is released here.
        if(coverImage != null) {
            coverImage.setImageDrawable(null);
            coverImage.release();
        }
        if(ads != null) {
            for(AdItem ad : ads) {
                // Facebook ads have their registered views unregistered. Other ad types are left
                // to the cache clearing below.
                NativeAd nAd = ad.getFacebookAd();
                if(nAd != null) {
                    nAd.unregisterView();
                }
            }
        }
        // Ads taken from AdCache2 are cleared and a new request is started. In every other case,
        // including adSource 0, AdManager's ads are cleared.
        if(adSource == 2) {
            AdCache2.getInstance().clearAds();
            AdCache2.getInstance().requestAd();
        } else {
            AdManager.getInstance().clearAds();
        }
    }

    /**
     * Handles ad clicks on the main thread. Only an event whose ad id matches an entry in ads is
     * acted on.
     */
    private final EventSubscriber<AdClickEvent> adClickListener = new EventSubscriber<AdClickEvent>() {
        @Override
        public void onEventMainThread(final AdClickEvent event) {

            if (ads != null) {
                for (AdItem adItem : ads) {

                    if (adItem != null && adItem.getId() == event.getAdId()) {

                        // Stops the spin of the cover image held in the field, which belongs to
                        // the last ad bound rather than necessarily to the clicked one.
                        if (coverImage != null) {
                            coverImage.stopRotation();
                        }
                        adClicked = true;
                        reportAdClick();

                        if(!reported) {
                            reportScan("1");
                        }

                        // The AdManager list is cleared on a click whatever adSource is. The
                        // per-ad click report is sent after it.
                        AdManager.getInstance().clearAds();

                        AdStatHelper.reportClick(getApplicationContext(), adItem);
                    }
                }
            }
        }
    };

    private void reportShow() {
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "exa_fin_show";
        bean.entrance = noVirus ? "1" : "2";
        StatisticsUploader.upload101Bean(bean);
    }

    /**
     * Builds "0" followed by one digit per ad: "4" for every ad from AdCache2, otherwise "1" for
     * Facebook, "3" for content or app-install, and "2" for any other type. For example, a
     * Facebook ad and a content ad from AdManager give "013"; with no ads the value is "0".
     */
    private void reportAdShow(){
        String adId_show = "0";
        if (ads != null) {
            for (AdItem adItem : ads) {
                if (adSource == 2) {
                    adId_show = adId_show + "4";
                }else if (adItem.isFacebookAd()) {
                    adId_show = adId_show + "1";
                } else if (adItem.isContentAd() || adItem.isAppInstallAd()) {
                    adId_show = adId_show + "3";
                } else {
                    adId_show = adId_show + "2";
                }
            }
        }
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "exa_ad_show";
        bean.entrance = adId_show;
        StatisticsUploader.upload101Bean(bean);
    }

    /**
     * Uses the same digit rules as reportAdShow, but the loop overwrites adId. One digit is
     * uploaded, or "0" when ads is null or empty.
     */
    private void reportAdClick(){
        String adId = "0";
        if (ads != null) {
            for (AdItem adItem : ads) {
                // 只保留最后一个广告的类型
                if (adSource == 2) {
                    adId = "4";
                }else if (adItem.isFacebookAd()) {
                    adId = "1";
                } else if (adItem.isContentAd() || adItem.isAppInstallAd()) {
                    adId = "3";
                } else {
                    adId = "2";
                }
            }
        }
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "exa_ad_click";
        bean.entrance = adId;
        StatisticsUploader.upload101Bean(bean);
    }

    private void reportCardShow(int cardIndex) {
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "exa_prd_card_show";
        bean.entrance = cardIndex + "";
        StatisticsUploader.upload101Bean(bean);
    }

    private void reportCardClick(int cardIndex) {
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "exa_prd_card_cli";
        bean.entrance = cardIndex + "";
        StatisticsUploader.upload101Bean(bean);
    }

    /**
     * Uploads the reason code once per screen. Tab is "1" when ads were bound and "2" otherwise,
     * and remark holds whole seconds since startTime. For example, 4500 ms becomes "4".
     */
    private void reportScan(String scr) {
        if(!reported) {
            reported = true;
            Statistics101Bean bean = new Statistics101Bean();
            bean.operateId = "adv_scan_page";
            bean.entrance = scr;
            bean.tab = adSource != 0 ? "1" : "2";
            bean.remark = String.valueOf((System.currentTimeMillis() - startTime) / 1000L);
            StatisticsUploader.upload101Bean(bean);
        }
    }

    /**
     * 广告加载完成，结束旋转动画
     */
    @Override
    public void onLoaded() {
        // Ignored once the activity is finishing or destroyed.
        if(!isFinishing() && !isDestroyed()) {
            if(rotationAnimator != null && rotationAnimator.isRunning()) {
                // end() jumps to the final rotation and runs the onAnimationEnd listener, so the
                // ad source check happens at once instead of after the rest of the spin.
                rotationAnimator.end();
            }
        }
    }


    public void onEventMainThread(final HomeKeyEvent event) {
        // Code "5" is sent only for events from the receiver created with source 21, and only if
        // no earlier path has reported.
        if (event.getSource() == 21 && !reported) {
            reportScan("5");
            Log.d("AdNewActivity", "上传数据HOME数据");
        }
    }

    /**
     * Called from the fade end only when there are three or more ads, after slideInAd. ads is
     * therefore not null here.
     */
    public void setupSlidingCards() {
        slidingList = new ArrayList<>();
        for (AdItem adItem : ads) {
            slidingList.add(adItem);
        }
        // This activity is passed as the card listener, and its onBindCard fills each card's
        // content view.
        containerView.setup(this, R.layout.ad_sliding_card_item, R.id.sliding_card_content_view);
    }



    @Override
    public void onBindCard(SlidingCard v, int p) {
        // The placeholder looked up here belongs to the card being bound, not to the activity's
        // own adPlaceholder.
        cardPlaceholder = (FrameLayout) v.findViewById(R.id.fl_adplaceholder);
        // With no queued layouts the card is left empty.
        if (pendingLayouts.size() != 0){
            // p % 3 reads only indices 0 to 2, so position 4, for example, reuses entry 1. Both
            // pendingLayouts and slidingList must hold at least three entries.
            final FrameLayout view = pendingLayouts.get(p % 3);
            // A view can have only one parent, so it is detached from the card it was in before
            // being added here. Otherwise addView would throw IllegalStateException.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            cardPlaceholder.addView(view);
            bindCardLayout(slidingList.get(p % 3), pendingLayouts.get(p % 3));
        }

    }

    /**
     * 把第一个广告移到列表末尾
     */
    @Override
    public void onCardSwiped() {
        // The swiped card goes to the back and is bound again at the next position, which
        // onBindCard wraps onto the same index of pendingLayouts and slidingList, so the front ad
        // moves to the end while both lists keep their order and each layout keeps its ad.
    }

    /**
     * Binds the same way as bindAdsWithSlide, but looks every view up inside the given layout and
     * leaves the shared view fields untouched.
     */
    private void bindCardLayout(AdItem ad, FrameLayout layout) {
        Context context = getApplicationContext();
        AdStatHelper.bindTitle(ad, (TextView) ViewFinder.find(layout, R.id.tv_ad_title));
        AdStatHelper.bindDesc(ad, (TextView) ViewFinder.find(layout, R.id.tv_ad_desc));
        AdStatHelper.bindAction(ad, (TextView) ViewFinder.find(layout, R.id.btn_ad_download));
        AdStatHelper.loadIcon(context, ad, (RoundImageView) ViewFinder.find(layout, R.id.iv_ad_icon));
        AdStatHelper.loadCover(context, ad, (RotatedImageView2) ViewFinder.find(layout, R.id.iv_ad_cover));
        AdStatHelper.onBind(ad);
        AdStatHelper.registerViews(context, ad, ad.getNativeObject(),
                ViewFinder.find(layout, R.id.ad_container),
                ViewFinder.find(layout, R.id.iv_ad_cover),
                ViewFinder.find(layout, R.id.iv_ad_icon),
                ViewFinder.find(layout, R.id.tv_ad_desc),
                ViewFinder.find(layout, R.id.tv_ad_title),
                ViewFinder.find(layout, R.id.btn_ad_download));
        AdStatHelper.reportShow(getApplicationContext(), ad);
    }

    /**
     * Sliding cards are used only with three or more ads. A null list counts as not enough.
     */
    private boolean hasEnoughAds(){
        if (ads != null) {
            if (ads.size() >= 3) {
                return true;
            }
        }
        return false;
    }
}
