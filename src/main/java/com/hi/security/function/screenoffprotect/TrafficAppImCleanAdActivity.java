/*
 * Shows the ads held by AdManager3 in a full-screen holder, and closes itself when the screen
 * turns off, when a click event names one of the ads, or two seconds after opening with nothing to
 * show. onCreate reads the ad list into mAdList, wires the screen listener and both event-bus
 * subscribers, then calls showAdOrExit. showAdOrExit inflates one holder child per ad and then
 * binds each ad into the child at the same index, so inflateAdViews must run before bindAdViews.
 * An ad click arrives at two subscribers: the anonymous one clears the shared ads and reports the
 * click, and the activity's own handler finishes the screen. onDestroy undoes the registrations
 * and clears the ads again.
 */
package com.hi.security.function.screenoffprotect;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.hi.security.R;
import com.hi.security.activity.BaseActivity;
import com.hi.security.application.SecurityApplication;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AdClickEvent;
import unnamed.AdItem;
import unnamed.AdManager3;
import unnamed.AdStatHelper;
import unnamed.EventSubscriber;
import unnamed.ScreenStateCallback;
import unnamed.Statistics101Bean;
import unnamed.StatisticsUploader;

/**
 * 息屏广告清除功能
 */

public class TrafficAppImCleanAdActivity extends BaseActivity {

    private Context mContext;
    /**
     * These view fields are reassigned for every ad in both inflateAdViews and bindAdViews, so
     * after either loop they point only at the last ad's views.
     */
    private TextView mDownLoad;
    private TextView mDescText;
    private TextView mTitleText;
    private ImageView mIconImage;
    private ImageView mCoverImage;
    private View mAdContainer;
    /**
     * List returned by AdManager3.getAds in onCreate. The inflate loop, the bind loop and the
     * click subscriber all walk it, and the holder's children follow its order one to one.
     */
    private ArrayList<AdItem> mAdList;
    private FrameLayout mAdHolder;
    private ScreenStateListener mScreenListener;

    /**
     * Runs beside the activity's own onEventMainThread. For each item in mAdList whose id matches
     * the event, it clears AdManager3's ads and reports the click for that item, so a duplicated
     * id is cleared and reported twice.
     */
    private final EventSubscriber<AdClickEvent> mEventSubscriberClick = new EventSubscriber<AdClickEvent>() {
        @Override
        public void onEventMainThread(AdClickEvent event) {
            if (mAdList != null) {
                for (AdItem item : mAdList) {
                    if (item != null && item.getId() == event.getAdId()) {
                        AdManager3.getInstance().clearAds();
                        //点击广告上报
                        AdStatHelper.reportClick(TrafficAppImCleanAdActivity.this.getApplicationContext(),item);
                    }
                }
            }
        }
    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traffic_app_im_clean_ad);

        mAdList = AdManager3.getInstance().getAds();

        // ad holder
        mAdHolder = (FrameLayout) this.findViewById(R.id.ad_holder);
        // A tap on the holder only uploads the card-click statistic. It neither finishes the
        // activity nor reports a specific ad.
        mAdHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackAdClick();
            }
        });

        // screen state
        mContext = SecurityApplication.getAppContext();
        // Built on the application context rather than the activity, and released in onDestroy.
        mScreenListener = new ScreenStateListener(mContext);
        setupScreenListener();

        // register events
        SecurityApplication.getEventBus().register(this);
        // Two subscribers are registered, this activity (through its onEventMainThread) and the
        // click subscriber. Both are unregistered in onDestroy.
        SecurityApplication.getEventBus().register(mEventSubscriberClick);

        // Must come after mAdList and mAdHolder are set, because showAdOrExit inflates into the
        // holder from that list.
        showAdOrExit();
    }

    private void setupScreenListener() {
        mScreenListener.setCallback(new ScreenStateCallback() {
            @Override public void onScreenOn() {

            }

            @Override public void onUserPresent() {

            }

            // Only screen-off acts. The activity finishes as soon as the screen goes dark, and the
            // other two callbacks do nothing.
            @Override public void onScreenOff() {
                TrafficAppImCleanAdActivity.this.finish();
            }
        });
    }

    /**
     * Decides from AdManager3.hasAds rather than from mAdList. With ads, the views are built,
     * bound and shown in that order, and one show statistic is uploaded for the whole screen on
     * top of the per-ad reportShow calls. Without ads, the empty screen stays up for two seconds
     * before finishing.
     */
    private void showAdOrExit() {
        // check ad data
        if (AdManager3.getInstance().hasAds()) {
            inflateAdViews();
            bindAdViews();
            showAdHolder();
            // track show
            trackAdShow();
        } else {
            TimerTask timerTask = new TimerTask() {
                @Override public void run() {
                    TrafficAppImCleanAdActivity.this.finish();
                }
            };
            Timer timer = new Timer();
            // The TimerTask runs on the Timer's own background thread, not on the main thread,
            // after a 2000 ms delay.
            timer.schedule(timerTask, 2000);
        }
    }

    /**
     * Finishes the screen when the event's ad id matches any ad AdManager3 returns at that moment.
     * It reads getAds again rather than using mAdList.
     */
    public void onEventMainThread(AdClickEvent event) {
        ArrayList<AdItem> items = AdManager3.getInstance().getAds();
        if (items != null) {
            for (AdItem item : items) {
                if (item != null && item.getId() == event.getAdId()) {
                    finish();
                }
            }
        }
    }

    private void showAdHolder() {
        mAdHolder.setVisibility(View.VISIBLE);
    }

    // -----------------------------------------------------------------------------------------
    // ad views
    // -----------------------------------------------------------------------------------------
    private void inflateAdViews() {
        if (mAdList != null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            // Clearing first keeps child index i aligned with list index i, which bindAdViews
            // relies on.
            mAdHolder.removeAllViews();
            for (AdItem ad : mAdList) {
                // Exactly one child is added per ad, in one of three layouts: an AdMob app-install
                // view, an AdMob content view, or a plain FrameLayout for any other kind.
                if (ad.isAppInstallAd()) {
                    // google admob native ad
                    NativeAppInstallAdView googleAdAppInstallView = (NativeAppInstallAdView) inflater.inflate(
                        R.layout.layout_traffic_monitor_ad_admob_install, null, false);
                    // bind
                    mAdContainer = googleAdAppInstallView.findViewById(R.id.ad_container);
                    mCoverImage = (ImageView) googleAdAppInstallView.findViewById(R.id.iv_ad_cover);
                    mIconImage = (ImageView) googleAdAppInstallView.findViewById(R.id.iv_ad_icon);
                    mTitleText = (TextView) googleAdAppInstallView.findViewById(R.id.tv_ad_title);
                    mDescText = (TextView) googleAdAppInstallView.findViewById(R.id.tv_ad_desc);
                    mDownLoad = (TextView) googleAdAppInstallView.findViewById(R.id.btn_ad_download);
                    // set
                    googleAdAppInstallView.setHeadlineView(mTitleText);
                    googleAdAppInstallView.setImageView(mCoverImage);
                    googleAdAppInstallView.setBodyView(mDescText);
                    googleAdAppInstallView.setCallToActionView(mDownLoad);
                    googleAdAppInstallView.setIconView(mIconImage);
                    googleAdAppInstallView.setNativeAd(ad.getAppInstallAd());
                    // add view
                    mAdHolder.addView(googleAdAppInstallView);
                } else if (ad.isContentAd()) {
                    // google admob native ad
                    NativeContentAdView googleAdContentView = (NativeContentAdView) inflater.inflate(
                        R.layout.layout_traffic_monitor_ad_admob_content, null, false);
                    // bind
                    mAdContainer = googleAdContentView.findViewById(R.id.ad_container);
                    mCoverImage = (ImageView) googleAdContentView.findViewById(R.id.iv_ad_cover);
                    mIconImage = (ImageView) googleAdContentView.findViewById(R.id.iv_ad_icon);
                    mTitleText = (TextView) googleAdContentView.findViewById(R.id.tv_ad_title);
                    mDescText = (TextView) googleAdContentView.findViewById(R.id.tv_ad_desc);
                    mDownLoad = (TextView) googleAdContentView.findViewById(R.id.btn_ad_download);
                    // set
                    googleAdContentView.setHeadlineView(mTitleText);
                    googleAdContentView.setImageView(mCoverImage);
                    googleAdContentView.setBodyView(mDescText);
                    googleAdContentView.setCallToActionView(mDownLoad);
                    // For content ads the same icon image is registered as the logo view instead.
                    googleAdContentView.setLogoView(mIconImage);
                    googleAdContentView.setNativeAd(ad.getContentAd());
                    // add view
                    mAdHolder.addView(googleAdContentView);
                } else {
                    // other native ad
                    FrameLayout container = (FrameLayout) inflater.inflate(R.layout.layout_traffic_monitor_ad, null, false);
                    // bind
                    mAdContainer = container.findViewById(R.id.ad_container);
                    // For other ad kinds, the views are only looked up here; their content is
                    // filled in by bindAdViews.
                    mCoverImage = (ImageView) container.findViewById(R.id.iv_ad_cover);
                    mIconImage = (ImageView) container.findViewById(R.id.iv_ad_icon);
                    mTitleText = (TextView) container.findViewById(R.id.tv_ad_title);
                    mDescText = (TextView) container.findViewById(R.id.tv_ad_desc);
                    mDownLoad = (TextView) container.findViewById(R.id.btn_ad_download);
                    // add view
                    mAdHolder.addView(container);
                }
            }
        }
    }

    /**
     * Each ad is bound into the views of the holder child that inflateAdViews added for it, in
     * list order. reportAdShow runs once per ad.
     */
    private void bindAdViews() {
        if (mAdList != null) {
            // Ad i is paired with holder child i. This holds only because inflateAdViews added one
            // child per ad in the same order and nothing else was added to the holder in between.
            for (int i = 0; i < mAdList.size(); i++) {
                AdItem ad = mAdList.get(i);
                View adView = mAdHolder.getChildAt(i);
                mAdContainer = adView.findViewById(R.id.ad_container);
                mCoverImage = (ImageView) adView.findViewById(R.id.iv_ad_cover);
                mIconImage = (ImageView) adView.findViewById(R.id.iv_ad_icon);
                mTitleText = (TextView) adView.findViewById(R.id.tv_ad_title);
                mDescText = (TextView) adView.findViewById(R.id.tv_ad_desc);
                mDownLoad = (TextView) adView.findViewById(R.id.btn_ad_download);
                // Every ad, AdMob ones included, goes through the same AdStatHelper text, image
                // and registration calls with the application context.
                Context appContext = SecurityApplication.getAppContext();
                // set text
                AdStatHelper.bindTitle(ad, mTitleText);
                AdStatHelper.bindDesc(ad, mDescText);
                // set icon
                AdStatHelper.loadIcon(appContext, ad, mIconImage);
                // set cover
                AdStatHelper.loadCover(appContext, ad, mCoverImage);
                // onBind comes after the text and images are set and before the views are
                // registered with the ad's native object.
                AdStatHelper.onBind(ad);
                // bind
                AdStatHelper.registerViews(appContext, ad, ad.getNativeObject(), mAdContainer, mCoverImage, mIconImage, mDescText, mTitleText, mDownLoad);
                // show task
                AdStatHelper.reportShow(SecurityApplication.getAppContext(), ad);
            }
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Releases the screen listener, unregisters both subscribers and clears AdManager3's ads,
        // so the shared ad list is emptied however this screen closed.
        mScreenListener.release();
        // un-reg
        SecurityApplication.getEventBus().unregister(this);
        SecurityApplication.getEventBus().unregister(mEventSubscriberClick);
        AdManager3.getInstance().clearAds();
    }

    /**
     * Uploads one show record per display of the screen, however many ads were inflated.
     */
    private void trackAdShow(){
        Statistics101Bean statistics101Bean=Statistics101Bean.create();
        statistics101Bean.operateId="exa_prd_card_show";
        StatisticsUploader.upload101Bean(statistics101Bean);
    }

    /**
     * Uploaded for holder taps only, independent of the per-ad reportClick in the event
     * subscriber.
     */
    private void trackAdClick(){
        Statistics101Bean statistics101Bean=Statistics101Bean.create();
        statistics101Bean.operateId="exa_prd_card_cli";
        StatisticsUploader.upload101Bean(statistics101Bean);
    }
}
