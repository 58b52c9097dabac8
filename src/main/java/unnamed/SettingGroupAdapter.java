/*
 * Binds titled settings groups to an expandable list and handles each row tap. Switch rows flip
 * the item's checked flag and store it through ProtectionSettings, except the lock-screen switch,
 * which goes to ChargeLockerAPI; the other rows open a dialog, screen or store page. The advanced
 * protection row follows device admin: its confirm dialog either starts the admin screen for a
 * result or removes admin at once, and refresh re-reads the state afterwards. adminActive is the
 * state this adapter last saw, shared by refresh and the dialog callback.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.hi.security.R;
import com.hi.security.function.trafficmonitor.TrafficMonitorService;
import com.hi.security.function.menu.activity.MenuFeedbackActivity;
import com.hi.security.scan.result.IgnoreListActivity;
import com.jiubang.commerce.dyload.pl.chargelocker.ChargeLockerAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * The grouped settings list: switch rows store their state in ProtectionSettings, the other rows
 * open what they name.
 */
public class SettingGroupAdapter extends BaseExpandableListAdapter {
    /** Request code of the device admin screen; the activity refreshes on its result. */
    public static final int REQUEST_DEVICE_ADMIN = 4;
    private final List<SettingGroup> groups;
    private final Activity activity;
    private final ProtectionSettings settings;
    /**
     * Compared against in refresh so the success dialog shows only on a change from off to on.
     */
    private boolean adminActive;

    public SettingGroupAdapter(List<SettingGroup> groups, Activity activity) {
        this.groups = groups;
        this.activity = activity;
        settings = AppComponents.getInstance().getProtectionSettings();
        // Seeded from settings so an admin already active when the screen opens does not count as
        // a new grant.
        adminActive = settings.isAdvancedProtectionEnabled();
    }

    /**
     * Re-reads the advanced protection state after the device admin screen; a newly granted admin
     * shows the success dialog.
     */
    public void refresh() {
        boolean active = settings.isAdvancedProtectionEnabled();
        if (active && !adminActive && !activity.isFinishing()) {
            new AdvanceProtectionSuccessDialog(activity, false).show();
        }
        // No dialog is shown on a finishing activity, but the stored state and the row are still
        // updated.
        adminActive = active;
        // getChildView draws the row from its checked flag, so the flag must take the new state
        // before notifyDataSetChanged.
        SettingItem item = findItem(SettingItemType.ADVANCED_PROTECTION);
        if (item != null) {
            item.checked = active;
        }
        notifyDataSetChanged();
    }

    /**
     * Linear search over all groups; returns the first row of that type, or null when no group
     * holds one.
     */
    private SettingItem findItem(SettingItemType type) {
        for (SettingGroup group : groups) {
            for (SettingItem item : group.items) {
                if (item.type == type) {
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).items.size();
    }

    @Override
    public SettingGroup getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public SettingItem getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).items.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions serve as ids, so child ids repeat across groups; hasStableIds returns false so
        // the list does not rely on them.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A view is inflated only when the list offers none to recycle; everything shown is
        // re-bound below either way.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_setting_group, parent, false);
        }
        TextView title = ViewFinder.find(convertView, R.id.tv_setting_group_title);
        title.setText(getGroup(groupPosition).titleRes);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_setting_child, parent, false);
        }
        final SettingItem item = getChild(groupPosition, childPosition);
        TextView title = ViewFinder.find(convertView, R.id.tv_setting_item_title);
        final CheckBox box = ViewFinder.find(convertView, R.id.cb_setting_item_switch);
        title.setText(item.type.titleRes);
        // Visibility and checked state are set on every bind because a recycled view may come from
        // a row of the other kind.
        box.setVisibility(item.type.isSwitch ? View.VISIBLE : View.GONE);
        box.setChecked(item.checked);
        // The listener is replaced on each bind so a recycled view acts on the row it now shows,
        // not the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(item);
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private void onItemClick(SettingItem item) {
        // Cases that return leave the list as it is; cases that break have changed a checked flag
        // and reach notifyDataSetChanged so the switch redraws.
        switch (item.type) {
            case ADVANCED_PROTECTION:
                // The current flag decides which dialog is shown; the flag itself changes only in
                // the dialog's callback or in refresh.
                showAdvancedProtectionDialog(item.checked);
                return;
            case LOCK_SCREEN_DISPLAY:
                // This switch keeps its state in ChargeLockerAPI, not in ProtectionSettings.
                item.checked = !item.checked;
                ChargeLockerAPI.setLockerSwitch(activity, item.checked);
                break;
            case IGNORE_LIST:
                IgnoreListActivity.open(activity, 2);
                return;
            case LANGUAGE:
                showLanguageDialog();
                return;
            case UPDATE:
                AppUtils.openAppInStore(activity, activity.getPackageName());
                return;
            case ABOUT:
                showAboutDialog();
                return;
            case FEEDBACK:
                activity.startActivity(new Intent(activity, MenuFeedbackActivity.class));
                return;
            case USER_EXPERIENCE_PROGRAM:
                PrivacyUtil.openUserExperience(activity);
                return;
            case TRAFFIC_MONITORING:
                item.checked = !item.checked;
                settings.setEnabled(item.type, item.checked);
                // The screen-off monitor follows the switch at once
                if (item.checked) {
                    TrafficMonitorService.startMonitorIfEnabled(activity);
                } else {
                    activity.stopService(TrafficMonitorService.createIntent(activity));
                }
                break;
            default:
                // Every other type is a plain switch whose state ProtectionSettings stores under
                // the item's type.
                item.checked = !item.checked;
                settings.setEnabled(item.type, item.checked);
                break;
        }
        notifyDataSetChanged();
    }

    /**
     * Off: explains and opens the device admin screen. On: offers to keep it or to turn it off.
     */
    private void showAdvancedProtectionDialog(final boolean active) {
        AdvanceProtectionConfirmDialog dialog = new AdvanceProtectionConfirmDialog(activity, false, active ? 2 : 1);
        dialog.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onResult(boolean ok) {
                // Only two outcomes act: confirming while off starts the admin request, and
                // declining while on removes admin; the other two change nothing.
                if (!active && ok) {
                    // The row stays unchecked here; it turns on only when refresh runs after the
                    // admin screen returns.
                    activity.startActivityForResult(AppUtils.getAddDeviceAdminIntent(activity), REQUEST_DEVICE_ADMIN);
                } else if (active && !ok) {
                    AppUtils.removeDeviceAdmin(activity);
                    // Cleared so a later refresh does not compare against a stale true and miss a
                    // new grant.
                    adminActive = false;
                    SettingItem item = findItem(SettingItemType.ADVANCED_PROTECTION);
                    item.checked = false;
                    notifyDataSetChanged();
                }
            }
        });
        dialog.show();
    }

    private void showLanguageDialog() {
        final LanguageManager languageManager = AppComponents.getInstance().getLanguageManager();
        final ArrayList<ScanEntry> languages = languageManager.getLanguages();
        String[] names = new String[languages.size()];
        // -1 leaves no row preselected when no language matches.
        int checked = -1;
        ScanEntry current = languageManager.findLanguage(languageManager.getCurrentLanguage());
        for (int i = 0; i < names.length; i++) {
            names[i] = languages.get(i).getName();
            // Compared by reference: a row is preselected only when findLanguage returns the very
            // object that getLanguages listed.
            if (languages.get(i) == current) {
                checked = i;
            }
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.settings_language)
                .setSingleChoiceItems(names, checked, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The choice is stored by its key, e.g. language "pt" with country "BR"
                        // gives "pt_BR", and one without a country gives just "pt".
                        languageManager.setLanguage(languages.get(which).getKey());
                        notifyDataSetChanged();
                    }
                })
                .show();
    }

    private void showAboutDialog() {
        // Stays empty when the package lookup fails, so the dialog still shows with a blank
        // version.
        String version = "";
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            Logger2.d("SettingGroupAdapter", e.toString());
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.settings_about)
                .setMessage(activity.getString(R.string.settings_about_version, activity.getString(R.string.app_name), version))
                .setPositiveButton(R.string.common_ok, null)
                .show();
    }
}
