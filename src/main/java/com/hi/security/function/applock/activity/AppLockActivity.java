/*
 * Shows the app-lock screen: an expandable list with a system group, holding an optional generated
 * item plus a Wi-Fi switch item, and an apps group, plus a header entrance for intruder shots. The
 * locker group loads asynchronously, and onLockerLoaded then builds the list, checks usage-access
 * permission and wires up the intruder counters. Password setup runs through onActivityResult, and
 * granting usage access runs through a settings round trip polled by usageHandler. The pending
 * lock actions (selectedItem, refreshGroup0/1) are applied in onResume once a password and the
 * permission both exist. Search swaps the adapter's group contents with filtered copies taken from
 * the groupedItems snapshots.
 */
package com.hi.security.function.applock.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.hi.security.PremiumNewActivity;
import com.hi.security.R;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.hi.security.application.SecurityApplication;
import com.hi.security.common.ui.BaseRightTitle;
import com.hi.security.common.ui.RightTileWithTwoBtn;
import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.hi.security.function.applock.intruder.IntruderMainActivity;
import com.hi.security.function.applock.intruder.IntruderShotInfoActivity;
import com.hi.security.function.applock.model.bean.LockerGroup;
import com.hi.security.function.applock.model.bean.LockerItem;
import com.hi.security.function.applock.view.AppLockSearchBar;
import com.hi.security.privacy.PrivacyGuardActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.AccountUtils;
import unnamed.EventBusRegistry;
import unnamed.Logger2;
import unnamed.ItemClickCallback;
import unnamed.BaseController;
import unnamed.ConfirmDialog;
import unnamed.AlertDialogBuilder;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import unnamed.SelectionEvent;
import unnamed.ConfigChangedEvent;
import unnamed.AppComponents;
import unnamed.RecommendDialog;
import unnamed.MainMenuDialog;
import unnamed.AppLockAdapter;
import unnamed.AppLockGroup;
import unnamed.IntruderCountEvent;
import unnamed.LockerClosedEvent;
import unnamed.NewEntranceMarker;
import unnamed.PermissionChangeEvent;
import unnamed.LockStateEvent;
import unnamed.LockerGroupListener;
import unnamed.AppLockState;
import unnamed.WifiSwitchState;
import unnamed.IntruderRecord;
import unnamed.SystemItemFactory;
import unnamed.IntruderManager;
import unnamed.AppLockLauncher;
import unnamed.PremiumState;
import unnamed.UsageWatcher;
import unnamed.UsageWatcherCallback;
import unnamed.StatisticsUploader;
import unnamed.Statistics101Bean;
import unnamed.AppUtils;
import unnamed.ClickFilter;
import unnamed.IntruderFeature;

public class AppLockActivity extends PrivacyGuardActivity implements
        RightTileWithTwoBtn.OnLeftClickListener, RightTileWithTwoBtn.OnRightClickListener,
        ItemClickCallback {

    /**
     * Normal title bar; search mode hides it (INVISIBLE) and shows searchBar in its place.
     */
    private BaseRightTitle titleBar = null;
    private RightTileWithTwoBtn titleButtons;
    /**
     * Created lazily by ensureMenuDialog on the first menu toggle, so it stays null until then.
     */
    private MainMenuDialog menuDialog;

    private FloatingGroupExpandableListView listView;
    private ProgressWheel progressWheel;
    private View headerView;

    /**
     * Stays null until onLockerLoaded runs setupListView, which is why the search and resume paths
     * check it before use.
     */
    private AppLockAdapter adapter;
    private ClickFilter clickGuard;
    /**
     * Set from the load callback before onLockerLoaded is posted, so onResume and updateProgress
     * can tell whether to show the spinner.
     */
    private boolean dataLoaded = false;

    private LockerGroup lockerGroup;
    /**
     * Index 0 holds a copy of the system group's items and index 1 a copy of the apps group's
     * items. Search and restore rebuild the adapter's groups from these copies.
     */
    private List<List<LockerItem>> groupedItems;

    /**
     * Checked in onResume only when it is showing. That branch applies the pending lock to the
     * dialog instead of to the list adapter.
     */
    private RecommendDialog passwordDialog;
    /**
     * Blocks a second usage-permission dialog while one is open; the dialog's result listener
     * resets it.
     */
    private boolean permissionDialogShown = false;

    private UsageWatcher usageWatcher = null;

    /**
     * Read from the launch intent and later updated by onActivityResult. It gates both the menu
     * button and the applying of pending locks in onResume.
     */
    private boolean hasPassword = false;

    /**
     * True whenever the preference "key_gp_out_of_data" holds any value other than the -1 default.
     */
    private boolean gpOutOfData;

    private boolean isFreeUser;

    /**
     * Pending item to lock, set from outside through setSelectedItem. onResume locks it once a
     * password and usage access both exist.
     */
    private LockerItem selectedItem = null;

    private boolean passwordVerified = false;

    /**
     * Pending whole-group lock requests from markRefreshGroup, applied to the adapter in onResume
     * and then normally cleared.
     */
    private boolean refreshGroup0 = false;
    private boolean refreshGroup1 = false;
    /**
     * When true, onResume drops the pending selection after handling it. onActivityResult sets it
     * false so the pending lock outlives the resume that follows password setup, and onResume sets
     * it back to true each time.
     */
    private boolean keepSelection = true;
    private boolean passwordSetupPending = false;
    /**
     * Set when the user confirms the usage-permission dialog, and cleared either by the poller
     * once access is granted or by the next onResume.
     */
    private boolean awaitingUsageAccess = false;

    private AppLockSearchBar searchBar = null;
    /**
     * Lower-cased (Locale.US) and trimmed copy of the latest search text, exposed through
     * getSearchQuery.
     */
    private String searchQuery = "";
    private boolean searchActive = false;

    private IntruderEntranceHolder intruderEntranceHolder;
    /**
     * Static request to open the intruder page. The next onCreate of this activity consumes it and
     * resets it.
     */
    public static boolean pendingIntruderShow = false;

    private static final int MSG_WHAT_CHECK_USAGE = 0;
    private static final int MSG_WHAT_CHECK_USAGE_TIMEOUT = 1;
    /**
     * Polls for usage access after the settings page opens. CHECK_USAGE repeats every 500 ms until
     * checkUsageAccessGranted returns true, and TIMEOUT, posted 60 s after the first poll, cancels
     * every pending poll.
     */
    private Handler usageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == MSG_WHAT_CHECK_USAGE) {

                Logger2.log("jdoe", "MSG_WHAT_CHECK_USAGE");

                // Drops any queued duplicate so at most one poll is pending before the next one is
                // posted.
                usageHandler.removeMessages(MSG_WHAT_CHECK_USAGE);

                if (!checkUsageAccessGranted())
                    usageHandler.sendEmptyMessageDelayed(MSG_WHAT_CHECK_USAGE, 500);
            } else if (msg.what == MSG_WHAT_CHECK_USAGE_TIMEOUT) {

                Logger2.log("jdoe", "MSG_WHAT_CHECK_USAGE_TIMEOUT");

                usageHandler.removeMessages(MSG_WHAT_CHECK_USAGE);
                usageHandler.removeMessages(MSG_WHAT_CHECK_USAGE_TIMEOUT);
            }

        }
    };

    private TextWatcher searchWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Each keystroke re-filters the list right away, with no debounce.
            filterApps(s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };

    /**
     * One-shot subscriber on the application event bus. registerIntruderListener registers it, it
     * handles one IntruderCountEvent, then it unregisters itself until the next
     * registerIntruderListener call.
     */
    private final Object intruderCountListener = new Object() {

        public void onEventMainThread(IntruderCountEvent event) {

            // Update the intruder entrance counters
            IntruderManager intruderManager = IntruderManager
                    .getInstance(getApplicationContext());
            List<IntruderRecord> newShots = intruderManager.getNewRecords();
            List<IntruderRecord> allShots = intruderManager.getAllRecords();
            final int newShotCount = newShots.size();
            // updateCounts favours the new-shot count. For example, 5 records with 2 new shows the
            // new-count text with "2".
            intruderEntranceHolder.updateCounts(allShots.size(), newShotCount);

            if (newShotCount > 0) {
                reportIntruderReminder();
            }

            // Unregisters after one event, so later counts only arrive if registerIntruderListener
            // runs again.
            SecurityApplication.getEventBus().unregister(this);
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SecurityApplication.getEventBus().register(this);
        setContentView(R.layout.activity_applock_layout);

        // The first-entrance time is written each time this activity is created while the flag
        // still reads false.
        if (!AppComponents.getInstance().getPreferences().getBoolean("key_has_enter_app_locker_activity", false)) {
            long curTime = System.currentTimeMillis();
            AppComponents.getInstance().getPreferences().putLong("key_new_user_first_entrance_locker_activity_time", curTime);
        }

        // The activity subscribes to two buses: this registry here and the application event bus
        // above; onDestroy leaves both.
        EventBusRegistry.init(this);
        EventBusRegistry.getInstance().register((Object) this);

        Intent intent = getIntent();
        if (intent != null) {
            // Without the extra, showLocker defaults to true, so only callers such as the
            // usage-access poller (which passes false) skip registering the component.
            boolean showLocker = intent.getBooleanExtra(AppLockActivity.INTENT_EXTRA_SHOW_LOCKER, true);
            hasPassword = intent.getBooleanExtra(AppLockActivity.INTENT_EXTRA_HAS_PASSWORD, false);
            if (showLocker) {
                AppLockLauncher.getInstance().registerComponent(getComponentName());
            }
        }

        // The extra defaults to false, so this event is counted only for intents that
        // explicitly set it to true.
        boolean fromNotification = getIntent().getBooleanExtra("notification_click", false);
        if (fromNotification) {
            Statistics101Bean statisticsBean = new Statistics101Bean();
            statisticsBean.operateId = "vir_bom_pop";
            statisticsBean.entrance = "1";
            StatisticsUploader.upload101Bean(statisticsBean);
        }

        // initViews reads hasPassword to hide the menu button, so the extras must be parsed first.
        // It must also run before the load callback, because onLockerLoaded uses the views.
        initViews();

        AppLockState.getInstance().loadLockerGroup(new LockerGroupListener() {

            @Override
            public void onLoaded(LockerGroup lockerGroup) {
                // The callback may arrive off the main thread. The fields are set here, and the UI
                // work is posted to the main thread.
                AppLockActivity.this.lockerGroup = lockerGroup;
                dataLoaded = true;
                SecurityApplication.runOnMainThread(new Runnable() {
                    public void run() {
                        onLockerLoaded();
                    }
                });
            }

        });

        // Any of home, recent apps or screen off closes the screen through exitActivity, which
        // also posts LockerClosedEvent.
        usageWatcher = new UsageWatcher(this, new UsageWatcherCallback() {
            @Override
            public void onHomePressed() {
                exitActivity();
            }

            @Override
            public void onRecentAppsPressed() {
                exitActivity();
            }

            @Override
            public void onScreenOff() {
                exitActivity();
            }
        });

        initNewEntranceFlag();

        gpOutOfData = AppComponents.getInstance().getPreferences().getInt("key_gp_out_of_data", -1) != -1;
        // Free user means installed on or before the cutoff that AppUtils checks.
        isFreeUser = AppUtils.isInstalledAfter170Cutoff() ? false : true;

        if (pendingIntruderShow) {
            startActivity(new Intent(this, IntruderMainActivity.class));
            pendingIntruderShow = false;
        }
    }

    protected void onResume() {
        super.onResume();

        // 数据已经加载了，就不显示progress了。
        if (!dataLoaded)
            updateProgress();

        boolean hasUsagePermission = true;

        // Back from the usage-access settings: stop the poller and count a success if access is
        // now present.
        if (awaitingUsageAccess) {
            awaitingUsageAccess = false;
            usageHandler.removeMessages(MSG_WHAT_CHECK_USAGE);
            usageHandler.removeMessages(MSG_WHAT_CHECK_USAGE_TIMEOUT);
            if (AccountUtils.isApi22OrHigher()) {
                if (AppUtils.hasUsageAccessV22(getApplicationContext()))
                    reportUnlockSuccess();
            } else if (AccountUtils.isApi21OrHigher()) {
                if (AppUtils.hasUsageAccessV21(getApplicationContext()))
                    reportUnlockSuccess();
            }
        }

        // 没权限就不能锁呀
        if (AccountUtils.isApi21OrHigher()) {

            if (AccountUtils.isApi22OrHigher()) {
                if (!AppUtils.hasUsageAccessV22(getApplicationContext()))
                    hasUsagePermission = false;
            } else if (AccountUtils.isApi21OrHigher()) {
                if (!AppUtils.hasUsageAccessV21(getApplicationContext()))
                    hasUsagePermission = false;
            }
        }

        // Pending lock actions apply only when both conditions hold. Otherwise they wait for a
        // later resume if keepSelection was false.
        if (hasPassword && hasUsagePermission) {
            boolean hasPasswordDialog = passwordDialog != null && passwordDialog.isShowing();
            if (hasPasswordDialog) {
                if (passwordVerified) {
                    passwordDialog.lockAll();
                } else if (selectedItem != null) {
                    selectedItem.isLocked = true;

                    // 刷新列表
                    passwordDialog.refreshList();
                }
            } else {
                // adapter is null until the locker group has loaded, so pending locks requested
                // before then are not applied here.
                if (adapter != null) {
                    if (refreshGroup0)
                        adapter.lockGroup(0);
                    if (refreshGroup1)
                        adapter.lockGroup(1);
                    if (selectedItem != null)
                        adapter.lockItem(selectedItem);
                }
            }
        }

        // Normal path: pending selection and group flags last for one resume only. After password
        // setup they survive one extra resume, giving the user time to grant usage access.
        if (keepSelection) {
            selectedItem = null;
            passwordVerified = false;
            refreshGroup0 = false;
            refreshGroup1 = false;
        }

        keepSelection = true;

        // Cleared only once usage access is present; until then it stays true across resumes.
        if (passwordSetupPending) {
            if (hasUsagePermission)
                passwordSetupPending = false;
        }

    }

    public void onBackPressed() {
        // Back leaves search mode first; only a second press reaches the default behaviour.
        if (!exitSearchMode())
            super.onBackPressed();
    }

    /**
     * Returns true when it consumed the action by leaving search mode, and false when search was
     * not active.
     */
    private boolean exitSearchMode() {
        boolean ret = false;
        if (searchActive) {
            titleBar.setVisibility(View.VISIBLE);
            searchBar.setVisibility(View.GONE);
            searchBar.clearInput();
            searchBar.hideSoftInput();
            searchActive = false;
            if (adapter != null) {
                // The adapter is null before loading; in that case only the bar state resets.
                restoreGroupItems();
                restoreGroupTitles();
                adapter.notifyDataSetChanged();
            }
            ret = true;
        }

        return ret;
    }

    /**
     * Relies on groupedItems having one snapshot per adapter group in the same order (0 system, 1
     * apps). The snapshots are separate lists, so clearing the adapter's lists here does not empty
     * them.
     */
    private void restoreGroupItems() {
        int numOfGroups = adapter.getGroupCount();
        for (int i = 0; i < numOfGroups; i++) {
            adapter.getGroupAt(i).getItems().clear();
            adapter.getGroupAt(i).getItems().addAll(groupedItems.get(i));
        }
    }

    public void onDestroy() {
        EventBusRegistry.getInstance().unregister(this);
        SecurityApplication.getEventBus().unregister(this);
        super.onDestroy();

        // Removes every pending poll and timeout so the handler does not run for a destroyed
        // activity.
        usageHandler.removeCallbacksAndMessages(null);
        if (usageWatcher != null)
            usageWatcher.release();
        // The intruder listener is registered only on some paths, so it is unregistered here only
        // when still registered.
        if (SecurityApplication.getEventBus().isRegistered(intruderCountListener)) {
            SecurityApplication.getEventBus().unregister(intruderCountListener);
        }
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        if (menuDialog != null) {
            // Only the settings entry has an action, and a failed startActivity is ignored. The
            // menu is dismissed for every id.
            switch ((int) id) {
                case R.id.applock_menu_seting:
                    try {
                        Intent intent = new Intent(this, AppLockSettingActivity.class);
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                    break;
            }
            menuDialog.dismiss();
        }

    }

    @Override
    public void onLeftClick() {
        titleBar.setVisibility(View.INVISIBLE);
        searchBar.setVisibility(View.VISIBLE);
        searchBar.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard so it appears for the newly focused search bar.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        searchActive = true;

        Statistics101Bean statisticsBean = new Statistics101Bean();
        statisticsBean.operateId = "lock_sea_cli";
        statisticsBean.entrance = "2";

        StatisticsUploader.upload101Bean(statisticsBean);
    }

    @Override
    public void onRightClick() {
        toggleMenu();
    }

    /**
     * For each package name in the event, the first locker item with that package is marked
     * locked; names with no match are skipped. Needs lockerGroup and adapter, which exist only
     * after loading.
     */
    public void onEventMainThread(SelectionEvent event) {
        // Reflect selected recommend applications to current listview
        ArrayList<String> items = event.getPackageNames();
        String pkgName = null;
        for (int j = 0; j < items.size(); ++j) {
            pkgName = items.get(j);
            for (int k = 0; k < lockerGroup.getItems().size(); ++k) {
                if (lockerGroup.getItems().get(k).packageName.equals(pkgName)) {
                    lockerGroup.getItems().get(k).isLocked = true;
                    break;
                }
            }
        }

        adapter.notifyDataSetChanged();
    }

    private void initViews() {
        titleBar = (BaseRightTitle) findViewById(R.id.applock_title);
        titleBar.setBackText(R.string.activity_applock_title);
        titleBar.setBackgroundColor(getResources().getColor(R.color.menu_setting_title));
        titleBar.setOnBackClickListener(new BaseRightTitle.OnBackClickListener() {

            @Override
            public void onBackClick() {
                // The title back button also leaves search mode before it finishes the screen.
                if (!exitSearchMode()) {
                    if (!isFinishing())
                        finish();
                }
            }

        });

        titleButtons = (RightTileWithTwoBtn) LayoutInflater.from(this).inflate(R.layout.common_right_title_two_btn, titleBar, false);
        titleButtons.setRightImgRes(R.drawable.btn_menu);
        titleButtons.setLeftImgRes(R.drawable.applock_search);
        titleButtons.setOnLeftClickListener(this);
        titleButtons.setOnRightClickListener(this);

        // Without a password the menu button is hidden. onActivityResult shows it once setup
        // succeeds.
        if (!hasPassword)
            titleButtons.setRightBtnVisible(View.GONE);
        titleBar.setRightView(titleButtons);

        listView = (FloatingGroupExpandableListView) findViewById(R.id.applock_listview);
        progressWheel = (ProgressWheel) findViewById(R.id.applock_progress);
        searchBar = (AppLockSearchBar) findViewById(R.id.applock_search);
        searchBar.setOnBackClickListener(new AppLockSearchBar.OnBackClickListener() {

            @Override
            public void onBackClick() {
                if (!exitSearchMode())
                    finish();
            }

        });
        searchBar.setOnTextChangeListener(searchWatcher);
    }

    private void exitActivity() {
        SecurityApplication.getEventBus().post(new LockerClosedEvent());
        finish();
    }

    /**
     * Runs on the main thread after loading. dataLoaded is already true, so updateProgress hides
     * the spinner.
     */
    private void onLockerLoaded() {
        updateProgress();
        setupListView();
        // The first use initializes the lock state. Later uses instead prompt for usage access if
        // any app is already locked.
        if (!AppLockState.getInstance().isInitialized())
            AppLockState.getInstance().initialize();
        else
            showPermissionIfLocked();

        boolean isNewUser = !AppComponents.getInstance().getPreferences().getBoolean("key_is_enter_intruder_show_page", false);

        boolean hasUsagePermission = AppUtils.hasUsageAccess(SecurityApplication.getAppContext());
        // This override treats the permission as granted even when the check above failed.
        if (AccountUtils.skipUsageAccessCheck)
            hasUsagePermission = true;

        // Intruder counts are wired up for non-free users, or whenever gpOutOfData is set. The
        // shot page init runs only for a user who has not entered the intruder page and has the
        // permission.
        if (!isFreeUser || gpOutOfData) {
            if (isNewUser && hasUsagePermission) {
                IntruderShotInfoActivity.initShotPage();
            }

            registerIntruderListener();
        }
    }

    /**
     * Checks permission at most once, however many items are locked.
     */
    private void showPermissionIfLocked() {
        List<LockerItem> items = lockerGroup.getItems();
        for (LockerItem item : items) {
            if (item.isLocked) {
                ensureUsageAccess();
                break;
            }
        }

    }

    private void showUsagePermissionDialog() {
        if (!isFinishing()) {
            AlertDialogBuilder builder = new AlertDialogBuilder(this);
            // Height of 220 dp converted to pixels; for example, density 2.0 gives 440 px.
            builder.setContentHeight((int) (220 * getResources().getDisplayMetrics().density));
            builder.setConfirmColor(getResources().getColor(R.color.common_dialog_detail2_green));
            builder.setTitleText(R.string.app_lock_perm_settings_title);
            builder.setFirstMessage(R.string.app_lock_perm_settings_message);
            builder.setNoticeText(R.string.app_lock_notice_enable_usage_stats);
            builder.setConfirmText(R.string.app_lock_enable_usage_stats);
            builder.setCancelText(R.string.common_cancel);
            builder.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {

                @Override
                public void onResult(boolean ok) {
                    permissionDialogShown = false;

                    // Confirm opens the usage-access settings and starts polling. The flag is set
                    // right after, which is still before the first poll arrives 500 ms later on
                    // this same thread.
                    if (ok) {
                        startUsageAccessWatch();
                        awaitingUsageAccess = true;
                    }
                }
            });
            builder.show();

            Statistics101Bean statisticsBean = Statistics101Bean.create();
            statisticsBean.operateId = "lock_bom_pop";
            statisticsBean.entrance = String.valueOf("2");
            statisticsBean.tab = String.valueOf(0);
            StatisticsUploader.upload101Bean(statisticsBean);
        }
    }

    private void reportUnlockSuccess() {
        Statistics101Bean statisticsBean = Statistics101Bean.create();
        statisticsBean.operateId = "lock_sta_suc";
        StatisticsUploader.upload101Bean(statisticsBean);
    }

    /**
     * Returns true if the permission dialog is already open or was just opened. Returns false when
     * usage access is present, or on devices below API 21.
     */
    private boolean ensureUsageAccess() {
        if (!permissionDialogShown) {
            boolean needUsageAccess = false;
            if (AccountUtils.isApi22OrHigher()) {
                if (!AppUtils.hasUsageAccessV22(getApplicationContext()))
                    needUsageAccess = true;
            } else if (AccountUtils.isApi21OrHigher()) {
                if (!AppUtils.hasUsageAccessV21(getApplicationContext()))
                    needUsageAccess = true;
            }

            if (needUsageAccess) {
                showUsagePermissionDialog();
                permissionDialogShown = true;
                return true;
            }

            return false;
        }

        // the permission dialog is already showing
        return true;
    }

    /**
     * The system group must be added before the apps group, because filterApps and
     * restoreGroupTitles address them by index 0 and 1.
     */
    private void setupListView() {
        clickGuard = new ClickFilter();

        List<AppLockGroup> groups = new ArrayList<AppLockGroup>();
        List<LockerItem> appItems = lockerGroup.getItems();

        groupedItems = new ArrayList<List<LockerItem>>();
        addSystemGroup(groups, appItems);
        addAppsGroup(groups, appItems);

        adapter = new AppLockAdapter(groups, this);
        WrapperExpandableListAdapter headerAdapterWrapper = new WrapperExpandableListAdapter(adapter);

        // add recommend-header in listview
        headerView = LayoutInflater.from(this).inflate(R.layout.applock_recommend_header, null, false);
        // 入侵者入口
        View entrance = headerView.findViewById(R.id.applock_intruder_entrance_layout);
        // The intruder holder is created here, so registerIntruderListener does nothing until the
        // list exists.
        intruderEntranceHolder = new IntruderEntranceHolder(entrance);
        intruderEntranceHolder.updateStyle(gpOutOfData);
        headerView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        listView.addHeaderView(headerView);

        StatisticsUploader.uploadOperate("lock_ban_show");

        listView.setGroupIndicator(null);
        listView.setFloatingGroupEnabled(true);
        listView.setAdapter(headerAdapterWrapper);
        // Every group starts expanded, and the click listener below keeps them that way.
        for (int i = 0; i < groups.size(); i++)
            listView.expandGroup(i);

        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Consuming the click stops the list from collapsing a group.
                return true; //forbid expand/collapse
            }
        });
    }

    private void addAppsGroup(List<AppLockGroup> groups, List<LockerItem> appItems) {
        AppLockGroup normalGroup = new AppLockGroup(appItems, getResources().getString(R.string.activity_applock_group_apps));
        groups.add(normalGroup);

        // The snapshot is a separate ArrayList, so search can clear the adapter's group list and
        // rebuild it from this copy.
        List<LockerItem> items2 = new ArrayList<LockerItem>(appItems);
        groupedItems.add(items2);
    }

    /**
     * The system group has one or two items: the factory item when it returns non-null, then the
     * Wi-Fi item in every case.
     */
    private void addSystemGroup(List<AppLockGroup> groups, List<LockerItem> appItems) {
        List<LockerItem> items = new ArrayList<LockerItem>();

        // 根据appItems获取项目并加入
        LockerItem item = SystemItemFactory.create(appItems);
        if (item != null)
            items.add(item);

        // WIFI开关
        items.add(createWifiItem());

        AppLockGroup group = new AppLockGroup(items, getResources().getString(R.string.activity_applock_group_title_system));
        groups.add(group);

        List<LockerItem> items2 = new ArrayList<LockerItem>(items);
        groupedItems.add(items2);

    }

    private LockerItem createWifiItem() {
        LockerItem item = new LockerItem();
        item.setLabel(getResources().getString(R.string.activity_applock_wifi));

        // The row's lock state mirrors the Wi-Fi switch state at the time the list is built.
        boolean locked = WifiSwitchState.isLocked();
        item.isLocked = locked;
        // A fixed package and action pair marks this row instead of an installed app's package.
        item.setTarget("fake.item.paakage", "action.switch.wifi");

        return item;
    }

    private void updateProgress() {
        if (dataLoaded) {
            if (progressWheel.isSpinning())
                progressWheel.stopSpinning();

            progressWheel.setVisibility(View.INVISIBLE);
        } else {
            progressWheel.setVisibility(View.VISIBLE);
            progressWheel.spin();
        }
    }

    private void ensureMenuDialog() {
        if (menuDialog == null) {
            menuDialog = new MainMenuDialog(this);
            menuDialog.setOnItemClickListener(this);
        }
    }

    private void toggleMenu() {
        if (!isFinishing()) {
            ensureMenuDialog();
            if (menuDialog.isShowing()) {
                menuDialog.dismiss();
            } else {
                menuDialog.showMenu();
            }
        }
    }

    public static final String INTENT_EXTRA_SHOW_LOCKER = "intent_extra_show_locker";
    public static final String INTENT_EXTRA_HAS_PASSWORD = "intent_extra_has_password";

    /**
     * Used by the usage-access poller with the application context. Because that context is not an
     * Activity, NEW_TASK is added, as Android needs to start an activity from outside one.
     */
    public static Intent createIntent(Context context, boolean showLocker, boolean hasPassword) {
        Intent intent = new Intent();
        intent.setClass(context, AppLockActivity.class);
        intent.putExtra(INTENT_EXTRA_SHOW_LOCKER, showLocker);
        intent.putExtra(INTENT_EXTRA_HAS_PASSWORD, hasPassword);
        if (!(context instanceof Activity))
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private void startPasswordSetup() {
        Intent intent = InitializationPasswordActivity.createIntent(this);
        startActivityForResult(intent, 0);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is read; the request code of 0 is not checked.
        switch (resultCode) {
            case RESULT_OK:
                if (data != null) {
                    hasPassword = data.getBooleanExtra(INTENT_EXTRA_HAS_PASSWORD, false);

                    // After a successful setup, ask for usage access if it is missing, keep the
                    // pending selection through the next resume, and show the menu button.
                    if (hasPassword) {
                        ensureUsageAccess();

                        keepSelection = false;
                        titleButtons.setRightBtnVisible(View.VISIBLE);

                        passwordSetupPending = true;
                    }
                }
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(PermissionChangeEvent event) {
        registerIntruderListener();
    }

    public void onEventMainThread(LockStateEvent event) {
        registerIntruderListener();
    }

    /**
     * Re-reads the same preference as onCreate, so later intruder-entrance clicks use the new
     * value.
     */
    public void onEventMainThread(ConfigChangedEvent event) {
        gpOutOfData = AppComponents.getInstance().getPreferences().getInt("key_gp_out_of_data", -1) != -1;
    }

    /**
     * Returns true when it started password setup or a permission dialog is up. Returns false only
     * when a password exists and no permission dialog was needed.
     */
    public boolean checkOrSetPassword() {
        if (!hasPassword) {
            startPasswordSetup();
            return true;
        } else
            return ensureUsageAccess();

    }

    public void setSelectedItem(LockerItem item) {
        selectedItem = item;
    }

    /**
     * Any index other than 0 marks group 1; for example, 5 sets refreshGroup1.
     */
    public void markRefreshGroup(int groupIndex) {
        if (groupIndex == 0)
            refreshGroup0 = true;
        else
            refreshGroup1 = true;

    }

    /**
     * A non-empty query clears every group and puts matching apps-snapshot items into group 0
     * under the apps title, leaving group 1 empty. System items are never searched. For example, "
     * Ma " becomes "ma", which matches the label "Maps".
     */
    private void filterApps(String query) {
        if (adapter != null) {
            query = query.trim();
            searchQuery = query.toString().toLowerCase(Locale.US);

            // Whitespace-only input counts as empty and restores the full list.
            if (query.equals("")) {
                restoreGroupItems();
                restoreGroupTitles();
            } else {
                // remove search group items
                int numOfGroups = adapter.getGroupCount();
                for (int i = numOfGroups - 1; i >= 0; i--) {
                    adapter.getGroupAt(i).getItems().clear();
                }

                // add search group items
                int numOfApps = groupedItems.get(1).size();
                for (int i = 0; i < numOfApps; i++) {
                    String searchKey = groupedItems.get(1).get(i).getLabel().toLowerCase(Locale.US);
                    if (searchKey.contains(searchQuery)) {
                        adapter.getGroupAt(0).getItems().add(
                                groupedItems.get(1).get(i));
                    }
                }

                // update search group title
                adapter.getGroupAt(0).setName(getResources().getString(R.string.activity_applock_group_apps));
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Assumes exactly the two groups built in setupListView.
     */
    private void restoreGroupTitles() {
        adapter.getGroupAt(0).setName(getResources().getString(R.string.activity_applock_group_title_system));
        adapter.getGroupAt(1).setName(getResources().getString(R.string.activity_applock_group_apps));
    }

    public String getSearchQuery() {
        return searchQuery;
    }

    /**
     * Polling starts 500 ms after the settings page opens; the 60 s timeout then cancels it if
     * access is never granted.
     */
    private void startUsageAccessWatch() {
        AppUtils.openUsageAccessSettings(SecurityApplication.getAppContext());
        usageHandler.sendEmptyMessageDelayed(MSG_WHAT_CHECK_USAGE, 500);
        usageHandler.sendEmptyMessageDelayed(MSG_WHAT_CHECK_USAGE_TIMEOUT, 60 * 1000);
    }

    private boolean checkUsageAccessGranted() {
        boolean granted = false;
        // Returns false whenever the activity is not waiting, so a stale poll stops nothing but
        // also grants nothing.
        if (awaitingUsageAccess) {
            if (AccountUtils.isApi22OrHigher())
                granted = AppUtils.hasUsageAccessV22(getApplicationContext());
            else if (AccountUtils.isApi21OrHigher())
                granted = AppUtils.hasUsageAccessV21(getApplicationContext());

            if (granted) {
                awaitingUsageAccess = false;
                // Relaunches this screen through the application context with showLocker false and
                // hasPassword true. createIntent adds NEW_TASK because that context is not an
                // Activity.
                Intent intent = AppLockActivity.createIntent(SecurityApplication
                        .getAppContext(), false, true);
                SecurityApplication.getAppContext().startActivity(intent);
                reportUnlockSuccess();
            }

        }

        return granted;
    }

    public List<List<LockerItem>> getGroupedItems() {
        return groupedItems;
    }

    private void initNewEntranceFlag() {
        AppComponents.getInstance().getPreferences().putBoolean("key_app_locker_function_entrance_new", false);

        SecurityApplication.postEvent(new NewEntranceMarker());
    }

    /* 入侵者自拍 */
    private void registerIntruderListener() {
        // Events that arrive before setupListView are ignored, because the holder does not exist
        // yet.
        if (intruderEntranceHolder == null) {
            return;
        }
        if (!SecurityApplication.getEventBus().isRegistered(intruderCountListener)) {
            SecurityApplication.getEventBus().register(intruderCountListener);
        }
        IntruderManager.getInstance(getApplicationContext()).refresh();
    }

    /**
     * Controls the header entrance row and is built once per list setup. The row's visibility, its
     * two counters and its click destination depend on the activity's isFreeUser and gpOutOfData
     * values.
     */
    class IntruderEntranceHolder extends BaseController {
        private TextView newCountView;
        private TextView allCountView;

        public IntruderEntranceHolder(View view) {
            setRootView(view);

            newCountView = (TextView) findView(R.id.applock_intruder_entrance_new_count_view);
            // Both counters start hidden and stay hidden until updateCounts shows one of them.
            newCountView.setVisibility(View.GONE);
            allCountView = (TextView) findView(R.id.applock_intruder_entrance_all_count_view);
            allCountView.setVisibility(View.GONE);

            ImageView arrowView = (ImageView) findView(R.id.applock_intruder_entrance_arrow_view);
            arrowView.setColorFilter(0xDAFFFFFF, PorterDuff.Mode.SRC_ATOP);

            getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // clickGuard filters rapid repeat taps on the row so that at most one launch
                    // happens for them.
                    if (!clickGuard.isFastClick(getRootView())) {
                        reportEntryClick();
                        // The premium page opens only for a free user with gpOutOfData false and
                        // no app-lock permission; every other case opens the intruder list.
                        Intent intent = new Intent(AppLockActivity.this, isFreeUser && !gpOutOfData && !isPremiumUser() ? PremiumNewActivity.class : IntruderMainActivity.class);
                        // The guide index extra is added whenever gpOutOfData is false, whichever
                        // page opens.
                        if(!gpOutOfData){
                            intent.putExtra("guide_index", 4);
                        }
                        startActivity(intent);
                    }

                }
            });
            if (!IntruderFeature.isEnabled()) {
                setVisibility(View.GONE);
            }
        }

        private boolean isPremiumUser() {
            return PremiumState.hasAppLockPermission();
        }

        private void reportEntryClick() {
            Statistics101Bean statBean = Statistics101Bean.create();
            statBean.operateId = "lock_inv_cli";
            // Tab "1" when the new-shot counter was visible at the time of the click, otherwise
            // "0".
            statBean.tab = newCountView.getVisibility() == View.VISIBLE ? "1" : "0";
            StatisticsUploader.upload101Bean(statBean);
        }

        public void updateStyle(boolean outOfData) {
            TextView title = (TextView) findView(R.id.applock_intruder_entrance_title);
            ImageView iconView = (ImageView) findView(R.id.applock_intruder_entrance_icon);
            ImageView premiumView = (ImageView) findView(R.id.applock_intruder_entrance_premium);

            iconView.setImageResource(R.drawable.menu_intruder);
            title.setTextColor(getResources().getColor(R.color.intruder_title_premium));
            newCountView.setTextColor(getResources().getColor(R.color.intruder_title_premium));
            allCountView.setTextColor(getResources().getColor(R.color.intruder_title_premium));

            // The premium badge is hidden when outOfData is true but keeps its space, as INVISIBLE
            // does.
            if (outOfData) {
                premiumView.setVisibility(View.INVISIBLE);
            } else {
                premiumView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * At most one counter is visible at a time. For example, (5, 0) shows the all-count with
         * "5", and (0, 0) hides both.
         */
        void updateCounts(int allCount, int newCount) {
            if (newCount > 0) {
                allCountView.setVisibility(View.GONE);
                newCountView.setVisibility(View.VISIBLE);
                newCountView.setText(Html.fromHtml(getResources().getString(
                        R.string.app_lock_new_intruders, String.valueOf(newCount))));
            } else if (allCount > 0) {
                newCountView.setVisibility(View.GONE);
                allCountView.setVisibility(View.VISIBLE);
                allCountView.setText(getResources().getString(
                        R.string.app_lock_all_intruders, String.valueOf(allCount)));
            } else {
                newCountView.setVisibility(View.GONE);
                allCountView.setVisibility(View.GONE);
            }

        }

    }

    private void reportIntruderReminder() {

        // Reported from the count listener each time it sees at least one new shot.
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "lock_inv_rem";
        bean.tab = "2";

        StatisticsUploader.upload101Bean(bean);
    }

}
