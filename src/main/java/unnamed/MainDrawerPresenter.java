/*
 * Builds and drives the main screen's side navigation drawer. It wires the toolbar toggle,
 * attaches a click handler to each drawer entry and uploads usage statistics. setupDrawer must run
 * before the other drawer methods, because it assigns drawerLayout, drawerToggle and clickGuard,
 * and handleOptionsItem, syncDrawerState and onConfigChanged use drawerToggle without a null
 * check. setupDrawer reads a stored preference into hasGpOutOfData. That flag decides which
 * entries show a premium badge, whether the store entry is visible, and whether the notification,
 * permission and intruder entries open their feature or the premium screen.
 */
package unnamed;

import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hi.security.PremiumNewActivity;
import com.hi.security.R;
import com.hi.security.activity.BaseActivity;
import com.hi.security.function.applock.activity.AppLockActivity;
import com.hi.security.function.applock.activity.AppLockPreActivity;
import com.hi.security.function.menu.activity.MenuFeedbackActivity;
import com.hi.security.function.menu.activity.SecurityMenuSettingActivity;
import com.hi.security.notification.NotificationGuideActivity;
import com.hi.security.notification.NotificationManagerActivity;
import com.hi.security.scan.FullDiskScanActivity;
import com.hi.security.scan.permission.PermissionScanActivity;

public class MainDrawerPresenter extends ActivityPresenter {

    /**
     * Entrance code sent with the drawer-shown event. It starts at "2", can be replaced through
     * setPageSource, and is set back to "2" each time the drawer opens.
     */
    private String pageSource;

    /**
     * Null until setupDrawer runs. toggleDrawer and isDrawerOpen check for null; lockDrawer does
     * not.
     */
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private CharSequence originalTitle;
    private CharSequence title;
    /**
     * Created at the end of setupDrawer, after the listeners are attached. The listeners read it
     * only when a click arrives, so it exists by then.
     */
    private ClickFilter clickGuard;
    /**
     * Click handlers read this at click time, so changing it later changes where a tap leads. The
     * badge and store visibility already applied by setupMenuItems are not recomputed.
     */
    public boolean hasGpOutOfData;
    /**
     * Inverse of AppUtils.isAdsAllowed, sampled once in setupDrawer.
     */
    private boolean adsRestricted;

    /**
     * Sets defaults only. No views are touched until setupDrawer.
     */
    public MainDrawerPresenter(BaseActivity activity) {
        super(activity);
        pageSource = "2";
        hasGpOutOfData = false;
        adsRestricted = false;
    }

    /**
     * The DrawerViewHolder constructor fills the drawer labels immediately, so the labels are set
     * as soon as the handler is created.
     */
    @Override
    protected ActivityHandler createHandler(BaseActivity activity) {
        return new DrawerViewHolder(activity);
    }

    /**
     * The order of steps matters here. drawerLayout must be found before lockDrawer uses it, and
     * hasGpOutOfData must be read before setupMenuItems applies visibility from it.
     */
    public void setupDrawer() {
        title = originalTitle = activity.getTitle();
        drawerLayout = (DrawerLayout) activity.findViewById(R.id.dl_drawer);
        // Placed right after drawerLayout is assigned, because lockDrawer dereferences it.
        lockDrawer(false);
        // A missing key returns the default -1, which leaves hasGpOutOfData false. Any stored
        // value, for example 0, makes it true.
        long gpOutOfDataTime = AppComponents.getInstance().getPreferences().getInt("key_gp_out_of_data", -1);
        hasGpOutOfData = gpOutOfDataTime != -1;
        adsRestricted = !AppUtils.isAdsAllowed();
        // The support action bar can be absent, so it is null-checked. Enabling home-as-up makes
        // the toolbar's home button report android.R.id.home.
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        // This toggle receives the drawer events and options items, and routes them back into this
        // presenter.
        drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, (Toolbar) activity.findViewById(R.id.toolbar), 0, 0) {
            @Override
            public boolean onOptionsItemSelected(MenuItem item) {
                boolean handle;
                // A home item toggles the drawer directly. A null item or any other id falls
                // through to the base toggle's handling.
                if (item != null && item.getItemId() == android.R.id.home) {
                    MainDrawerPresenter.this.toggleDrawer();
                    handle = true;
                } else {
                    handle = super.onOptionsItemSelected(item);
                }

                return handle;
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // Calls onDrawerIdle whenever the drawer begins settling while isDrawerOpen
                // reports false.
                if (newState == DrawerLayout.STATE_SETTLING
                        && !MainDrawerPresenter.this.isDrawerOpen()) {
                    MainDrawerPresenter.this.onDrawerIdle();
                }
            }

            // Neither this override nor onDrawerOpened calls super, so the base toggle's own
            // opened and closed handling does not run.
            @Override
            public void onDrawerClosed(View view) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Store exposure is reported only if the store entry is visible. The shown event
                // carries the current pageSource, and pageSource is reset only afterwards, so a
                // value set through setPageSource is reported once.
                MainDrawerPresenter.this.reportStoreShownIfVisible();
                MainDrawerPresenter.this.reportHomeShown();
                MainDrawerPresenter.this.pageSource = "2";
            }
        };
        // With the drawer indicator disabled on the next lines, the toggle passes toolbar
        // navigation taps to this listener, so the toolbar icon still opens and closes the drawer.
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MainDrawerPresenter.this.toggleDrawer();
            }
        });
        drawerToggle.setDrawerIndicatorEnabled(false);
        // Registers the toggle as the drawer's listener; without this, none of the callbacks above
        // would fire.
        drawerLayout.setDrawerListener(drawerToggle);
        setupMenuItems();
        applyTopPadding();
        clickGuard = new ClickFilter();
    }

    /**
     * Does nothing before setupDrawer. Otherwise it flips the start-side drawer between open and
     * closed.
     */
    private void toggleDrawer() {
        if (drawerLayout != null) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        }
    }

    /**
     * Each entry follows the same pattern. Taps that clickGuard flags as too fast are dropped.
     * Otherwise onClickPrepare(0) runs, the entry's action runs, and a click event is uploaded
     * with that entry's code. The layout ids must exist, because the results are cast and used
     * without null checks.
     */
    private void setupMenuItems() {
        RelativeLayout appLockLayout = (RelativeLayout) activity.findViewById(R.id.main_drawer_app_locker);
        appLockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MainDrawerPresenter.this.clickGuard.isFastClick(v)) {
                    MainDrawerPresenter.this.onClickPrepare(0);
                    ScanStateManager.getInstance().enableLock();
                    // The try block ensures the recommender is enabled and clears
                    // pendingIntruderShow. If a password is set, the lock is launched for this
                    // activity's component; if not, the setup screen opens. Exceptions are printed
                    // and swallowed so that the preference write and the report below still
                    // happen.
                    try {
                        if (!AppLockRecommender.getInstance().isEnabled()) {
                            AppLockRecommender.getInstance().setEnabled(true);
                        }
                        AppLockActivity.pendingIntruderShow = false;
                        if (AppLockState.getInstance().isPasswordSet()) {
                            AppLockLauncher.getInstance().launch(MainDrawerPresenter.this.activity.getComponentName());
                        } else {
                            MainDrawerPresenter.this.activity.startActivity(AppLockPreActivity.createIntent(MainDrawerPresenter.this.activity));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AppComponents.getInstance().getPreferences().putBoolean("key_applock_recommend_notification_menu_clicked", true);
                    MainDrawerPresenter.this.reportSideClick("1");
                }

            }
        });

        RelativeLayout deepScanLayout = (RelativeLayout) activity.findViewById(R.id.main_drawer_deep_scan);
        deepScanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MainDrawerPresenter.this.clickGuard.isFastClick(v)) {
                    MainDrawerPresenter.this.onClickPrepare(0);
                    Intent intent = new Intent(MainDrawerPresenter.this.activity, FullDiskScanActivity.class);
                    // Request code 10 means the scan result comes back to the activity's
                    // onActivityResult, not to this presenter.
                    MainDrawerPresenter.this.activity.startActivityForResult(intent, 10);
                    MainDrawerPresenter.this.reportSideClick("8");
                }
            }
        });

        RelativeLayout notificationLayout = (RelativeLayout) activity.findViewById(R.id.main_drawer_notification_manager);
        // The entry is hidden if either condition holds. The listener is still attached but cannot
        // be tapped while the entry is GONE.
        if (!AccountUtils.notificationEntryEnabled) {
            notificationLayout.setVisibility(View.GONE);

        }
        if (AccountUtils.isRestricted() && AccountUtils.hideNotificationEntry) {
            notificationLayout.setVisibility(View.GONE);
        }
        notificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MainDrawerPresenter.this.clickGuard.isFastClick(v)) {
                    MainDrawerPresenter.this.onClickPrepare(0);
                    // With the flag set, the manager opens if notification listener access is
                    // granted and the guide opens otherwise. Without the flag, the premium screen
                    // opens with guide_index 2.
                    if (MainDrawerPresenter.this.hasGpOutOfData) {
                        if (AppUtils.isNotificationListenerEnabled(MainDrawerPresenter.this.activity)) {
                            MainDrawerPresenter.this.activity.startActivity(new Intent(MainDrawerPresenter.this.activity, NotificationManagerActivity.class));
                        } else {
                            MainDrawerPresenter.this.activity.startActivity(new Intent(MainDrawerPresenter.this.activity, NotificationGuideActivity.class));
                        }
                    } else {
                        Intent userIntent = new Intent(MainDrawerPresenter.this.activity, PremiumNewActivity.class);
                        userIntent.putExtra("guide_index", 2);
                        MainDrawerPresenter.this.activity.startActivity(userIntent);
                    }
                    MainDrawerPresenter.this.reportSideClick("10");
                }
            }
        });

        RelativeLayout permissionLayout = (RelativeLayout) activity.findViewById(R.id.main_drawer_permission_scan);
        ImageView permissionScanPremium = (ImageView) activity.findViewById(R.id.main_drawer_permission_scan_premium);
        // INVISIBLE hides the badge but keeps its space, so the row layout does not shift.
        if (hasGpOutOfData) {
            permissionScanPremium.setVisibility(View.INVISIBLE);
        } else {
            permissionScanPremium.setVisibility(View.VISIBLE);
        }
        permissionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MainDrawerPresenter.this.clickGuard.isFastClick(v)) {
                    MainDrawerPresenter.this.onClickPrepare(0);
                    if (MainDrawerPresenter.this.hasGpOutOfData) {
                        MainDrawerPresenter.this.activity.startActivity(new Intent(MainDrawerPresenter.this.activity, PermissionScanActivity.class));
                    } else {
                        Intent premiumIntent = new Intent(MainDrawerPresenter.this.activity, PremiumNewActivity.class);
                        premiumIntent.putExtra("guide_index", 2);
                        MainDrawerPresenter.this.activity.startActivity(premiumIntent);
                    }
                    MainDrawerPresenter.this.reportSideClick("9");
                }

            }
        });

        RelativeLayout intruderLayout = (RelativeLayout) activity.findViewById(R.id.main_drawer_intruder);
        ImageView intruderPremium = (ImageView) activity.findViewById(R.id.main_drawer_intruder_premium);
        intruderPremium.setVisibility(View.VISIBLE);
        if (hasGpOutOfData) {
            intruderPremium.setVisibility(View.INVISIBLE);
        } else {
            intruderPremium.setVisibility(View.VISIBLE);
        }
        intruderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MainDrawerPresenter.this.clickGuard.isFastClick(v)) {
                    MainDrawerPresenter.this.onClickPrepare(0);
                    // Same flow as the app lock entry, except pendingIntruderShow is set to true.
                    // Without the flag, the premium screen opens with guide_index 3.
                    if (MainDrawerPresenter.this.hasGpOutOfData) {
                        try {
                            if (!AppLockRecommender.getInstance().isEnabled()) {
                                AppLockRecommender.getInstance().setEnabled(true);
                            }
                            AppLockActivity.pendingIntruderShow = true;
                            if (AppLockState.getInstance().isPasswordSet()) {
                                AppLockLauncher.getInstance().launch(MainDrawerPresenter.this.activity.getComponentName());
                            } else {
                                MainDrawerPresenter.this.activity.startActivity(AppLockPreActivity.createIntent(MainDrawerPresenter.this.activity));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Intent deepIntent = new Intent(MainDrawerPresenter.this.activity, PremiumNewActivity.class);
                        deepIntent.putExtra("guide_index", 3);
                        MainDrawerPresenter.this.activity.startActivity(deepIntent);
                    }
                    MainDrawerPresenter.this.reportSideClick("13");
                }

            }
        });

        RelativeLayout storeLayout = (RelativeLayout) activity.findViewById(R.id.main_drawer_app_store);
        storeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MainDrawerPresenter.this.clickGuard.isFastClick(v)) {
                    MainDrawerPresenter.this.onClickPrepare(0);
                    // Uses the application context and reports through reportStoreClick instead of
                    // the shared side-click event.
                    AppStoreHelper.getInstance(MainDrawerPresenter.this.getAppContext()).open();
                    MainDrawerPresenter.this.reportStoreClick();
                }
            }
        });

        // reportStoreShownIfVisible later reads this visibility to decide whether to report
        // exposure.
        if (hasGpOutOfData) {
            storeLayout.setVisibility(View.GONE);
        } else {
            storeLayout.setVisibility(View.VISIBLE);
        }

        RelativeLayout rateLayout = (RelativeLayout) activity.findViewById(R.id.main_drawer_rate);
        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MainDrawerPresenter.this.clickGuard.isFastClick(v)) {
                    MainDrawerPresenter.this.onClickPrepare(0);
                    AppUtils.rateAppInStore();
                    MainDrawerPresenter.this.reportSideClick("4");
                }
            }
        });

        RelativeLayout feedbackLayout = (RelativeLayout) activity.findViewById(R.id.main_drawer_feedback);
        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MainDrawerPresenter.this.clickGuard.isFastClick(v)) {
                    MainDrawerPresenter.this.onClickPrepare(0);
                    MainDrawerPresenter.this.activity.startActivity(new Intent(MainDrawerPresenter.this.activity, MenuFeedbackActivity.class));
                    MainDrawerPresenter.this.reportSideClick("5");
                }
            }
        });

        // Opens the premium screen with guide_index 6 and reports code "14".
        RelativeLayout premiumEntranceLayout = (RelativeLayout) activity.findViewById(R.id.main_drawer_premium_entrance);
        premiumEntranceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MainDrawerPresenter.this.clickGuard.isFastClick(v)) {
                    MainDrawerPresenter.this.onClickPrepare(0);
                    Intent intent = new Intent(MainDrawerPresenter.this.activity, PremiumNewActivity.class);
                    intent.putExtra("guide_index", 6);
                    MainDrawerPresenter.this.activity.startActivity(intent);
                    MainDrawerPresenter.this.reportSideClick("14");
                }
            }
        });

        RelativeLayout settingLayout = (RelativeLayout) activity.findViewById(R.id.main_drawer_settings);
        settingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MainDrawerPresenter.this.clickGuard.isFastClick(v)) {
                    MainDrawerPresenter.this.onClickPrepare(0);
                    Intent settingIntent = new Intent(MainDrawerPresenter.this.activity, SecurityMenuSettingActivity.class);
                    MainDrawerPresenter.this.activity.startActivity(settingIntent);
                    MainDrawerPresenter.this.reportSideClick("7");
                }
            }
        });
    }

    /**
     * Pushes the drawer menu down by 12dp, plus the status bar height when the status bar is
     * translucent.
     */
    private void applyTopPadding() {
        View menuParentLayout = this.activity.findViewById(R.id.main_drawer_parentlayout);
        // The padding is 12dp scaled by density; for example, 12 × 2.0 = 24px.
        int paddingTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12.0f, this.getAppContext().getResources().getDisplayMetrics());
        int statusBarHeight = StatusBarUtils.getStatusBarHeight();
        // For example, a 48px status bar plus the 24px padding gives a 72px top padding.
        if (AccountUtils.translucentStatusBar) {
            menuParentLayout.setPadding(0, statusBarHeight + paddingTop, 0, 0);
        } else {
            menuParentLayout.setPadding(0, paddingTop, 0, 0);
        }

        menuParentLayout.requestLayout();
    }

    /**
     * Goes through the toggle's overridden onOptionsItemSelected, so the home item toggles the
     * drawer. Needs setupDrawer to have run first.
     */
    public boolean handleOptionsItem(MenuItem item) {
        return drawerToggle.onOptionsItemSelected(item);
    }

    private void onDrawerIdle() {

    }

    /**
     * Public route to onDrawerIdle, the same hook fired when the drawer starts settling while not
     * open.
     */
    public void onDrawerReset() {
        onDrawerIdle();
    }

    public void onDrawerSlide(int progress) {

    }

    public void onClickPrepare(int reserved) {

    }

    /**
     * Returns false before setupDrawer, when drawerLayout is still null.
     */
    public boolean isDrawerOpen() {
        return drawerLayout != null ? drawerLayout.isDrawerOpen(GravityCompat.START) : false;
    }

    /**
     * Aligns the toggle's state with the drawer's current open state. Needs drawerToggle from
     * setupDrawer.
     */
    public void syncDrawerState() {
        drawerToggle.syncState();
    }

    /**
     * Forwards configuration changes so the toggle can update itself.
     */
    public void onConfigChanged(Configuration newConfig) {
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Affects only the next drawer-shown event, because onDrawerOpened resets pageSource to "2"
     * after reporting it.
     */
    public void setPageSource(String pageSource) {
        this.pageSource = pageSource;
    }

    /**
     * Always applies LOCK_MODE_LOCKED_CLOSED; the locked argument is not read. Swiping cannot open
     * the drawer, but toggleDrawer still can.
     */
    public void lockDrawer(boolean locked) {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Exposure is reported only while the store entry is VISIBLE, which setupMenuItems makes true
     * only when hasGpOutOfData is false.
     */
    public void reportStoreShownIfVisible() {
        RelativeLayout storeLayout = (RelativeLayout) activity.findViewById(R.id.main_drawer_app_store);
        if (storeLayout.getVisibility() == View.VISIBLE) {
            reportStoreExposure();
        }
    }

    /**
     * Sends whatever pageSource holds when the drawer opens.
     */
    private void reportHomeShown() {
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "home_side_show";
        bean.entrance = pageSource;
        StatisticsUploader.upload101Bean(bean);
    }

    /**
     * Builds one event whose entrance field holds the tapped entry's code. For example, the app
     * lock entry sends "1" and settings sends "7".
     */
    private void reportSideClick(String from) {
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "side_but_cli";
        bean.entrance = from;
        StatisticsUploader.upload101Bean(bean);
    }

    /**
     * Store click and store exposure both use the fixed entrance "2" and differ only in operateId.
     */
    private void reportStoreClick() {
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "c000_mobovista";
        bean.entrance = "2";
        StatisticsUploader.upload101Bean(bean);
    }

    private void reportStoreExposure() {
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "f000_mobovista";
        bean.entrance = "2";
        StatisticsUploader.upload101Bean(bean);
    }
}
