/*
 * Hosts the app-lock screen. After inflation it looks up its child views. Once a locked app is set
 * and startLocker runs, it shows either an ad card with a small header icon and title, or a large
 * centre icon, for that app. A number or pattern password panel is inflated lazily from a view
 * stub by setShowLockerType, and the password calls are forwarded to whichever panel is visible.
 * startLocker and stopLocker bracket the attached state, event-bus registration and ad release;
 * playExitAnimation fades and slides the views out and reports start and end to a listener.
 */
package com.hi.security.function.applock.view.widget;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hi.security.R;
import com.hi.security.function.applock.view.widget.graphic.LockerGraphicPasswordPanel;
import com.hi.security.function.applock.view.widget.number.LockerNumberPasswordPanel;

import unnamed.AdController;
import unnamed.AdInfo;
import unnamed.AdPanel;
import unnamed.AppLockLauncher;
import unnamed.AppUtils;
import unnamed.EventBusRegistry;
import unnamed.LockTimeRecorder;
import unnamed.LockerChangeListener;
import unnamed.LockerView;
import unnamed.Statistics101Bean;
import unnamed.StatisticsUploader;
import unnamed.ViewInjector;

public class LockerViewGroup extends LinearLayout implements LockerView {

    /**
     * Callback for playExitAnimation: onExitStart fires when the icon slide begins and onExitEnd
     * when it finishes, after which another exit animation can be started.
     */
    public static interface LockerExitListener {
        public void onExitStart();

        public void onExitEnd();
    }

    /**
     * Kept for inflating ad layouts and building ad panels in createAdPanel.
     */
    private Context context;
    private View mainView;
    private ImageView mainIconView;
    private ImageView coverView;
    private ViewGroup adsContainer;
    private LockerHeaderView headerView;
    private ViewStub numberPanelStub;
    /**
     * Null until its stub is first inflated; a non-null panel with VISIBLE status is treated as
     * the active one by the routing methods, and the same holds for graphicPanel.
     */
    private LockerNumberPasswordPanel numberPanel;
    private ViewStub graphicPanelStub;
    private LockerGraphicPasswordPanel graphicPanel;
    private FrameLayout adsFrame;
    /**
     * Current ad panel; each time showAdPanel finds an ad, the old one is released and this is
     * replaced.
     */
    private AdPanel adPanel;
    private View adsRecoverLayout;
    private View recommendIconView;

    /**
     * Handed to a password panel only inside setShowLockerType, so it must be set before that call
     * for the panel to report to it.
     */
    public LockerChangeListener lockerChangeListener;

    private ComponentName lockerComponent;
    /**
     * Set when an exit animation starts and cleared only when the icon animation ends, so repeated
     * calls during the 500 ms run are ignored.
     */
    private boolean animating = false;
    /**
     * True between startLocker and stopLocker; it gates the icon refresh in setLockerApp and makes
     * both calls run once per cycle.
     */
    private boolean attached = false;
    /**
     * Click handler for the header's recommend icon: records an ad click with entrance 3, then
     * calls AppLockLauncher's launch.
     */
    private final OnClickListener recommendClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view.equals(recommendIconView)) {
                reportAdClick(3);
                AppLockLauncher.getInstance().launch();
            }
        }
    };

    public LockerViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ViewInjector.inject(this);
        mainView = findViewById(R.id.locker_main);
        adsContainer = (ViewGroup) findViewById(R.id.layout_ads_view);
        mainIconView = (ImageView) findViewById(R.id.locker_main_icon);
        coverView = (ImageView) findViewById(R.id.locker_main_cover);
        headerView = (LockerHeaderView) findViewById(R.id.locker_header_view);
        numberPanelStub = (ViewStub) findViewById(R.id.view_stub_pwd_number_panel);
        graphicPanelStub = (ViewStub) findViewById(R.id.view_stub_pwd_graphic_panel);
        adsFrame = (FrameLayout) findViewById(R.id.app_lock_ads_container);
        adsRecoverLayout = findViewById(R.id.app_lock_ads_layout_recover);
        adsRecoverLayout.setBackgroundResource(R.drawable.locker_bluesky_bg);

        // Looked up inside the header view and made INVISIBLE rather than GONE, so the header
        // keeps its space.
        recommendIconView = headerView.findViewById(R.id.recommend_applock_app_icon_view);
        recommendIconView.setVisibility(View.INVISIBLE);
    }

    public void showBlueSkyBackground() {
        // Opaque colour (alpha 0xff); the recover layout is shown and the cover is removed from
        // layout with GONE.
        mainView.setBackgroundColor(Color.argb(0xff, 0x40, 0xa5, 0xff));
        adsRecoverLayout.setVisibility(View.VISIBLE);
        coverView.setVisibility(View.GONE);
    }

    /**
     * Before startLocker the icon is not drawn; startLocker's own refresh then picks up the stored
     * component.
     */
    public void setLockerApp(ComponentName componentName) {
        lockerComponent = componentName;
        if (attached) {
            refreshLockerIcon();
        }
    }

    /**
     * Does nothing for a null component or an empty package name. With ads enabled, the ad card
     * takes the centre and the app icon and name appear in the header. Otherwise the ad container
     * is hidden, the large centre icon shows the app, and the header icon and title are hidden. In
     * both branches the fake item icon is tried first, and only if that fails is the icon loaded
     * by package name.
     */
    private void refreshLockerIcon() {
        if (lockerComponent != null) {
            String pkgName = lockerComponent.getPackageName();
            if (!TextUtils.isEmpty(pkgName)) {
                if (isAdEnabledForApp()) {
                    // showAdPanel leaves the centre unchanged when no ad info or panel is
                    // available; the header is filled either way.
                    showAdPanel();

                    if (headerView != null) {
                        ImageView appIcon = headerView.getAppIcon();
                        TextView appTitle = headerView.getAppTitle();
                        if (appIcon != null) {
                            appIcon.setVisibility(VISIBLE);
                            if (!applyFakeItemIcon(lockerComponent, appIcon)) {
                                EventBusRegistry.getInstance().loadIcon(pkgName, appIcon);
                            }
                        }
                        if (appTitle != null) {
                            appTitle.setVisibility(VISIBLE);
                            appTitle.setText(AppUtils.getAppName(getContext(), pkgName));
                        }
                    }
                } else {
                    adsContainer.setVisibility(GONE);
                    mainIconView.setVisibility(VISIBLE);
                    if (!applyFakeItemIcon(lockerComponent, mainIconView)) {
                        EventBusRegistry.getInstance().loadIcon(pkgName, mainIconView);
                    }

                    if (headerView != null) {
                        ImageView appIcon = headerView.getAppIcon();
                        TextView appTitle = headerView.getAppTitle();
                        if (appIcon != null) {
                            appIcon.setVisibility(GONE);
                        }
                        if (appTitle != null) {
                            appTitle.setVisibility(GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets a bundled drawable and returns true only for the exact pair of package
     * "fake.item.paakage" and class "action.switch.wifi"; any other component returns false so the
     * caller loads the real icon.
     */
    private boolean applyFakeItemIcon(ComponentName componentName, ImageView iconView) {
        boolean applyFakeIcon = false;
        if ("fake.item.paakage".equals(componentName.getPackageName()) && "action.switch.wifi".equals(componentName.getClassName())) {
            iconView.setImageResource(R.drawable.applock_system_locker_item_icon_wifi);
            applyFakeIcon = true;
        }
        return applyFakeIcon;
    }

    /**
     * Selects the panel first, then sets the header mode from sysLocker.
     */
    public void setLockerTypeAndHeader(boolean sysLocker, boolean numberPwd) {
        setShowLockerType(numberPwd);
        headerView.setHeaderMode(sysLocker);
    }

    /**
     * Each stub can be inflated only once, because ViewStub removes itself from the tree on
     * inflate, so the panel reference doubles as the already-inflated check. Showing one panel
     * hides the other, keeping at most one VISIBLE, which the routing methods below rely on. The
     * current lockerChangeListener is passed on here, and the call ends by clearing any error
     * state on the newly visible panel.
     */
    public void setShowLockerType(boolean numberPwd) {
        if(numberPwd) {
            if (numberPanel == null) {
                numberPanelStub.inflate();
                numberPanel = (LockerNumberPasswordPanel) findViewById(R.id.locker_pwd_number_panel);
            }
            numberPanel.setVisibility(VISIBLE);
            if (graphicPanel != null) {
                graphicPanel.setVisibility(GONE);
            }
            numberPanel.setOnLockerChangeListener(lockerChangeListener);
        } else {
            if(graphicPanel == null) {
                graphicPanelStub.inflate();
                graphicPanel = (LockerGraphicPasswordPanel) findViewById(R.id.locker_pwd_graphic_panel);
            }
            graphicPanel.setVisibility(VISIBLE);
            if(numberPanel != null) {
                numberPanel.setVisibility(GONE);
            }
            graphicPanel.setOnLockerChangeListener(lockerChangeListener);
        }
        showPasswordError(false);
    }

    /**
     * Returns at once while a previous exit is running or when this view is GONE. All three
     * animations last 500 ms: the main view fades from opaque to clear, the visible password panel
     * slides down, and the icon and header slide up.
     */
    public synchronized void playExitAnimation(final LockerExitListener exitListener) {
        if (animating || getVisibility() == View.GONE) {
            return;
        }
        animating = true;
        AlphaAnimation mainAnimation = new AlphaAnimation(1.0f, 0.0f);
        mainAnimation.setDuration(500);
        mainView.startAnimation(mainAnimation);

        // The panel's end offset is screen height minus 642 pixels; on a 1920-pixel-tall display
        // it moves down by 1278 pixels.
        int dialogHeight = getResources().getDisplayMetrics().heightPixels;
        int dialogPaddingTop = 642;
        int moveToY = dialogHeight - dialogPaddingTop;
        TranslateAnimation transAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.00f, Animation.RELATIVE_TO_SELF, 0.00f, Animation.RELATIVE_TO_SELF, 0.00f, Animation.ABSOLUTE, moveToY);
        transAnimation.setDuration(500);

        if (numberPanel != null && numberPanel.getVisibility() == View.VISIBLE) {
            numberPanel.startAnimation(transAnimation);
        } else if (graphicPanel != null && graphicPanel.getVisibility() == View.VISIBLE) {
            graphicPanel.startAnimation(transAnimation);
        }

        // The icon and header move up by a fixed 624 pixels.
        moveToY = -624;
        TranslateAnimation iconAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.00f, Animation.RELATIVE_TO_SELF, 0.00f, Animation.RELATIVE_TO_SELF, 0.00f, Animation.ABSOLUTE, moveToY);
        iconAnimation.setDuration(500);
        // Only this animation carries the listener, so the exit callbacks and the reset of
        // animating follow the icon slide.
        iconAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (exitListener != null) {
                    exitListener.onExitStart();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (exitListener != null) {
                    exitListener.onExitEnd();
                }
                // Clearing the flag here lets a later call play the exit again.
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mainIconView.startAnimation(iconAnimation);
        headerView.startAnimation(iconAnimation);
    }

    public TextView getHeaderTitle() {
        return headerView != null ? headerView.getAppTitle() : null;
    }

    public LockerHeaderView getLockerHeaderView() {
        return headerView;
    }

    public ImageView getHeaderIcon() {
        return headerView != null ? headerView.getAppIcon() : null;
    }

    /**
     * Only stored; panels already inflated keep their old listener until setShowLockerType runs
     * again.
     */
    public void setOnLockerChangeListener(LockerChangeListener lockerChangeListener) {
        this.lockerChangeListener = lockerChangeListener;
    }

    public void setOnLockerHeaderItemClickListener(LockerHeaderView.HeaderItemClickListener onLockerHeaderItemClickListener) {
        if (headerView != null) {
            headerView.setOnLockerHeaderItemClickListener(onLockerHeaderItemClickListener);
        }
    }

    /**
     * Like the other password calls below, this goes to the number panel when it is visible,
     * otherwise to the graphic panel if that is visible. With neither inflated or visible it does
     * nothing.
     */
    public void setVisible(int viewId, int visible) {
        if (numberPanel != null && numberPanel.getVisibility() == VISIBLE) {
            numberPanel.setVisible(viewId, visible);
        } else if (graphicPanel != null && graphicPanel.getVisibility() == VISIBLE) {
            graphicPanel.setVisible(viewId, visible);
        }
    }

    public void clearPassword() {
        if (numberPanel != null && numberPanel.getVisibility() == VISIBLE) {
            numberPanel.clearInput();
        } else if (graphicPanel != null && graphicPanel.getVisibility() == VISIBLE) {
            graphicPanel.resetPassword();
        }
    }

    public void showPasswordError(boolean show) {
        if (numberPanel != null && numberPanel.getVisibility() == VISIBLE) {
            numberPanel.showPasswordError(show);
        } else if (graphicPanel != null && graphicPanel.getVisibility() == VISIBLE) {
            graphicPanel.showPasswordError(show);
        }
    }

    public void cancelPasswordInput() {
        if (numberPanel != null && numberPanel.getVisibility() == VISIBLE) {
            numberPanel.resetPassword();
        } else if (graphicPanel != null && graphicPanel.getVisibility() == VISIBLE) {
            graphicPanel.clearInput();
        }
    }

    public void setPasswordInput(String originalPwd) {
        if (numberPanel != null && numberPanel.getVisibility() == VISIBLE) {
            numberPanel.setPasswordInput(originalPwd);
        } else if (graphicPanel != null && graphicPanel.getVisibility() == VISIBLE) {
            graphicPanel.setPasswordInput(originalPwd);
        }
    }

    /**
     * Releases the panel but keeps the reference; showAdPanel replaces it when the next ad is
     * shown.
     */
    public void recycleAdPanel() {
        if (adPanel != null) {
            adPanel.release();
        }
    }

    /**
     * False for a null component, for this app's own package "com.hi.security", or when the ad
     * controller has ads turned off.
     */
    private boolean isAdEnabledForApp() {
        return lockerComponent != null && !"com.hi.security".equals(lockerComponent.getPackageName()) && AdController.getInstance().isAdEnabled();
    }

    /**
     * Without ad info nothing changes. The old panel is released before a new one is made. On
     * success the ad container is shown, the centre icon is hidden with INVISIBLE so the layout
     * keeps its space, and a popup is reported with entrance 2.
     */
    private void showAdPanel() {
        AdInfo adInfo = AdController.getInstance().getAdInfo();
        if (adInfo != null) {
            recycleAdPanel();
            adPanel = createAdPanel(adsFrame, adInfo);
            if (adPanel != null) {
                adPanel.bind(adInfo);
                adsContainer.setVisibility(VISIBLE);
                mainIconView.setVisibility(INVISIBLE);
                reportAdPopup(2);
            }
        }
    }

    /**
     * Only the first call runs. It records the first lock time for apps other than this package,
     * initialises the event bus with the context before registering with it, and draws the app
     * icon or ad. Later calls before stopLocker do nothing.
     */
    public void startLocker() {
        if (!attached) {
            attached = true;
            if (lockerComponent != null) {
                String packageName = lockerComponent.getPackageName();
                if (!"com.hi.security".equals(packageName)
                        && !TextUtils.isEmpty(packageName)) {
                    LockTimeRecorder.recordFirstLockTime();
                }
            }
            EventBusRegistry.init(getContext());
            EventBusRegistry.getInstance().register(this);

            refreshLockerIcon();
        }
    }

    /**
     * Undoes startLocker once by unregistering from the event bus and releasing the ad controller;
     * clearing the flag lets a later startLocker run again.
     */
    public void stopLocker() {
        if (attached) {
            attached = false;
            EventBusRegistry.getInstance().unregister(this);
            AdController.getInstance().release();
        }
    }

    /**
     * Uploads a "lock_card_pop" event whose entrance is the number as text, so 2 becomes "2".
     */
    private void reportAdPopup(int entrance) {
        Statistics101Bean event = Statistics101Bean.create();
        event.operateId = "lock_card_pop";
        event.entrance = String.valueOf(entrance);
        StatisticsUploader.upload101Bean(event);
    }

    /**
     * Same as reportAdPopup but with operate id "lock_card_cli", so entrance 3 is uploaded as "3".
     */
    private void reportAdClick(int entrance) {
        Statistics101Bean event = Statistics101Bean.create();
        event.operateId = "lock_card_cli";
        event.entrance = String.valueOf(entrance);
        StatisticsUploader.upload101Bean(event);
    }

    /**
     * Returns null when either argument is null. The layout is chosen by ad kind: install first,
     * then content, otherwise a generic one. It is inflated against parent without attaching, so
     * the parent's layout params apply, then put into parent and wrapped in a bound AdPanel.
     */
    public AdPanel createAdPanel(ViewGroup parent, AdInfo adInfo) {
        if (adInfo == null || parent == null) {
            return null;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = null;
        if (adInfo.isInstallAd()) {
            contentView = inflater.inflate(R.layout.applock_ad_layout_admob_install, parent, false);
        } else if (adInfo.isContentAd()) {
            contentView = inflater.inflate(R.layout.applock_ad_layout_admob_content, parent, false);
        } else {
            contentView = inflater.inflate(R.layout.applock_ad_layout, parent, false);
        }

        if (contentView != null) {
            attachAdView(contentView, parent);
            return bindAdPanel(contentView, adInfo);
        }
        return null;
    }

    /**
     * Empties the container so only the new ad view remains, then adds it at wrap-content size if
     * it has no parent yet.
     */
    private void attachAdView(View contentView, ViewGroup parent) {
        parent.removeAllViews();
        if (contentView.getParent() == null) {
            parent.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Creates a panel over the inflated view and binds the ad data to it before returning it.
     */
    private AdPanel bindAdPanel(View nativeAdView, AdInfo adInfo) {
        AdPanel adPanel = new AdPanel(context, nativeAdView);
        adPanel.bind(adInfo);
        return adPanel;
    }
}
