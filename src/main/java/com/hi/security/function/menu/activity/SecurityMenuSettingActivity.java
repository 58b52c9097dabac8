/*
 * Settings screen that lists protection options as groups in a list that stays expanded. Each
 * group is built from SettingItems whose switch states come from ProtectionSettings or the
 * charge-locker API, and SettingGroupAdapter draws and handles them. The lock-screen group appears
 * only when the locker switch may be shown and no pay state is stored, and the traffic group only
 * for A/B test user "c". onResume redraws the list, and a successful device-admin result asks the
 * adapter to refresh.
 */
package com.hi.security.function.menu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import com.hi.security.R;
import com.hi.security.abtest.ABTest;
import com.hi.security.activity.BaseActivity;
import com.hi.security.application.SecurityApplication;
import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.jiubang.commerce.dyload.pl.chargelocker.ChargeLockerAPI;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppComponents;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import unnamed.Logger2;
import unnamed.ProtectionSettings;
import unnamed.SettingGroup;
import unnamed.SettingGroupAdapter;
import unnamed.SettingItem;
import unnamed.SettingItemType;
import unnamed.ViewFinder;

public class SecurityMenuSettingActivity extends BaseActivity {

    /**
     * Created in initGroupList; onResume skips the redraw while it is still null.
     */
    private SettingGroupAdapter adapter;
    private ProtectionSettings settings;
    private ArrayList<SettingGroup> groups;
    private FloatingGroupExpandableListView groupList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_setting);
        initGroupList();
    }

    private void initGroupList() {
        initToolbar();

        groupList = (FloatingGroupExpandableListView) findViewById(R.id.container_setting_setting);
        // settings must be set before buildGroups, which reads every switch state from it.
        settings = AppComponents.getInstance().getProtectionSettings();

        groups = new ArrayList<>();
        buildGroups();

        adapter = new SettingGroupAdapter(groups, this);
        WrapperExpandableListAdapter wrapper = new WrapperExpandableListAdapter(adapter);
        groupList.setGroupIndicator(null);
        groupList.setFloatingGroupEnabled(false);
        groupList.setAdapter(wrapper);
        // Returning true consumes group clicks, so tapping a header does not collapse its group.
        groupList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        // Every group is expanded once at setup, and because group clicks are consumed above, they
        // stay expanded.
        final int groupCount = wrapper.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            groupList.expandGroup(i);
        }
    }

    private void initToolbar() {
        Toolbar toolbar = ViewFinder.find(this, R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.actionbar_back);
        setSupportActionBar(toolbar);
        setupActionBar();
    }

    /**
     * Also called from onRefreshUi, so it reloads the title string and reapplies the white title
     * color, looking the toolbar up again by id each time.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(R.string.common_settings);
        }
        Toolbar toolbar = ViewFinder.find(this, R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
            // The toolbar's up arrow acts like the back key.
            case android.R.id.home:
                onBackPressed();
                ret = true;
                break;

            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    private void buildGroups() {
        List<SettingItem> antiVirusChildren = new ArrayList<>(3);

        antiVirusChildren.add(new SettingItem(SettingItemType.REAL_TIME_PROTECTION, settings.isRealTimeProtectionEnabled()));
        antiVirusChildren.add(new SettingItem(SettingItemType.PERMISSION_ALARM, settings.isPermissionAlarmEnabled()));
        antiVirusChildren.add(new SettingItem(SettingItemType.ADVANCED_PROTECTION, settings.isAdvancedProtectionEnabled()));
        antiVirusChildren.add(new SettingItem(SettingItemType.IGNORE_LIST, false));
        SettingGroup virusScannerGroup = new SettingGroup(antiVirusChildren, R.string.settings_group_anti_virus);

        List<SettingItem> privacyCleanerChildren = new ArrayList<>(3);
        privacyCleanerChildren.add(new SettingItem(SettingItemType.BROWSER_HISTORY, settings.isBrowserHistoryEnabled()));
        privacyCleanerChildren.add(new SettingItem(SettingItemType.SEARCH_HISTORY, settings.isSearchHistoryEnabled()));
        privacyCleanerChildren.add(new SettingItem(SettingItemType.CLIPBOARD_CONTENT, settings.isClipboardContentEnabled()));
        SettingGroup privacyCleanerGroup = new SettingGroup(privacyCleanerChildren, R.string.settings_group_privacy_cleaner);

        List<SettingItem> wifiSecurityChildren = new ArrayList<>(3);
        wifiSecurityChildren.add(new SettingItem(SettingItemType.WIFI_STRANGE, settings.isWifiStrangeEnabled()));
        wifiSecurityChildren.add(new SettingItem(SettingItemType.WIFI_RISK, settings.isWifiRiskEnabled()));
        wifiSecurityChildren.add(new SettingItem(SettingItemType.WIFI_AUTO_SCAN, settings.isWifiAutoScanEnabled()));
        SettingGroup wifiSecurityGroup = new SettingGroup(wifiSecurityChildren, R.string.settings_group_wifi_security);

        List<SettingItem> ongoingChildren = new ArrayList<>(1);
        ongoingChildren.add(new SettingItem(SettingItemType.ONGOING_NOTIFICATION, settings.isOngoingNotificationEnabled()));
        SettingGroup ongoingGroup = new SettingGroup(ongoingChildren, R.string.settings_group_ongoing_notification);

        // The lock-screen group is added only when the locker API allows the switch and
        // "key_gp_out_of_data" is unset, meaning its stored int is still the default -1. Its
        // switch starts from the locker's current state, not from ProtectionSettings.
        boolean showLockerSwitch = ChargeLockerAPI.canShowUserLockerSwitch(getApplicationContext());
        boolean currentLockerStatus = ChargeLockerAPI.getLockerSwitch(SecurityApplication.getAppContext());
        boolean hasPayState  = AppComponents.getInstance().getPreferences().getInt("key_gp_out_of_data", -1) !=-1;
        Logger2.i("SecurityMenuSetting", "charge state admob: " + showLockerSwitch + " pay: " + hasPayState + " switch: " + currentLockerStatus);
        List<SettingItem> lockScreenDisplayChildren = new ArrayList<>(1);
        lockScreenDisplayChildren.add(new SettingItem(SettingItemType.LOCK_SCREEN_DISPLAY, currentLockerStatus));
        SettingGroup lockScreenDisplayGroup = new SettingGroup(lockScreenDisplayChildren, R.string.settings_charge_booster);

        List<SettingItem> screenOffChildren = new ArrayList<>(1);
        screenOffChildren.add(new SettingItem(SettingItemType.TRAFFIC_MONITORING, settings.isTrafficMonitoringEnabled()));
        SettingGroup trafficMonitoringGroup = new SettingGroup(screenOffChildren, R.string.settings_group_screen_off_protect);

        List<SettingItem> generalChildren = new ArrayList<>(6);
        generalChildren.add(new SettingItem(SettingItemType.LANGUAGE, false));
        generalChildren.add(new SettingItem(SettingItemType.UPDATE, false));
        generalChildren.add(new SettingItem(SettingItemType.ABOUT, false));
        generalChildren.add(new SettingItem(SettingItemType.FEEDBACK, false));
        generalChildren.add(new SettingItem(SettingItemType.USER_EXPERIENCE_PROGRAM, false));
        SettingGroup generalGroup = new SettingGroup(generalChildren, R.string.settings_group_general);


        // Groups appear in the order they are added: anti-virus, privacy cleaner, Wi-Fi, ongoing
        // notification, then the optional lock-screen and traffic groups, and general always last.
        groups.add(virusScannerGroup);
        groups.add(privacyCleanerGroup);
        groups.add(wifiSecurityGroup);
        groups.add(ongoingGroup);
        if (showLockerSwitch&&!hasPayState) {
            groups.add(lockScreenDisplayGroup);
        }
        // Traffic monitoring is shown only to A/B test user "c".
        if (ABTest.getInstance().isTestUser("c")) {
            groups.add(trafficMonitoringGroup);
        }


        groups.add(generalGroup);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws with the items already built; the group list is not rebuilt here, so a group
        // shown or hidden by the locker or A/B checks changes only on a new onCreate.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the device-admin request returning RESULT_OK triggers a refresh.
        if (requestCode == SettingGroupAdapter.REQUEST_DEVICE_ADMIN && resultCode == Activity.RESULT_OK) {
            // Refresh
            adapter.refresh();
        }
    }

    @Override
    protected void onRefreshUi() {
        // Only the action bar is redone; the list keeps the groups built in onCreate.
        super.onRefreshUi();
        // Refresh
        setupActionBar();
    }
}
