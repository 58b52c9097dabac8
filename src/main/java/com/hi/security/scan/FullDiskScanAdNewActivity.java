/*
 * Shows the screen that follows a full-disk scan, then fills the area below the result with ads.
 * onCreate registers for ad-click and home-key events and starts animating the safe icon. When
 * that animation ends, ads are taken from AdLoader3 first, then AdCache2, and otherwise a built-in
 * recommendation card from RecommendAdConfig is used. The chosen items are inflated into
 * adContainer and bound once the icon fades out. Title and description then move into the toolbar
 * while the ad views slide in. Each exit path reports one depth-page statistic, guarded by
 * depthReported, with its own code and the seconds since onCreate.
 */
package com.hi.security.scan;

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
import unnamed.Logger2;
import unnamed.DisplayUtil;
import unnamed.ViewFinder;
import unnamed.RecommendAdConfig;
import unnamed.AdItem;
import unnamed.AdStatHelper;
import android.support.v4.view.animation.PathInterpolatorCompat;
import unnamed.EventSubscriber;
import unnamed.AdClickEvent;
import unnamed.HomeKeyEvent;
import unnamed.AppComponents;
import unnamed.ScanStateManager;
import unnamed.AdCache2;
import unnamed.AdLoader3;
import unnamed.StatisticsUploader;
import unnamed.Statistics101Bean;
import unnamed.AppUtils;
import unnamed.NetworkUtil;

/**
 * Implements AdLoader3.AdsLoadListener so that onAdsUpdated can end the scan animation early once
 * ads arrive.
 */
public class FullDiskScanAdNewActivity extends BaseActivity implements AdLoader3.AdsLoadListener {

  /**
   * Holds one inflated layout per ad, in adList order. bindAdViews reads child i for adList item
   * i, so nothing else may be added here while the native path is active.
   */
  private FrameLayout adContainer;
  private TextView titleView;
  private TextView descView;
  /**
   * Each inflate or bind loop overwrites this and the asset view fields below, so after a loop
   * they point at the views of the last item.
   */
  private View adRootView;

  private RotatedImageView2 adCoverImage;
  private RoundImageView adIconImage;
  private TextView adTitleText;
  private TextView adDescText;
  private TextView adDownloadButton;

  // Icon of the recommended app card
  private ImageView recommendIcon;

  /**
   * Stays null until startEntryAnimation picks a source with ads. A non-null list sends
   * bindAdViews down the native-ad path instead of the recommend card.
   */
  private ArrayList<AdItem> adList;
  /**
   * Read only as a dp offset by moveToToolbarTop and moveToToolbarBottom. It is 8 by default and
   * 10 when AccountUtils.useLargeOffset(), so the title target is the back button top plus 8 dp or
   * 10 dp.
   */
  private int adCount = 8;
  /**
   * Comes from the "no-virus" intent extra and picks which description string initViews shows.
   */
  private boolean noVirus = false;
  private HomeKeyEventReceiver homeKeyReceiver;
  private boolean adClicked = false;

  /**
   * 0: no ads, 1: ads from AdLoader3, 2: ads from AdCache2
   */
  private int adSource = 0;

  /**
   * reportDepthPage subtracts this from the current time, so it is set at the end of onCreate.
   */
  private long startTime = 0;

  /**
   * Keeps the adv_depth_page event to one upload per activity instance. Whichever exit path runs
   * first decides the reported page code.
   */
  private boolean depthReported = false;

  @Override protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_ad_new);
    if (AccountUtils.useLargeOffset()) {
      // Set before any animation reads it, since the toolbar offsets are computed from it.
      adCount = 10;
    }
    setScanState(ScanStateManager.getInstance().getState());

    setupBackButton();

    Intent intent = getIntent();
    if (intent != null) {
      // Must be read before initViews, which picks the description text from it.
      noVirus = intent.getBooleanExtra("no-virus", false);
    }

    initViews();

    // This activity is registered for HomeKeyEvent, and adEventListener separately for
    // AdClickEvent. Both are unregistered in onDestroy.
    SecurityApplication.getEventBus().register(this);
    SecurityApplication.getEventBus().register(adEventListener);

    // Relies on ivSafe, which initViews looks up.
    startEntryAnimation();

    reportFinishShow();

    AdLoader3.getInstance().setListener(this);
    // The 23 passed here is the source that onEventMainThread(HomeKeyEvent) checks for. Events
    // with any other source are ignored.
    homeKeyReceiver = new HomeKeyEventReceiver(23);
    // Listens for the system CLOSE_SYSTEM_DIALOGS broadcast. The receiver is unregistered in
    // onDestroy.
    IntentFilter intentFilter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
    registerReceiver(homeKeyReceiver, intentFilter);

    depthReported = false;
    startTime = System.currentTimeMillis();
    MainActivity.scanKind = 2;
  }

  /**
   * The toolbar back button drops the AdLoader3 listener and reports depth page "3". It then calls
   * BaseActivity's onBackPressed directly, so this class's override, which would report "4", is
   * skipped.
   */
  private void setupBackButton() {
    View ibBack = ViewFinder.find(this, R.id.ib_back);
    ibBack.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        AdLoader3.getInstance().setListener(null);
        if (!depthReported) {
          reportDepthPage("3");
        }
        FullDiskScanAdNewActivity.super.onBackPressed();
      }
    });
  }

  private void initViews() {
    ivSafe = (ImageView) findViewById(R.id.iv_safe);
    titleView = (TextView) findViewById(R.id.tv_title);
    descView = (TextView) findViewById(R.id.tv_desc);
    if (noVirus) {
      descView.setText(getResources().getString(R.string.finish_no_threads));
    } else {
      descView.setText(getResources().getString(R.string.finish_resolve_threads));
    }

    adContainer = (FrameLayout) findViewById(R.id.fl_adplaceholder);
  }

  /**
   * The icon the entry animation works on: scanAnimator spins it, and fadeAnimator fades it out
   * and then triggers bindAdViews.
   */
  private ImageView ivSafe;
  private ObjectAnimator scanAnimator;
  private ObjectAnimator fadeAnimator;
  /**
   * Indexes one of three RecommendAdConfig entries (0 to 2), and RecommendAdConfig.nextIndex()
   * gives -1 when none is offered. bindAdViews can read the field's default of 0 only because
   * fadeAnimator is started only after adList is set or this is checked to be in range.
   */
  private int recommendIndex;

  /**
   * Picks a layout per item: app-install ads use ad_mob_app with an icon view, content ads use
   * ad_mob_content with a logo view, and any other ad uses the plain ad_layout, whose text and
   * images bindAdViews fills through AdStatHelper.
   */
  private void inflateNativeAds() {
    if (adList != null) {
      adContainer.removeAllViews();
      for (AdItem adItem : adList) {
        if (adItem.isAppInstallAd()) {
          NativeAppInstallAdView view =
              (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.ad_mob_app, null);
          adRootView = view.findViewById(R.id.ad_container);
          adCoverImage = (RotatedImageView2) view.findViewById(R.id.iv_ad_cover);
          adIconImage = (RoundImageView) view.findViewById(R.id.iv_ad_icon);
          adTitleText = (TextView) view.findViewById(R.id.tv_ad_title);
          adDescText = (TextView) view.findViewById(R.id.tv_ad_desc);
          adDownloadButton = (TextView) view.findViewById(R.id.btn_ad_download);
          adDownloadButton.setText(getResources().getString(R.string.ad_install_now));

          // The asset views are handed to the ad view before setNativeAd, so the ad view knows
          // which of its children to track.
          view.setHeadlineView(adTitleText);
          view.setImageView(adCoverImage);
          view.setBodyView(adDescText);
          view.setCallToActionView(adDownloadButton);
          view.setIconView(adIconImage);
          view.setNativeAd(adItem.getAppInstallAd());

          adContainer.addView(view);
        } else if (adItem.isContentAd()) {
          NativeContentAdView view =
              (NativeContentAdView) getLayoutInflater().inflate(R.layout.ad_mob_content, null);
          adRootView = view.findViewById(R.id.ad_container);
          adCoverImage = (RotatedImageView2) view.findViewById(R.id.iv_ad_cover);
          adIconImage = (RoundImageView) view.findViewById(R.id.iv_ad_icon);
          adTitleText = (TextView) view.findViewById(R.id.tv_ad_title);
          adDescText = (TextView) view.findViewById(R.id.tv_ad_desc);
          adDownloadButton = (TextView) view.findViewById(R.id.btn_ad_download);
          adDownloadButton.setText(getResources().getString(R.string.ad_install_now));

          view.setHeadlineView(adTitleText);
          view.setImageView(adCoverImage);
          view.setBodyView(adDescText);
          view.setCallToActionView(adDownloadButton);
          view.setLogoView(adIconImage);
          view.setNativeAd(adItem.getContentAd());

          adContainer.addView(view);
        } else {
          LinearLayout view =
              (LinearLayout) getLayoutInflater().inflate(R.layout.ad_layout, null);
          adRootView = view.findViewById(R.id.ad_container);
          adCoverImage = (RotatedImageView2) view.findViewById(R.id.iv_ad_cover);
          adIconImage = (RoundImageView) view.findViewById(R.id.iv_ad_icon);
          adTitleText = (TextView) view.findViewById(R.id.tv_ad_title);
          adDescText = (TextView) view.findViewById(R.id.tv_ad_desc);
          adDownloadButton = (TextView) view.findViewById(R.id.btn_ad_download);
          adDownloadButton.setText(getResources().getString(R.string.ad_install_now));

          adContainer.addView(view);
        }
      }
      // Hides the ad_container of the last inflated item until showNativeAdViews reveals it.
      adRootView.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Takes a fresh index from RecommendAdConfig.nextIndex(). When it returns -1, the container is
   * left as it is.
   */
  private void initRecommendAd() {
    recommendIndex = RecommendAdConfig.nextIndex();
    if (recommendIndex != -1) {
      adContainer.removeAllViews();
      FrameLayout view =
          (FrameLayout) getLayoutInflater().inflate(R.layout.ad_recommend, null);
      adRootView = view.findViewById(R.id.ad_container);
      recommendIcon = (ImageView) view.findViewById(R.id.iv_ad_icon);
      adTitleText = (TextView) view.findViewById(R.id.tv_ad_title);
      adDescText = (TextView) view.findViewById(R.id.tv_ad_desc);
      adDownloadButton = (TextView) view.findViewById(R.id.btn_ad_download);
      adContainer.addView(view);
      bindRecommendAd();
      adRootView.setVisibility(View.INVISIBLE);
    }
  }

  private void bindRecommendAd() {
    // Only indexes 0 to 2 have icon, title, description, button and target entries, so any other
    // value leaves the card empty.
    if (recommendIndex < 0 || recommendIndex >= 3) {
      return;
    }
    recommendIcon.setImageResource(RecommendAdConfig.getIconRes(recommendIndex));
    adTitleText.setText(getResources().getString(RecommendAdConfig.getTitleRes(recommendIndex)));
    adDescText.setText(getResources().getString(RecommendAdConfig.getDescRes(recommendIndex)));
    adDownloadButton.setText(getResources().getString(RecommendAdConfig.getButtonRes(recommendIndex)));
    adRootView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Statistics use 1-based card ids, so index 0 is reported as "1".
        reportCardClick(recommendIndex + 1);
        if (!depthReported) {
          reportDepthPage("2");
        }
        AppUtils.openMarketOrWeb(
            SecurityApplication.getAppContext(),
            RecommendAdConfig.getTarget(recommendIndex),
            null
        );
      }
    });
    // The show is reported and the entry marked as shown as soon as the card is bound, before it
    // becomes visible.
    reportCardShow(recommendIndex + 1);
    RecommendAdConfig.markShown(recommendIndex);
  }

  /**
   * Starts either a quick fade when AdLoader3 already holds ads, or a spin of the safe icon that
   * ends with a search for an ad source.
   */
  private void startEntryAnimation() {

    // Built once. It fades ivSafe from opaque to transparent, then hides it and calls
    // bindAdViews(true), which reveals whatever was inflated.
    if (fadeAnimator == null) {
      fadeAnimator = ObjectAnimator.ofFloat(ivSafe, "alpha", 1, 0);
      fadeAnimator.addListener(new AnimatorListenerAdapter() {
        @Override public void onAnimationEnd(Animator animation) {
          super.onAnimationEnd(animation);
          ivSafe.setVisibility(View.GONE);
          bindAdViews(true);
        }
      });
    }

    // True when the "key_gp_out_of_data" preference is missing or holds -1. Only then, and with a
    // network, is the recommend card offered.
    boolean gpOutOfDate =
        AppComponents.getInstance().getPreferences().getInt("key_gp_out_of_data", -1) == -1;

    // Fast path: ads are already loaded, so they are inflated and the icon fades without spinning.
    if (AdLoader3.getInstance().hasAds()) {
      adList = AdLoader3.getInstance().getAds();
      adSource = 1;
      inflateNativeAds();
      try {
        Thread.sleep(800);
      } catch (Exception e) {
        // skip
      }
      fadeAnimator.setDuration(800);
      fadeAnimator.start();
      return;
    }

    fadeAnimator.setDuration(800);

    if (scanAnimator == null) {
      // Spins the icon about its Y axis. With an 800 ms duration and a repeat count of 2 it makes
      // three turns, about 2400 ms, unless onAdsUpdated ends it early.
      scanAnimator = ObjectAnimator.ofFloat(ivSafe, "rotationY", 0, 360);
      scanAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
      scanAnimator.addListener(new AnimatorListenerAdapter() {
        @Override public void onAnimationEnd(Animator animation) {
          super.onAnimationEnd(animation);
          if (!AdLoader3.getInstance().hasAds()) {
            try {
              Thread.sleep(500);
            } catch (Exception e) {
              // skip
            }
          }
          // The source lookup is posted to the main thread. It checks isDestroyed because the
          // activity may have closed while the spin was running.
          SecurityApplication.post(new Runnable() {
            @Override public void run() {
              if (isDestroyed()) {
                return;
              }
              // Sources are tried in priority order: AdLoader3 (adSource 1), then AdCache2
              // (adSource 2), then the recommend card. If none applies, the icon stays and no ads
              // are shown.
              if (AdLoader3.getInstance().hasAds()) {
                adList = AdLoader3.getInstance().getAds();
                adSource = 1;
                inflateNativeAds();
                fadeAnimator.start();
              } else if (AdCache2.getInstance().hasAds()) {
                adList = AdCache2.getInstance().getAds();
                adSource = 2;
                inflateNativeAds();
                fadeAnimator.start();
              } else if (gpOutOfDate && NetworkUtil.isNetworkAvailable(getApplicationContext())) {
                recommendIndex = RecommendAdConfig.nextIndex();
                if (recommendIndex >= 0 && recommendIndex < 3) {
                  // The fade is started before initRecommendAd, but its end callback comes at
                  // least 800 ms later, so the card is inflated before bindAdViews runs.
                  fadeAnimator.start();
                  initRecommendAd();
                }
              }
            }
          });
        }
      });
    }
    scanAnimator.setDuration(800);
    scanAnimator.setRepeatCount(2);
    scanAnimator.start();
    scanAnimator.start();
  }

  /**
   * Moves the view from it's current position to the secondary title position in the toolbar.
   */
  private AnimatorSet moveToToolbarTop(View view) {
    int top = view.getTop();
    int left = view.getLeft();
    // The target X is a fixed 48 dp indent from the left edge.
    int toolbarLeftIndent = DisplayUtil.dpToPx(48.0f, this);

    // The target Y is the top of the back button plus adCount dp.
    int toolbarSecondaryTitleTop =
        ViewFinder.find(this, R.id.ib_back).getTop() + DisplayUtil.dpToPx(adCount, this);

    // Move the title to the toolbar top position.
    AnimatorSet animatorSet = new AnimatorSet();
    ObjectAnimator moveYAnimator =
        ObjectAnimator.ofFloat(view, View.Y, top, toolbarSecondaryTitleTop);
    moveYAnimator.setDuration(600);
    ObjectAnimator moveXAnimator = ObjectAnimator.ofFloat(view, View.X, left, toolbarLeftIndent);
    moveXAnimator.addListener(new AnimatorListenerAdapter() {
      @Override public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
      }
    });
    moveXAnimator.setDuration(600);
    // "TextSize" animates through TextView.setTextSize(float), which takes sp, so the title
    // shrinks from 30 sp to 20 sp.
    ObjectAnimator moveTextSize =
        ObjectAnimator.ofFloat(view, "TextSize", 30, 20);
    moveTextSize.setDuration(600);
    animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
    // All three animators run together for 600 ms.
    animatorSet.play(moveTextSize).with(moveXAnimator).with(moveYAnimator);

    return animatorSet;
  }

  private AnimatorSet moveToToolbarBottom(View view) {
    int top = view.getTop();
    int left = view.getLeft();
    int toolbarLeftIndent = DisplayUtil.dpToPx(48.0f, this);

    int toolbarSecondaryTitleTop =
        ViewFinder.find(this, R.id.ib_back).getBottom() - DisplayUtil.dpToPx(adCount, this);

    // Move the view to the toolbar bottom position.
    AnimatorSet animatorSet = new AnimatorSet();
    ObjectAnimator moveYAnimator =
        ObjectAnimator.ofFloat(view, View.Y, top, toolbarSecondaryTitleTop);
    moveYAnimator.setDuration(600);
    ObjectAnimator moveXAnimator = ObjectAnimator.ofFloat(view, View.X, left, toolbarLeftIndent);
    moveXAnimator.addListener(new AnimatorListenerAdapter() {
      @Override public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
      }
    });
    moveXAnimator.setDuration(600);
    ObjectAnimator moveTextSize =
        ObjectAnimator.ofFloat(view, "TextSize", 16, 12);
    moveTextSize.setDuration(600);
    animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
    animatorSet.play(moveTextSize).with(moveXAnimator).with(moveYAnimator);

    return animatorSet;
  }

  /**
   * Moves the view up from one view-height below its place to its final position while fading it
   * in, both over 1500 ms.
   */
  private AnimatorSet slideInView(final View slideInView) {
    int animTime = 1500;
    AnimatorSet animatorSet = new AnimatorSet();

    ObjectAnimator moveYAnimator = ObjectAnimator.ofFloat(slideInView, "translationY",
        slideInView.getHeight(), 0);
    moveYAnimator.addListener(new AnimatorListenerAdapter() {
      @Override public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        // Made visible only when the animation starts, because the callers hide the view first and
        // start it after a delay.
        slideInView.setVisibility(View.VISIBLE);
      }
    });
    moveYAnimator.setDuration(animTime);

    ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(slideInView, "alpha", 0, 1);
    fadeInAnimator.setDuration(animTime);
    // The cubic Bezier with control points (0,1) and (0,1) makes most of the movement happen early
    // and then eases into place.
    animatorSet.setInterpolator(PathInterpolatorCompat.create(0.0f, 1.0f, 0.0f, 1.0f));
    animatorSet.play(fadeInAnimator).with(moveYAnimator);
    return animatorSet;
  }

  /**
   * Reveals the native-ad area, shows the ad tag, moves the title and description into the toolbar
   * and slides in the asset views of the last bound ad.
   */
  private void showNativeAdViews() {
    Logger2.d("AdActivity", "slideInAd: hasAd");
    if (adRootView != null) {
      ImageView adTag = (ImageView) findViewById(R.id.iv_ad_tag);
      adTag.setVisibility(View.VISIBLE);
      adRootView.setVisibility(View.VISIBLE);

      AnimatorSet titleAnimatorSet = moveToToolbarTop(titleView);
      AnimatorSet descAnimatorSet = moveToToolbarBottom(descView);
      titleAnimatorSet.start();
      descAnimatorSet.start();

      View[] adViews = new View[] {
          adCoverImage, adIconImage, adTitleText, adDescText, adDownloadButton
      };
      for (int i = 0; i < adViews.length; i++) {
        View adView = adViews[i];
        adView.setVisibility(View.INVISIBLE);
      }
      for (int i = 0; i < adViews.length; i++) {
        View adView = adViews[i];
        AnimatorSet animatorSet = slideInView(adView);
        // Staggers the start times by 100 ms after 220 ms: cover at 220 ms, icon at 320, title at
        // 420, description at 520 and button at 620.
        animatorSet.setStartDelay((i * 100) + 220);
        animatorSet.start();
      }
    }
  }

  /**
   * Works like showNativeAdViews but without the ad tag, and with four views starting at 220, 320,
   * 420 and 520 ms.
   */
  private void showRecommendAdViews() {
    if (adRootView != null) {

      adRootView.setVisibility(View.VISIBLE);

      AnimatorSet titleAnimatorSet = moveToToolbarTop(titleView);
      AnimatorSet descAnimatorSet = moveToToolbarBottom(descView);
      titleAnimatorSet.start();
      descAnimatorSet.start();

      View[] adViews = new View[] {
          recommendIcon, adTitleText, adDescText, adDownloadButton
      };
      for (int i = 0; i < adViews.length; i++) {
        View adView = adViews[i];
        adView.setVisibility(View.INVISIBLE);
      }
      for (int i = 0; i < adViews.length; i++) {
        View adView = adViews[i];
        AnimatorSet animatorSet = slideInView(adView);
        animatorSet.setStartDelay((i * 100) + 220);
        animatorSet.start();
      }
    }
  }

  /**
   * Each ad binds into the views of the layout inflateNativeAds added for it, in list order. A show
   * event is reported once per ad.
   */
  private void bindAdViews(boolean animated) {
    // Child i of adContainer is taken to be the layout inflateNativeAds added for adList item i.
    if (adList != null) {
      for (int i = 0; i < adList.size(); i++) {
        AdItem adItem = adList.get(i);
        View view = adContainer.getChildAt(i);
        adRootView = view.findViewById(R.id.ad_container);
        adCoverImage = (RotatedImageView2) view.findViewById(R.id.iv_ad_cover);
        adIconImage = (RoundImageView) view.findViewById(R.id.iv_ad_icon);
        adTitleText = (TextView) view.findViewById(R.id.tv_ad_title);
        adDescText = (TextView) view.findViewById(R.id.tv_ad_desc);
        adDownloadButton = (TextView) view.findViewById(R.id.btn_ad_download);
        Context c = getApplicationContext();
        AdStatHelper.bindTitle(adItem, adTitleText);
        AdStatHelper.bindDesc(adItem, adDescText);
        AdStatHelper.bindAction(adItem, adDownloadButton);
        AdStatHelper.loadIcon(c, adItem, adIconImage);
        AdStatHelper.loadCover(c, adItem, adCoverImage);
        // onBind runs before registerViews, and both run before the show report, so the ad is
        // filled and its views registered before the show is counted.
        AdStatHelper.onBind(adItem);
        AdStatHelper.registerViews(c, adItem, adItem.getNativeObject(), adRootView, adCoverImage,
            adIconImage, adDescText, adTitleText, adDownloadButton);

        // log show
        AdStatHelper.reportShow(getApplicationContext(), adItem);
      }
      if (animated) {
        showNativeAdViews();
      }
      // Sent once per batch, after every item has reported its own show.
      reportAdShow();
    } else if (recommendIndex >= 0 && recommendIndex < 3) {
      showRecommendAdViews();
    }
  }

  @Override protected void onResume() {
    super.onResume();
  }

  /**
   * System back drops the AdLoader3 listener and reports depth page "4".
   */
  @Override public void onBackPressed() {
    AdLoader3.getInstance().setListener(null);
    if (!depthReported) {
      reportDepthPage("4");
    }
    super.onBackPressed();
  }

  @Override public void onDestroy() {
    AdLoader3.getInstance().setListener(null);
    // Listeners are removed before cancel because cancel also fires onAnimationEnd. Without this,
    // a destroyed activity could still bind ads or post a source lookup.
    if (scanAnimator != null) {
      scanAnimator.removeAllListeners();
      scanAnimator.cancel();
    }
    if (fadeAnimator != null) {
      fadeAnimator.removeAllListeners();
      fadeAnimator.cancel();
    }
    releaseAds();
    SecurityApplication.getEventBus().unregister(this);
    SecurityApplication.getEventBus().unregister(adEventListener);
    unregisterReceiver(homeKeyReceiver);
    super.onDestroy();
  }

  /**
   * Clears and releases the cover image and unregisters the views of any Facebook native ads. Ads
   * from AdCache2 are cleared and a new request is made; for any other source, AdLoader3 is
   * cleared.
   */
  private void releaseAds() {
    if (adCoverImage != null) {
      adCoverImage.setImageDrawable(null);
      adCoverImage.release();
    }
    if (adList != null) {
      for (AdItem adItem : adList) {
        NativeAd nativeFbAd = adItem.getFacebookAd();
        if (nativeFbAd != null) {
          nativeFbAd.unregisterView();
        }
      }
    }

    if (adSource == 2) {
      AdCache2.getInstance().clearAds();
      AdCache2.getInstance().requestAd();
    } else {
      AdLoader3.getInstance().clearAds();
    }
  }

  /**
   * Matches the clicked ad id against every item in the list. On a match it stops the cover
   * rotation, reports the click, records depth page "1" and clears AdLoader3.
   */
  private final EventSubscriber<AdClickEvent> adEventListener = new EventSubscriber<AdClickEvent>() {
    @Override public void onEventMainThread(AdClickEvent ev) {
      if (adList != null) {
        for (AdItem adItem : adList) {
          if (adItem != null && adItem.getId() == ev.getAdId()) {
            if (adCoverImage != null) {
              adCoverImage.stopRotation();
            }
            adClicked = true;
            reportAdClick();
            if (!depthReported) {
              reportDepthPage("1");
            }
            AdLoader3.getInstance().clearAds();
            AdStatHelper.reportClick(getApplicationContext(), adItem);
          }
        }
      }
    }
  };

  /**
   * Ending the running spin jumps it to its final value and fires its end listener at once, so the
   * source lookup runs without waiting out the remaining turns.
   */
  @Override
  public void onAdsUpdated() {
    if (!isFinishing() && !isDestroyed()) {
      if (scanAnimator != null && scanAnimator.isRunning()) {
        scanAnimator.end();
      }
    }
  }

  /**
   * Builds the entrance as "0" followed by one digit per ad: 4 for any cached ad, 1 for Facebook,
   * 3 for content or app-install, and 2 otherwise. Two AdLoader3 ads, a Facebook ad then a content
   * ad, give "013".
   */
  private void reportAdShow() {
    String subEntrance = "0";
    if (adList != null) {
      for (AdItem adItem : adList) {
        if (adSource == 2) {
          subEntrance += "4";
        } else if (adItem.isFacebookAd()) {
          subEntrance += "1";
        } else if (adItem.isContentAd() || adItem.isAppInstallAd()) {
          subEntrance += "3";
        } else {
          subEntrance += "2";
        }
      }
    }
    Statistics101Bean bean = Statistics101Bean.create();
    bean.operateId = "dep_ad_show";
    bean.entrance = subEntrance;
    StatisticsUploader.upload101Bean(bean);
  }

  /**
   * Only the last item decides the digit, since each pass overwrites it. A batch from AdCache2
   * gives "4".
   */
  private void reportAdClick() {
    String subEntrance = "0";
    for (AdItem adItem : adList) {
      if (adSource == 2) {
        subEntrance = "4";
      } else if (adItem.isFacebookAd()) {
        subEntrance = "1";
      } else if (adItem.isContentAd() || adItem.isAppInstallAd()) {
        subEntrance = "3";
      } else {
        subEntrance = "2";
      }
    }
    Statistics101Bean bean = Statistics101Bean.create();
    bean.operateId = "dep_ad_cli";
    bean.entrance = subEntrance;
    StatisticsUploader.upload101Bean(bean);
  }

  /**
   * Sent from onCreate, once per time the screen opens.
   */
  private void reportFinishShow() {
    Statistics101Bean bean = Statistics101Bean.create();
    bean.operateId = "dep_finsh_show";
    StatisticsUploader.upload101Bean(bean);
  }

  private void reportCardShow(int id) {
    Statistics101Bean bean = Statistics101Bean.create();
    bean.operateId = "exa_prd_card_show";
    bean.entrance = id + "";
    StatisticsUploader.upload101Bean(bean);
  }

  private void reportCardClick(int id) {
    Statistics101Bean bean = Statistics101Bean.create();
    bean.operateId = "exa_prd_card_cli";
    bean.entrance = id + "";
    StatisticsUploader.upload101Bean(bean);
  }

  /**
   * Page codes: 1 ad click, 2 recommend click, 3 toolbar back, 4 system back, 5 home key. tab is
   * "2" when no native ads were chosen and "1" otherwise. remark is whole seconds since onCreate,
   * so 7400 ms gives "7".
   */
  private void reportDepthPage(String page) {
    if (!depthReported) {
      depthReported = true;
      Statistics101Bean bean = new Statistics101Bean();
      bean.operateId = "adv_depth_page";
      bean.entrance = page;
      bean.tab = adSource == 0 ? "2" : "1";
      bean.remark = String.valueOf((System.currentTimeMillis() - startTime) / 1000);
      StatisticsUploader.upload101Bean(bean);
    }
  }

  /**
   * Only events from the receiver created in onCreate, source 23, count. They report depth page
   * "5" if nothing has been reported yet.
   */
  public void onEventMainThread(HomeKeyEvent event) {
    if (event.getSource() == 23 && !depthReported) {
      Log.d("FullDiskScanAdNew", "上传数据HOME数据");
      reportDepthPage("5");
    }
  }
}
