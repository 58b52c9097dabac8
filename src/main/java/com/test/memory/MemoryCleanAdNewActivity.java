/*
 * Shows the result screen after a memory clean: it reads how many bytes were freed, fills in
 * battery time, temperature and memory figures on a worker thread, then reveals native ads, a
 * cached ad, a built-in recommendation card or a plain result card. Control runs from onCreate
 * into startIntroAnimation, whose icon rotation and fade end in showAdsAnimated or showResultCard,
 * and those in turn start the title moves and stat flips. Fields such as adList, adSource,
 * recommendIndex and the ad view references are written by one step and read by the next.
 * Statistics are uploaded along the way, with a single page-exit event guarded by pageReported.
 * onCreate registers an AdManager callback, bus listeners and a home-key receiver, and onDestroy
 * undoes them.
 */
package com.test.memory;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.hi.security.R;
import com.hi.security.activity.BaseActivity;
import com.hi.security.activity.view.RoundImageView;
import com.hi.security.application.SecurityApplication;
import com.hi.security.common.ui.RotatedImageView2;
import com.hi.security.receiver.HomeKeyEventReceiver;

import java.util.ArrayList;

import unnamed.AccountUtils;
import unnamed.Logger2;
import unnamed.MemoryInfo;
import unnamed.TemperatureUtil;
import unnamed.DisplayUtil;
import unnamed.ViewFinder;
import unnamed.MemoryMonitor;
import unnamed.MemoryCleaner;
import unnamed.AdManager;
import unnamed.RecommendAdConfig;
import unnamed.AdItem;
import unnamed.AdStatHelper;
import unnamed.AnimationFactory;
import android.support.v4.view.animation.PathInterpolatorCompat;
import unnamed.EventSubscriber;
import unnamed.AdClickEvent;
import unnamed.HomeKeyEvent;
import unnamed.AppComponents;
import unnamed.ScanStateManager;
import unnamed.AdCache2;
import unnamed.StatisticsUploader;
import unnamed.Statistics101Bean;
import unnamed.AppUtils;
import unnamed.NetworkUtil;

/**
 * Acts as the AdManager callback so onLoaded can cut the waiting rotation short once an ad
 * arrives.
 */
public class MemoryCleanAdNewActivity extends BaseActivity implements AdManager.AdCallback {
    private ImageView safeIcon;
    private TextView titleView;
    private TextView descView;
    private FrameLayout adContainer;

    private LinearLayout phoneStateLayout;
    /**
     * Offset in dp added to or subtracted from the back button's edges when title and description
     * slide up. onCreate raises it from 8 to 10 when AccountUtils.useLargeOffset() is true.
     */
    private int iconOffsetDp = 8;
    /**
     * Freed memory in bytes, read from the launching intent; it is 0 when the extra is absent. As
     * an int it tops out just under 2 GB. The shift by 20 in the bonus helpers turns it into whole
     * megabytes.
     */
    private int releasedBytes;
    /**
     * True when the previous clean was less than a minute ago. It makes the screen show unchanged
     * readings and skips the stat flip animations.
     */
    private boolean recentlyCleaned;
    private int estimatedMinutes;
    private int temperature;
    private int memoryRatio;
    /**
     * Slot of the recommendation card, valid from 0 to 2. A -1 from RecommendAdConfig.nextIndex()
     * means there is nothing to recommend.
     */
    private int recommendIndex;
    private View adRootView;
    private RotatedImageView2 adCoverView;
    private RoundImageView adIconView;
    private TextView adTitleView;
    private TextView adDescView;
    private TextView adDownloadButton;
    private ImageView recommendIconView;

    private ArrayList<AdItem> adList;
    private boolean adClicked = false;
    /**
     * Where adList came from: 0 none, 1 AdManager, 2 AdCache2. It picks the statistics codes and
     * decides which source releaseAds clears.
     */
    private int adSource = 0;
    /**
     * Set at the end of onCreate; reportPageClick subtracts it to report whole seconds spent on
     * the page.
     */
    private long startTime = 0;
    /**
     * Guards the single page-exit statistic. Whichever of ad click, recommend click, back button,
     * system back or home key happens first is the only one reported.
     */
    private boolean pageReported = false;
    private ObjectAnimator iconRotateAnimator;
    private ObjectAnimator iconFadeAnimator;
    private HomeKeyEventReceiver homeKeyReceiver;

    /**
     * Bus listener for ad clicks. It matches the clicked ad by id against adList, so clicks on ads
     * that are not in this list are ignored. For each match it stops the cover rotation, uploads
     * the click statistics and clears AdManager's ads.
     */
    private final EventSubscriber<AdClickEvent> cleanEventListener = new EventSubscriber<AdClickEvent>() {
        @Override
        public void onEventMainThread(AdClickEvent event) {
            if (adList == null) {
                return;
            }
            for (AdItem ad : adList) {
                if (ad == null) {
                    continue;
                }
                if (ad.getId() == event.getAdId()) {
                    if (adCoverView != null) {
                        adCoverView.stopRotation();
                    }
                    adClicked = true;
                    reportAdClick();
                    // Reports "1" as the page exit only when no other exit was reported first.
                    if (!pageReported) {
                        reportPageClick("1");
                    }
                    AdManager.getInstance().clearAds();
                    AdStatHelper.reportClick(getApplicationContext(), ad);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_new);
        // initCleanState must run before initViews, because initViews and the worker in
        // loadDeviceStats read releasedBytes and recentlyCleaned.
        initCleanState();
        if (AccountUtils.useLargeOffset()) {
            iconOffsetDp = 10;
        }
        setScanState(ScanStateManager.getInstance().getState());
        setupBackButton();
        initViews();
        // Registers both the activity, for HomeKeyEvent, and the click listener on the
        // application's event bus; onDestroy unregisters both.
        SecurityApplication.getInstance().register(MemoryCleanAdNewActivity.this);
        SecurityApplication.getInstance().register(cleanEventListener);
        // startIntroAnimation needs the views found by initViews, and it may already inflate ads
        // into adContainer.
        startIntroAnimation();
        reportFinishShow();
        AdManager.getInstance().setCallback(MemoryCleanAdNewActivity.this);
        // The 28 tags events from this receiver; onEventMainThread only reacts to HomeKeyEvents
        // that carry the same source.
        homeKeyReceiver = new HomeKeyEventReceiver(28);
        registerReceiver(homeKeyReceiver, new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
        this.pageReported = false;
        // The timer starts after setup, so the seconds reported in reportPageClick leave out
        // onCreate's own work, including the 800 ms pause taken when an ad was ready at launch.
        this.startTime = System.currentTimeMillis();
    }

    /**
     * Reads the freed amount and decides whether this clean follows another within a minute.
     */
    private void initCleanState() {
        Intent intent = getIntent();
        if (intent != null) {
            releasedBytes = intent.getIntExtra("extra_key_memory_release", 0);
        }
        long lastCleanTime = AppComponents.getInstance().getPreferences().getLong("mem_clean_last_time", 0L);
        long now = System.currentTimeMillis();
        // a clean within the last minute counts as already optimized
        if (now - lastCleanTime < 1 * 60 * 1000) {
            recentlyCleaned = true;
        }
        // The current time is stored on every visit. If two results are opened 40 s apart, the
        // second reports as already optimized, whatever it freed.
        AppComponents.getInstance().getPreferences().putLong("mem_clean_last_time", now);
    }

    private void setupBackButton() {
        View backButton = ViewFinder.find(this, R.id.ib_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the AdManager callback so onLoaded is not delivered to an activity that is
                // closing.
                AdManager.getInstance().setCallback(null);
                if (!pageReported) {
                    reportPageClick("3");
                }
                // Calls BaseActivity's onBackPressed directly, which skips this class's override;
                // the callback clearing and exit report that the override would do were just
                // handled here.
                MemoryCleanAdNewActivity.super.onBackPressed();
            }
        });
    }

    private void initViews() {
        safeIcon = (ImageView) findViewById(R.id.iv_safe);
        titleView = (TextView) findViewById(R.id.tv_title);
        descView = (TextView) findViewById(R.id.tv_desc);
        adContainer = (FrameLayout) findViewById(R.id.fl_adplaceholder);
        phoneStateLayout = (LinearLayout) findViewById(R.id.layout_phone_state);

        loadDeviceStats();
        // When nothing was freed, the title and description keep their layout text.
        if (releasedBytes != 0) {
            // After a very recent clean the title says the phone is already optimized and the
            // description is blanked. Otherwise the title shows the freed size in short file-size
            // form.
            if (recentlyCleaned) {
                titleView.setText(R.string.mem_clean_optimized);
                descView.setText("");
            } else {
                String sizeText = Formatter.formatShortFileSize(getApplicationContext(), releasedBytes);
                titleView.setText(sizeText);
            }
        }
    }

    /**
     * Gathers the three readings off the main thread, then writes them into the stat views on the
     * UI thread. The fields are set on the worker, read in the posted Runnable, and read again
     * later by the flip animations.
     */
    private void loadDeviceStats() {
        SecurityApplication.execute(new Runnable() {
            @Override
            public void run() {
                MemoryCleaner.init(getApplicationContext());
                estimatedMinutes = MemoryCleaner.getInstance().getEstimatedMinutes(getApplicationContext());
                temperature = TemperatureUtil.getTemperature();
                memoryRatio = getMemoryUsagePercent();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A recent clean shows the raw readings. Otherwise the projected figures
                        // are shown at once: time plus getTimeBonusMinutes, temperature minus
                        // getTempDrop, and memory use net of the freed amount.
                        if (recentlyCleaned) {
                            TextView tempText = (TextView) findViewById(R.id.tv_temp);
                            tempText.setText(String.valueOf(temperature) + "℃");
                            TextView timeText = (TextView) findViewById(R.id.tv_time);
                            timeText.setText(formatMinutes(estimatedMinutes));
                            TextView ratioText = (TextView) findViewById(R.id.tv_mem_ratio);
                            ratioText.setText(String.valueOf(memoryRatio) + "%");
                        } else {
                            TextView timeText = (TextView) findViewById(R.id.tv_time);
                            timeText.setText(formatMinutes(estimatedMinutes + getTimeBonusMinutes()));
                            TextView tempText = (TextView) findViewById(R.id.tv_temp);
                            tempText.setText(String.valueOf(temperature - getTempDrop()) + "℃");
                            TextView ratioText = (TextView) findViewById(R.id.tv_mem_ratio);
                            ratioText.setText(String.valueOf(getMemoryReleasePercent() + "%"));
                        }
                    }
                });
            }
        });
    }

    /**
     * Turns minutes into hours and minutes: 135 gives "2h15m", 45 gives "45m" and 0 gives "0m". An
     * exact hour such as 120 still prints "2h0m".
     */
    private String formatMinutes(int minutes) {
        int hours = minutes / 60;
        int mins = minutes % 60;
        if (hours == 0) {
            return mins + "m";
        } else {
            return hours + "h" + mins + "m";
        }
    }

    /**
     * Inflates one layout per ad into adContainer, in list order. It chooses the Google
     * app-install layout, the Google content layout, or a generic layout for everything else, and
     * tells the Google views which child is headline, image, body, call to action and icon or
     * logo. showAdsAnimated fills text and images later and finds each ad's views by child index,
     * so the children must stay in adList order.
     */
    private void addAdViews() {
        if (adList == null) {
            return;
        }
        // Clears any previous card so that the first ad's layout becomes child 0.
        adContainer.removeAllViews();
        for (AdItem ad : adList) {
            if (ad.isAppInstallAd()) {
                NativeAppInstallAdView installAdView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.ad_mob_app, null);
                adRootView = installAdView.findViewById(R.id.ad_container);
                adCoverView = (RotatedImageView2) installAdView.findViewById(R.id.iv_ad_cover);
                adIconView = (RoundImageView) installAdView.findViewById(R.id.iv_ad_icon);
                adTitleView = (TextView) installAdView.findViewById(R.id.tv_ad_title);
                adDescView = (TextView) installAdView.findViewById(R.id.tv_ad_desc);
                adDownloadButton = (TextView) installAdView.findViewById(R.id.btn_ad_download);
                adDownloadButton.setText(getResources().getString(R.string.ad_install_now));
                installAdView.setHeadlineView(adTitleView);
                installAdView.setImageView(adCoverView);
                installAdView.setBodyView(adDescView);
                installAdView.setCallToActionView(adDownloadButton);
                installAdView.setIconView(adIconView);
                installAdView.setNativeAd(ad.getAppInstallAd());
                adContainer.addView(installAdView);
            } else if (ad.isContentAd()) {
                NativeContentAdView contentAdView = (NativeContentAdView) getLayoutInflater().inflate(R.layout.ad_mob_content, null);
                adRootView = contentAdView.findViewById(R.id.ad_container);
                adCoverView = (RotatedImageView2) contentAdView.findViewById(R.id.iv_ad_cover);
                adIconView = (RoundImageView) contentAdView.findViewById(R.id.iv_ad_icon);
                adTitleView = (TextView) contentAdView.findViewById(R.id.tv_ad_title);
                adDescView = (TextView) contentAdView.findViewById(R.id.tv_ad_desc);
                adDownloadButton = (TextView) contentAdView.findViewById(R.id.btn_ad_download);
                adDownloadButton.setText(getResources().getString(R.string.ad_install_now));
                contentAdView.setHeadlineView(adTitleView);
                contentAdView.setImageView(adCoverView);
                contentAdView.setBodyView(adDescView);
                contentAdView.setCallToActionView(adDownloadButton);
                contentAdView.setLogoView(adIconView);
                contentAdView.setNativeAd(ad.getContentAd());
                adContainer.addView(contentAdView);
            } else {
                LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.ad_layout, null);
                adRootView = layout.findViewById(R.id.ad_container);
                adCoverView = (RotatedImageView2) layout.findViewById(R.id.iv_ad_cover);
                adIconView = (RoundImageView) layout.findViewById(R.id.iv_ad_icon);
                adTitleView = (TextView) layout.findViewById(R.id.tv_ad_title);
                adDescView = (TextView) layout.findViewById(R.id.tv_ad_desc);
                adDownloadButton = (TextView) layout.findViewById(R.id.btn_ad_download);
                adDownloadButton.setText(getResources().getString(R.string.ad_install_now));
                adContainer.addView(layout);
            }
        }
        // The view fields now refer to the last ad's layout; that layout stays hidden until
        // slideInAd makes it visible.
        adRootView.setVisibility(View.INVISIBLE);
    }

    /**
     * Replaces the container content with the recommendation card for the next slot. With no slot
     * left (-1), the container is left as it was.
     */
    private void addRecommendCard() {
        recommendIndex = RecommendAdConfig.nextIndex();
        if (recommendIndex == -1) {
            return;
        }
        adContainer.removeAllViews();
        FrameLayout layout = (FrameLayout) getLayoutInflater().inflate(R.layout.ad_recommend, null);
        adRootView = layout.findViewById(R.id.ad_container);
        recommendIconView = (ImageView) layout.findViewById(R.id.iv_ad_icon);
        adTitleView = (TextView) layout.findViewById(R.id.tv_ad_title);
        adDescView = (TextView) layout.findViewById(R.id.tv_ad_desc);
        adDownloadButton = (TextView) layout.findViewById(R.id.btn_ad_download);
        adContainer.addView(layout);
        // Binding needs the card's views, so it runs after they are found.
        bindRecommendCard();
        // The card stays hidden until slideInRecommend reveals it.
        adRootView.setVisibility(View.INVISIBLE);
    }

    /**
     * Fills the card from RecommendAdConfig for the current slot and wires its click to open the
     * store or web target. Statistics use a 1-based index, so slot 0 is reported as "1". markShown
     * is called on every bind, so each inflate counts as one showing.
     */
    private void bindRecommendCard() {
        if (recommendIndex < 0 || recommendIndex >= 3) {
            return;
        }
        recommendIconView.setImageResource(RecommendAdConfig.getIconRes(recommendIndex));
        adTitleView.setText(getResources().getString(RecommendAdConfig.getTitleRes(recommendIndex)));
        adDescView.setText(getResources().getString(RecommendAdConfig.getDescRes(recommendIndex)));
        adDownloadButton.setText(getResources().getString(RecommendAdConfig.getButtonRes(recommendIndex)));
        adRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportRecommendClick(recommendIndex + 1);
                if (!pageReported) {
                    reportPageClick("2");
                }
                AppUtils.openMarketOrWeb(SecurityApplication.getAppContext(), RecommendAdConfig.getTarget(recommendIndex), null);
            }
        });
        reportRecommendShow(recommendIndex + 1);
        RecommendAdConfig.markShown(recommendIndex);
    }

    /**
     * Chooses what to reveal. If AdManager already has ads, they are inflated at once and the icon
     * fades after a fixed 800 ms pause. Otherwise the safe icon spins around its vertical axis
     * while ads may still load, and the end of the spin walks a fallback chain. The fade's end
     * listener then calls showAdsAnimated.
     */
    private void startIntroAnimation() {
        prepareIconFadeAnimator();
        // Recommendation cards are allowed only while the "key_gp_out_of_data" preference is
        // unset, which reads here as -1.
        boolean allowRecommend = AppComponents.getInstance().getPreferences().getInt("key_gp_out_of_data", -1) == -1;
        if (AdManager.getInstance().hasAvailableAd()) {
            adList = AdManager.getInstance().getAds();
            adSource = 1;
            addAdViews();
            try {
                Thread.sleep(800L);
            } catch (Exception e) {}
            iconFadeAnimator.setDuration(800);
            iconFadeAnimator.start();
        } else {
            iconFadeAnimator.setDuration(800);
            iconRotateAnimator = ObjectAnimator.ofFloat(safeIcon, "rotationY", new float[]{0.0F, 360.0F});
            iconRotateAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            iconRotateAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // If no ad is ready when the spin ends, one more 500 ms wait gives a late load
                    // a chance before falling back.
                    if (!AdManager.getInstance().hasAvailableAd()) {
                        try {
                            Thread.sleep(500L);
                        } catch (Exception e) {}
                    }
                    // Fallback order: AdManager ads (source 1), then AdCache2 ads (source 2), then
                    // a recommendation card if allowed and the network is up, and finally the
                    // plain result card with no ad.
                    if (AdManager.getInstance().hasAvailableAd()) {
                        adList = AdManager.getInstance().getAds();
                        adSource = 1;
                        addAdViews();
                        iconFadeAnimator.start();
                    } else if (AdCache2.getInstance().hasAds()) {
                        adList = AdCache2.getInstance().getAds();
                        adSource = 2;
                        addAdViews();
                        iconFadeAnimator.start();
                    } else if (allowRecommend && NetworkUtil.isNetworkAvailable(getApplicationContext())) {
                        recommendIndex = RecommendAdConfig.nextIndex();
                        if (recommendIndex >= 0 && recommendIndex < 3) {
                            // The fade is started before the card is added, but its end callback
                            // runs later. By the time showAdsAnimated reads recommendIndex and the
                            // card's views, addRecommendCard has already set them.
                            iconFadeAnimator.start();
                            addRecommendCard();
                        } else {
                            // With no usable slot, the result card is shown without an ad.
                            showResultCard(false);
                        }
                    } else {
                        showResultCard(false);
                    }
                }
            });
            iconRotateAnimator.setDuration(800);
            // A repeat count of 2 gives three turns of 800 ms, so the fallback chain starts about
            // 2.4 s after launch unless onLoaded ends it early.
            iconRotateAnimator.setRepeatCount(2);
            iconRotateAnimator.start();
            iconRotateAnimator.start();
        }
    }

    /**
     * Builds the 1-to-0 alpha fade of the safe icon that starts every ad and recommendation path.
     * Its end hides the icon and calls showAdsAnimated, which reveals whatever the chosen path set
     * up. The caller sets the duration.
     */
    private void prepareIconFadeAnimator() {
        iconFadeAnimator = ObjectAnimator.ofFloat(safeIcon, "alpha", new float[]{1.0F, 0.0F});
        iconFadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                safeIcon.setVisibility(View.GONE);
                showAdsAnimated(true);
            }
        });
    }

    /**
     * Moves a text view from its laid-out position to 48 dp from the left and the offset below the
     * back button's top edge. It shrinks the text from 30 to 20 while moving, and all three parts
     * run together for 600 ms. The "TextSize" property is driven through setTextSize, so the view
     * must be a TextView.
     */
    private AnimatorSet createMoveToTopAnimator(final View view) {
        int startY = view.getTop();
        int startX = view.getLeft();
        int endX = DisplayUtil.dpToPx(48.0F, this);
        int endY = ViewFinder.find(this, R.id.ib_back).getTop() + DisplayUtil.dpToPx(iconOffsetDp, this);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator yAnimator = ObjectAnimator.ofFloat(view, View.Y, new float[]{startY, endY});
        yAnimator.setDuration(600);
        ObjectAnimator xAnimator = ObjectAnimator.ofFloat(view, View.X, new float[]{startX, endX});
        xAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        xAnimator.setDuration(600);
        // The start size is the fixed 30, not the view's current size.
        ObjectAnimator textSizeAnimator = ObjectAnimator.ofFloat(view, "TextSize", new float[]{30.0F, 20.0F});
        textSizeAnimator.setDuration(600);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.play(textSizeAnimator).with(xAnimator).with(yAnimator);
        return animatorSet;
    }

    /**
     * Same move as createMoveToTopAnimator for the description line. It ends the offset above the
     * back button's bottom edge and shrinks the text from 16 to 12.
     */
    private AnimatorSet createMoveToBottomAnimator(final View view) {
        int startY = view.getTop();
        int startX = view.getLeft();
        int endX = DisplayUtil.dpToPx(48.0F, this);
        int endY = ViewFinder.find(this, R.id.ib_back).getBottom() - DisplayUtil.dpToPx(iconOffsetDp, this);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator yAnimator = ObjectAnimator.ofFloat(view, View.Y, new float[]{startY, endY});
        yAnimator.setDuration(600);
        ObjectAnimator xAnimator = ObjectAnimator.ofFloat(view, View.X, new float[]{startX, endX});
        xAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        xAnimator.setDuration(600);
        ObjectAnimator textSizeAnimator = ObjectAnimator.ofFloat(view, "TextSize", new float[]{16.0F, 12.0F});
        textSizeAnimator.setDuration(600);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.play(textSizeAnimator).with(xAnimator).with(yAnimator);
        return animatorSet;
    }

    /**
     * Slides a view up from one view-height below its place while fading it in, over 1500 ms. The
     * path interpolator rises steeply and then flattens, so most of the motion happens early.
     */
    private AnimatorSet createFadeSlideInAnimator(final View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator yAnimator = ObjectAnimator.ofFloat(view, "translationY", new float[]{view.getHeight(), 0.0F});
        yAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator anim) {
                super.onAnimationStart(anim);
                // The view is made visible only when the slide actually starts, so it stays hidden
                // through any start delay the caller sets.
                view.setVisibility(View.VISIBLE);
            }
        });
        yAnimator.setDuration(1500);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", new float[]{0.0F, 1.0F});
        alphaAnimator.setDuration(1500);
        animatorSet.setInterpolator(PathInterpolatorCompat.create(0.0f, 1.0f, 0.0f, 1.0f));
        animatorSet.play(alphaAnimator).with(yAnimator);
        return animatorSet;
    }

    /**
     * Reveals the ad card: it shows the ad tag, moves title and description up, and brings in the
     * cover, icon, title, description and button one after another. It works on the view fields
     * last set by showAdsAnimated, which belong to the last ad in the list.
     */
    private void slideInAd() {
        Logger2.d("AdActivity", "slideInAd: hasAd");
        if (adRootView == null) {
            return;
        }
        ImageView adTag = (ImageView) findViewById(R.id.iv_ad_tag);
        adTag.setVisibility(View.VISIBLE);
        adRootView.setVisibility(View.VISIBLE);
        AnimatorSet titleAnim = createMoveToTopAnimator(titleView);
        AnimatorSet descAnim = createMoveToBottomAnimator(descView);
        titleAnim.start();
        descAnim.start();
        // Delays grow by 100 ms from 220 ms, giving 220, 320, 420, 520 and 620 ms for the five
        // views.
        final long interval = 100;
        View[] views = new View[]{adCoverView, adIconView, adTitleView, adDescView, adDownloadButton};
        for (int i = 0; i < views.length; ++i) {
            View view = views[i];
            // All views are hidden before any animation starts, so none shows before its delay.
            view.setVisibility(View.INVISIBLE);
        }
        for (int i = 0; i < views.length; ++i) {
            View view = views[i];
            AnimatorSet setAnim = createFadeSlideInAnimator(view);
            long startDelay = interval * i + 220;
            setAnim.setStartDelay(startDelay);
            setAnim.start();
        }
    }

    /**
     * Same staged reveal as slideInAd for the recommendation card, without the ad tag. The icon
     * image takes the place of cover and icon, so the delays run from 220 to 520 ms.
     */
    private void slideInRecommend() {
        if (adRootView == null) {
            return;
        }
        adRootView.setVisibility(View.VISIBLE);
        AnimatorSet titleAnim = createMoveToTopAnimator(titleView);
        AnimatorSet descAnim = createMoveToBottomAnimator(descView);
        titleAnim.start();
        descAnim.start();
        final long interval = 100;
        View[] views = new View[]{recommendIconView, adTitleView, adDescView, adDownloadButton};
        for (int i = 0; i < views.length; ++i) {
            View view = views[i];
            view.setVisibility(View.INVISIBLE);
        }
        for (int i = 0; i < views.length; ++i) {
            View view = views[i];
            AnimatorSet setAnim = createFadeSlideInAnimator(view);
            long startDelay = interval * i + 220;
            setAnim.setStartDelay(startDelay);
            setAnim.start();
        }
    }

    /**
     * Shows the phone-state block of stats. With an ad, only that block fades in, after a 600 ms
     * offset. Without one, it also fades out the safe icon, moves title and description up and
     * centers the block. Either way, the end of the fade starts the stat flips unless the clean
     * was recent.
     */
    private void showResultCard(boolean withAd) {
        Animation fadeInAnimation;
        if (withAd) {
            fadeInAnimation = AnimationFactory.createFadeAnimation(true, 0.0F, 1.0F, 600);
        } else {
            ObjectAnimator fadeOutAnimator = ObjectAnimator.ofFloat(safeIcon, "alpha", new float[]{1.0F, 0.0F});
            fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    safeIcon.setVisibility(View.GONE);
                }
            });
            fadeOutAnimator.start();
            AnimatorSet titleAnim = createMoveToTopAnimator(titleView);
            AnimatorSet descAnim = createMoveToBottomAnimator(descView);
            titleAnim.start();
            descAnim.start();
            // Clearing the top margin and setting center gravity places the block in the middle of
            // its FrameLayout parent.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) phoneStateLayout.getLayoutParams();
            layoutParams.topMargin = 0;
            layoutParams.gravity = Gravity.CENTER;
            fadeInAnimation = AnimationFactory.createFadeAnimation(true, 0.0F, 2.0F, 600);
        }
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                animateStats(!recentlyCleaned);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        fadeInAnimation.setStartOffset(600);
        phoneStateLayout.startAnimation(fadeInAnimation);
        phoneStateLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Runs the flips only when true. showResultCard passes !recentlyCleaned, so a recent clean
     * leaves the raw readings untouched.
     */
    private void animateStats(boolean animate) {
        if (!animate) {
            return;
        }
        animateRatioText();
        animateTempText();
        animateTimeText();
    }

    /**
     * Flips the battery-time text once around its vertical axis over 600 ms, after a 600 ms delay.
     * From the halfway point on it shows the time plus the bonus. The text is reset on every frame
     * past halfway, not just once.
     */
    private void animateTimeText() {
        final TextView timeText = (TextView) findViewById(R.id.tv_time);
        ValueAnimator rotateAnimator = ObjectAnimator.ofFloat(timeText, "rotationY", new float[]{0.0F, 360.0F});
        rotateAnimator.setDuration(600);
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                if (fraction > 0.5) {
                    timeText.setText(formatMinutes(estimatedMinutes + getTimeBonusMinutes()));
                }
            }
        });
        rotateAnimator.setStartDelay(600);
        rotateAnimator.start();
    }

    private void animateTempText() {
        final TextView tempText = (TextView) findViewById(R.id.tv_temp);
        // Computed once before the flip. For example, 38 degrees with 350 MB freed drops by 2 and
        // shows 36℃.
        final int newTemp = temperature - getTempDrop();
        ValueAnimator rotateAnimator = ObjectAnimator.ofFloat(tempText, "rotationY", new float[]{0.0F, 360.0F});
        rotateAnimator.setDuration(600);
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                if (fraction > 0.5) {
                    tempText.setText(String.valueOf(newTemp) + "℃");
                }
            }
        });
        rotateAnimator.setStartDelay(600);
        rotateAnimator.start();
    }

    /**
     * Extra minutes credited for the freed memory, 5 minutes per 100 MB step, capped at 25: 99 MB
     * gives 0, 250 MB gives 10 and 600 MB gives 25. The shift by 20 divides bytes by 1,048,576 and
     * drops the remainder.
     */
    private int getTimeBonusMinutes() {
        int releasedMB = releasedBytes >> 20;
        if (releasedMB < 100) {
            return 0;
        } else if (releasedMB < 200) {
            return 5;
        } else if (releasedMB < 300) {
            return 10;
        } else if (releasedMB < 400) {
            return 15;
        } else if (releasedMB < 500) {
            return 20;
        } else {
            return 25;
        }
    }

    /**
     * Degrees subtracted from the shown temperature: 0 below 50 MB freed, 1 from 50 to 299 MB, and
     * 2 from 300 MB up. For example, 120 MB gives 1.
     */
    private int getTempDrop() {
        int releasedMB = releasedBytes >> 20;
        if (releasedMB < 50) {
            return 0;
        } else if (releasedMB < 300) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Flips the memory figure like animateTimeText, showing getMemoryReleasePercent from halfway
     * on. That value is recomputed from MemoryMonitor on each frame past halfway.
     */
    private void animateRatioText() {
        final TextView ratioText = (TextView) findViewById(R.id.tv_mem_ratio);
        ValueAnimator rotateAnimator = ObjectAnimator.ofFloat(ratioText, "rotationY", new float[]{0.0F, 360.0F});
        rotateAnimator.setDuration(600);
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                if (fraction > 0.5) {
                    ratioText.setText(String.valueOf(getMemoryReleasePercent() + "%"));
                }
            }
        });
        rotateAnimator.setStartDelay(600);
        rotateAnimator.start();
    }

    /**
     * Binds each ad into its own layout from addAdViews, in list order. With animation, the
     * slide-in and result card run once after all ads, and each ad is reported as shown.
     */
    private void showAdsAnimated(boolean withAnimation) {
        // Ad paths take this branch. With adList null, a valid recommendIndex means the card path
        // was taken instead; with neither set, nothing is shown here.
        if (adList != null) {
            for (int i = 0; i < adList.size(); i++) {
                AdItem ad = adList.get(i);
                // The i-th child is the layout that addAdViews inflated for the i-th ad.
                View adView = adContainer.getChildAt(i);
                adRootView = adView.findViewById(R.id.ad_container);
                adCoverView = (RotatedImageView2) adView.findViewById(R.id.iv_ad_cover);
                adIconView = (RoundImageView) adView.findViewById(R.id.iv_ad_icon);
                adTitleView = (TextView) adView.findViewById(R.id.tv_ad_title);
                adDescView = (TextView) adView.findViewById(R.id.tv_ad_desc);
                adDownloadButton = (TextView) adView.findViewById(R.id.btn_ad_download);
                Context context = getApplicationContext();
                AdStatHelper.bindTitle(ad, adTitleView);
                AdStatHelper.bindDesc(ad, adDescView);
                AdStatHelper.bindAction(ad, adDownloadButton);
                AdStatHelper.loadIcon(context, ad, adIconView);
                AdStatHelper.loadCover(context, ad, adCoverView);
                AdStatHelper.onBind(ad);
                // Hands the card's views, together with the ad's native object, to
                // AdStatHelper.registerViews.
                AdStatHelper.registerViews(context, ad, ad.getNativeObject(), adRootView, adCoverView, adIconView, adDescView, adTitleView, adDownloadButton);
                AdStatHelper.reportShow(getApplicationContext(), ad);
            }
            if (withAnimation) {
                slideInAd();
                showResultCard(true);
            }
            // The show event is uploaded whether or not the views were animated.
            reportAdShow();
        } else if (recommendIndex >= 0 && recommendIndex < 3) {
            slideInRecommend();
            showResultCard(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * System back: drops the AdManager callback and reports "4" as the page exit if no exit was
     * reported yet.
     */
    @Override
    public void onBackPressed() {
        AdManager.getInstance().setCallback(null);
        if (!pageReported) {
            reportPageClick("4");
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Undoes onCreate's registrations. The callback is cleared first so that no load reaches
        // this activity while it is torn down.
        AdManager.getInstance().setCallback(null);
        releaseAds();
        SecurityApplication.getInstance().unregister(this);
        SecurityApplication.getInstance().unregister(cleanEventListener);
        unregisterReceiver(homeKeyReceiver);
        super.onDestroy();
    }

    /**
     * Frees the cover image, detaches Facebook ads from their views and empties the ad source that
     * was used. Cached ads (source 2) are cleared and a new one is requested; any other source,
     * including 0, clears AdManager.
     */
    private void releaseAds() {
        if (adCoverView != null) {
            adCoverView.setImageDrawable(null);
            adCoverView.release();
        }
        if (adList != null) {
            for (AdItem ad : adList) {
                NativeAd fbAd = ad.getFacebookAd();
                if (fbAd != null) {
                    fbAd.unregisterView();
                }
            }
        }
        if (adSource == 2) {
            AdCache2.getInstance().clearAds();
            AdCache2.getInstance().requestAd();
        } else {
            AdManager.getInstance().clearAds();
        }
    }

    /**
     * Builds the show code as "0" followed by one digit per ad: 4 for cached ads, 1 for Facebook,
     * 3 for Google content or app install, and 2 otherwise. Two AdManager ads, one Facebook and
     * one content, give "013"; no ads give "0".
     */
    private void reportAdShow() {
        String value = "0";
        if (adList != null) {
            for (AdItem ad : adList) {
                if (adSource == 2) {
                    value += "4";
                } else if (ad.isFacebookAd()) {
                    value += "1";
                } else if (ad.isContentAd() || ad.isAppInstallAd()) {
                    value += "3";
                } else {
                    value += "2";
                }
            }
        }
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "clean_ad_show";
        bean.entrance = value;
        StatisticsUploader.upload101Bean(bean);
    }

    /**
     * Uses the same codes as reportAdShow, but each ad overwrites the value, so the last ad in
     * adList decides it. adList must not be null, and the only caller checks this first.
     */
    private void reportAdClick() {
        String value = "0";
        for (AdItem ad : adList) {
            if (adSource == 2) {
                value = "4";
            } else if (ad.isFacebookAd()) {
                value = "1";
            } else if (ad.isContentAd() || ad.isAppInstallAd()) {
                value = "3";
            } else {
                value = "2";
            }
        }
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "clean_ad_cli";
        bean.entrance = value;
        StatisticsUploader.upload101Bean(bean);
    }

    private void reportFinishShow() {
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "clean_finish_show";
        StatisticsUploader.upload101Bean(bean);
    }

    private void reportRecommendShow(int index) {
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "exa_prd_card_show";
        bean.entrance = "" + index;
        StatisticsUploader.upload101Bean(bean);
    }

    private void reportRecommendClick(int index) {
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "exa_prd_card_cli";
        bean.entrance = "" + index;
        StatisticsUploader.upload101Bean(bean);
    }

    /**
     * Uploads the one page-exit event. The callers pass "1" for an ad click, "2" for a
     * recommendation click, "3" for the back button, "4" for system back and "5" for the home key.
     * tab is "1" when an ad source was found and "2" otherwise; remark is whole seconds since
     * onCreate, so 12.7 s gives "12".
     */
    private void reportPageClick(String action) {
        if (!pageReported) {
            pageReported = true;
            Statistics101Bean bean = new Statistics101Bean();
            bean.operateId = "adv_clean_page";
            bean.entrance = action;
            bean.tab = adSource != 0 ? "1" : "2";
            bean.remark = String.valueOf((System.currentTimeMillis() - startTime) / 1000L);
            StatisticsUploader.upload101Bean(bean);
        }
    }

    /**
     * AdManager reports a loaded ad. Ending the spin fires its end listener right away, so the
     * fallback chain finds the new ad without waiting out the three turns. iconRotateAnimator is
     * null when an ad was ready at launch, and then nothing happens here.
     */
    @Override
    public void onLoaded() {
        if (!isFinishing() && !isDestroyed() && iconRotateAnimator != null && iconRotateAnimator.isRunning()) {
            iconRotateAnimator.end();
        }
    }

    /**
     * Handles the home key from the receiver registered in onCreate, matched by its source 28, and
     * reports it once as exit "5".
     */
    public void onEventMainThread(HomeKeyEvent event) {
        if (event.getSource() == 28 && !pageReported) {
            Log.d("FullDiskScanAdNew", "上传数据HOME数据");
            reportPageClick("5");
        }
    }

    /**
     * Used memory as a whole percentage of total, truncated, so 3 of 4 units gives 75. A zero
     * total makes the float division infinite or NaN, which the cast turns into Integer.MAX_VALUE
     * or 0.
     */
    private int getMemoryUsagePercent() {
        MemoryMonitor info = MemoryMonitor.getInstance();
        long totalMemory = info.getTotalMemory();
        long usedMemory = info.getUsedMemory();
        float usageRatio = (float) usedMemory * 100.0F / (float) totalMemory;
        return (int) usageRatio;
    }

    /**
     * Used memory minus the freed amount, as a truncated percentage of total. If used and total
     * are in KB, 2,000,000 used of 4,000,000 with 200 MB (204,800 KB) freed gives 44.
     */
    private int getMemoryReleasePercent() {
        MemoryMonitor info = MemoryMonitor.getInstance();
        long totalMemory = info.getTotalMemory();
        long usedMemory = info.getUsedMemory();
        // releasedBytes >> 10 converts the released amount to KB
        float releaseRatio = (float) (usedMemory - (releasedBytes >> 10)) * 100.0F / (float) totalMemory;
        return (int) releaseRatio;
    }
}
