/*
 * Binds groups of lockable app entries to an expandable list, where every group header and every
 * app row carries a lock toggle. Unlocking applies at once, while locking first calls the
 * activity's checkOrSetPassword and goes ahead only when it returns false. A change is written in
 * order to the item flags, to AppLockState and to the per-item side effects in updateLockState,
 * and then the list is redrawn. Row taps and lockItem also change every item in the activity's
 * grouped lists that shares the package name. Recommended package names load on a background
 * thread and affect only row summaries once they arrive.
 */
package unnamed;

import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hi.security.R;
import com.hi.security.activity.view.GroupSelectBox;
import com.hi.security.application.SecurityApplication;
import com.hi.security.function.applock.activity.AppLockActivity;
import com.hi.security.function.applock.model.bean.LockerItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Lock state lives in three places: LockerItem.isLocked, AppLockState and the select box. Each
 * click path updates all three before notifyDataSetChanged.
 */
public class AppLockAdapter extends ExpandableGroupAdapter<AppLockGroup> {

    /**
     * Host activity: it supplies the search query, the password check and the grouped item lists
     * for package matching, and it is told the pending group or item before a lock attempt.
     */
    private AppLockActivity activity;

    /**
     * Stays null until the background load started in the constructor finishes; updateSummary
     * checks for null, so rows bound earlier simply lack the recommended summary.
     */
    private List<String> recommendedPackages;

    /**
     * A single span instance shared by every row's search highlight.
     */
    private ForegroundColorSpan highlightSpan;

    public AppLockAdapter(List<AppLockGroup> groupList, AppLockActivity activity) {
        super(groupList, activity);

        this.highlightSpan = new ForegroundColorSpan(0xff8cc152);
        this.activity = activity;

        // The package list is fetched off the main thread, then assigned and followed by a redraw
        // on the main thread, so the field is written on the thread that binds the rows.
        SecurityApplication.execute(new Runnable() {
            @Override
            public void run() {
                final List<String> packages = Arrays.asList(SystemItemFactory.getRecommendedPackages(AppLockAdapter.this.activity));
                SecurityApplication.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        recommendedPackages = packages;
                        notifyDataSetChanged();
                    }
                });
            }
        });

    }

    @Override
    public View createGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final GroupViewHolder viewHolder;

        // A new header gets its views and click listener once; recycled headers keep them, so the
        // listener must not rely on the groupPosition it was created with.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_applock_group, parent, false);

            viewHolder = new GroupViewHolder();
            viewHolder.group = groups.get(groupPosition);
            viewHolder.title = (TextView) convertView.findViewById(R.id.activity_applock_group_title);
            viewHolder.selectBox = (GroupSelectBox) convertView.findViewById(R.id.activity_applock_group_selectbox);
            viewHolder.selectBox.setImageSource(R.drawable.applock_unlock, R.drawable.applock_unlock, R.drawable.applock_lock);

            viewHolder.selectBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Read from the holder, which every bind updates, because a recycled header
                    // may now show a different group than when this listener was made.
                    final int groupPosition = viewHolder.position;
                    // 当前组内所有子项都被选中，则点击后全部不选中
                    if (viewHolder.selectBox.getState() == GroupSelectBox.SelectState.ALL_SELECTED) {
                        // Unlocking needs no password: box state, AppLockState, each item's flag,
                        // then side effects such as clearing the Wi-Fi switch lock.
                        viewHolder.selectBox.setState(GroupSelectBox.SelectState.NONE_SELECTED);

                        AppLockState.getInstance().unlockItems(groups.get(groupPosition).getItems()
                                .toArray(new LockerItem[groups.get(groupPosition).getItemCount()]));

                        for (int i = 0; i < groups.get(groupPosition).getItemCount(); i++) {
                            groups.get(groupPosition).getItemAt(i).isLocked = false;
                        }
                        setLockStateForList(false, groups.get(groupPosition).getItems());
                        StatisticsUploader.uploadOperateWithEntrance("lock_cha_cli", "2");
                        notifyDataSetChanged();
                    } else {
                        // Records the group with the activity before the password check; when
                        // checkOrSetPassword returns true nothing more happens here, and lockGroup
                        // holds the same lock sequence.
                        activity.markRefreshGroup(groupPosition);
                        // 检查是否设置了安全密码
                        if (!activity.checkOrSetPassword()) {
                            // Reached only when checkOrSetPassword returns false; mirrors the
                            // unlock branch with locked set to true and statistic value "1"
                            // instead of "2".
                            viewHolder.selectBox.setState(GroupSelectBox.SelectState.ALL_SELECTED);

                            AppLockState.getInstance().lockItems(groups.get(groupPosition).getItems()
                                    .toArray(new LockerItem[groups.get(groupPosition).getItemCount()]));

                            for (int i = 0; i < groups.get(groupPosition).getItemCount(); i++) {
                                groups.get(groupPosition).getItemAt(i).isLocked = true;
                            }
                            setLockStateForList(true, groups.get(groupPosition).getItems());
                            StatisticsUploader.uploadOperateWithEntrance("lock_cha_cli", "1");
                            notifyDataSetChanged();
                        }
                    }
                }
            });

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) convertView.getTag();
            viewHolder.group = groups.get(groupPosition);
        }

        // Refreshed on every bind so the click listener above acts on the group this header shows
        // now.
        viewHolder.position = groupPosition;
        viewHolder.title.setText(viewHolder.group.getName());

        // 若组内所有子项全部被选中，为选择框加上全选标志
        List<LockerItem> groupList = groups.get(groupPosition).getItems();

        // Null entries are skipped, so an empty group, or one whose non-null items are all locked,
        // counts as all selected; for example, items [locked, null, locked] give ALL_SELECTED.
        boolean isAllSelected = true;
        for (LockerItem item : groupList) {
            if (item != null && !item.isLocked) {
                isAllSelected = false;
                break;
            }
        }

        if (isAllSelected) {
            viewHolder.selectBox.setState(GroupSelectBox.SelectState.ALL_SELECTED);
        } else {
            viewHolder.selectBox.setState(GroupSelectBox.SelectState.NONE_SELECTED);
        }

        // 空的组隐藏起来，不显示
        if (groups.get(groupPosition).getItems().isEmpty()) {
            // Empty groups stay in the adapter but are collapsed out of the layout.
            convertView.setVisibility(View.GONE);
        } else {
            convertView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public View createChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                  final ViewGroup parent) {

        ChildViewHolder viewHolder;
        // One listener is built per new row and shared by the box and the whole row, so a tap
        // anywhere on the row toggles it.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.activity_applock_item, parent, false);
            viewHolder = new ChildViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.activity_applock_item_icon);
            viewHolder.appName = (TextView) convertView.findViewById(R.id.activity_applock_item_appname);
            viewHolder.selectBox = (GroupSelectBox) convertView.findViewById(R.id.activity_applock_item_selectbox);
            viewHolder.summary = (TextView) convertView.findViewById(R.id.activity_applock_item_appname_summary);
            viewHolder.selectBox.setImageSource(R.drawable.applock_unlock, R.drawable.applock_unlock, R.drawable.applock_lock);

            viewHolder.clickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 状态为选中则点击之后置为未选中状态
                    if (viewHolder.selectBox.getState() == GroupSelectBox.SelectState.ALL_SELECTED) {

                        viewHolder.selectBox.setState(GroupSelectBox.SelectState.NONE_SELECTED);
                        // Gathers every item in the activity's grouped lists with the same package
                        // name so that copies of one app in several groups change together; when
                        // the activity has no grouped lists this returns null and only the tapped
                        // item changes.
                        List<LockerItem> list = findSameComponentItems(viewHolder.item);
                        if (list != null) {
                            for (int i = 0; i < list.size(); i++) {
                                list.get(i).isLocked = false;
                            }
                            AppLockState.getInstance().unlockItems(list.toArray(new LockerItem[list.size()]));
                        } else {
                            viewHolder.item.isLocked = false;
                            AppLockState.getInstance().unlockItems(viewHolder.item);
                        }
                        // Side effects and statistics use only the tapped item, not every package
                        // match.
                        updateLockState(false, viewHolder.item);
                        StatisticsUploader.uploadOperateWithEntrance("lock_cha_cli", "2");
                    } else {
                        // Records the tapped item with the activity before the password check;
                        // lockItem repeats this branch's lock steps.
                        activity.setSelectedItem(viewHolder.item);
                        // 检查是否设置了安全密码
                        if (!activity.checkOrSetPassword()) {

                            viewHolder.selectBox.setState(GroupSelectBox.SelectState.ALL_SELECTED);
                            List<LockerItem> list = findSameComponentItems(viewHolder.item);
                            if (list != null) {
                                for (int i = 0; i < list.size(); i++) {
                                    list.get(i).isLocked = true;
                                }
                                AppLockState.getInstance().lockItems(list.toArray(new LockerItem[list.size()]));
                            } else {
                                viewHolder.item.isLocked = true;
                                AppLockState.getInstance().lockItems(viewHolder.item);
                            }
                            updateLockState(true, viewHolder.item);
                            StatisticsUploader.uploadOperateWithEntrance("lock_cha_cli", "1");
                        }
                    }
                    // Runs on every tap, even when locking was blocked, so each box is redrawn
                    // from its item's isLocked flag.
                    notifyDataSetChanged();
                }
            };

            viewHolder.selectBox.setOnClickListener(viewHolder.clickListener);

            convertView.setOnClickListener(viewHolder.clickListener);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ChildViewHolder) convertView.getTag();
        }

        // The item is rebound on every call, so the shared listener always acts on what the row
        // shows at click time.
        viewHolder.item = groups.get(groupPosition).getItemAt(childPosition);

        updateSummary(viewHolder);

        // The Wi-Fi switch item uses a fixed drawable; any other item's icon is loaded by package
        // name.
        if (!applyWifiIcon(viewHolder)) {
            EventBusRegistry.getInstance().loadIcon(viewHolder.item.packageName, viewHolder.icon);
        }

        if (activity.getSearchQuery().equals("")) {
            viewHolder.appName.setText(viewHolder.item.getLabel());
        } else {
            SpannableString ss = new SpannableString(viewHolder.item.getLabel());
            // The label is lowercased with Locale.US and searched for the query as given, so a
            // query with upper-case letters finds no match; only the first match is highlighted,
            // for example label "Gallery" and query "lle" give sPos 2 and a span over [2, 5).
            int sPos = viewHolder.item.getLabel().toLowerCase(Locale.US).indexOf(activity.getSearchQuery());
            if (sPos != -1) {
                ss.setSpan(highlightSpan, sPos, sPos + activity.getSearchQuery().length(), SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            viewHolder.appName.setText(ss);
        }

        // The box is always reset from the item flag because recycled rows carry the previous
        // item's state.
        if (viewHolder.item.isLocked) {
            viewHolder.selectBox.setState(GroupSelectBox.SelectState.ALL_SELECTED);
        } else {
            viewHolder.selectBox.setState(GroupSelectBox.SelectState.NONE_SELECTED);
        }

        return convertView;
    }

    /**
     * Returns true only when it set the Wi-Fi drawable, which tells the caller to skip the package
     * icon load; a null item returns false.
     */
    private boolean applyWifiIcon(ChildViewHolder holder) {
        boolean isWifiIconApplied;
        LockerItem item;
        if ((item = holder.item) != null && isWifiSwitchItem(item)) {
            holder.icon.setImageResource(R.drawable.applock_system_locker_item_icon_wifi);
            isWifiIconApplied = true;
        } else {
            isWifiIconApplied = false;
        }
        return isWifiIconApplied;
    }

    /**
     * Picks at most one summary in priority order (settings package, Wi-Fi switch item, then
     * recommended packages once loaded) and hides it otherwise; a null item leaves the recycled
     * view's summary unchanged.
     */
    private void updateSummary(ChildViewHolder holder) {
        LockerItem item = holder.item;
        if (item != null) {
            if ("com.android.settings".equals(item.getPackageName())) {
                holder.summary.setVisibility(View.VISIBLE);
                holder.summary.setText(R.string.activity_applock_item_summary_settings);
            } else if (isWifiSwitchItem(item)) {
                holder.summary.setVisibility(View.VISIBLE);
                holder.summary.setText(R.string.activity_applock_item_summary_wifi);
            } else if (recommendedPackages != null && recommendedPackages.contains(item.getPackageName())) {
                holder.summary.setVisibility(View.VISIBLE);
                holder.summary.setText(R.string.activity_applock_item_summary_recmd_app);
            } else {
                holder.summary.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Applies updateLockState to each item after a whole group has changed.
     */
    private void setLockStateForList(boolean isLocked, List<LockerItem> list) {
        for (LockerItem item : list) {
            updateLockState(isLocked, item);
        }
    }

    /**
     * Statistics are reported only on locking; unlocking matters only for the Wi-Fi switch item,
     * whose separate WifiSwitchState is set either way.
     */
    private void updateLockState(boolean isLocked, LockerItem item) {
        if (isWifiSwitchItem(item)) {
            WifiSwitchState.setLocked(isLocked);
            if (isLocked) {
                StatisticsUploader.uploadOperateWithEntrance("c000_lock_main_click", "2");
            }
        } else if ("com.android.settings".equals(item.getPackageName())) {
            if (isLocked) {
                StatisticsUploader.uploadOperateWithEntrance("c000_lock_main_click", "3");
            }
        } else {
            if (isLocked) {
                reportLockedApp(item.getPackageName());
            }
        }
    }

    /**
     * Per-app lock event carrying the package name with entrance "4"; the Wi-Fi and settings cases
     * report "2" and "3" instead.
     */
    private void reportLockedApp(String packageName) {
        Statistics101Bean event = Statistics101Bean.create();
        event.operateId = "c000_lock_main_click";
        event.statisticsObject = packageName;
        event.entrance = "4";
        StatisticsUploader.upload101Bean(event);
    }

    /**
     * Matches only when the item's component has both the fixed package string and the fixed class
     * string; items without a component never match.
     */
    private boolean isWifiSwitchItem(LockerItem item) {
        return item.componentName != null
                && "fake.item.paakage".equals(item.componentName.getPackageName())
                && "action.switch.wifi".equals(item.componentName.getClassName());
    }

    /**
     * Cached row views plus the bound item, which the shared listener reads at click time.
     */
    class ChildViewHolder {
        public LockerItem item;
        public ImageView icon;
        public TextView appName;
        public GroupSelectBox selectBox;
        public View.OnClickListener clickListener;
        public TextView summary;
    }

    /**
     * position and group are both overwritten on each bind with the header's current group.
     */
    class GroupViewHolder {
        public AppLockGroup group;
        public int position;
        public TextView title;
        public GroupSelectBox selectBox;
    }

    /**
     * Same lock sequence as a row tap, minus setting the box, since notifyDataSetChanged redraws
     * it from the flags; nothing happens while checkOrSetPassword returns true.
     */
    public void lockItem(LockerItem item) {
        // 检查是否设置了安全密码
        if (!activity.checkOrSetPassword()) {
            List<LockerItem> list = findSameComponentItems(item);
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).isLocked = true;
                }
                AppLockState.getInstance().lockItems(list.toArray(new LockerItem[list.size()]));
            } else {
                item.isLocked = true;
                AppLockState.getInstance().lockItems(item);
            }
            updateLockState(true, item);
            StatisticsUploader.uploadOperateWithEntrance("lock_cha_cli", "1");
            notifyDataSetChanged();
        }
    }

    /**
     * Same lock sequence as the group header's lock branch, used without touching a header view.
     */
    public void lockGroup(int groupPosition) {
        // 检查是否设置了安全密码
        if (!activity.checkOrSetPassword()) {

            AppLockState.getInstance().lockItems(groups.get(groupPosition).getItems()
                    .toArray(new LockerItem[groups.get(groupPosition).getItemCount()]));

            for (int i = 0; i < groups.get(groupPosition).getItemCount(); i++) {
                groups.get(groupPosition).getItemAt(i).isLocked = true;
            }
            setLockStateForList(true, groups.get(groupPosition).getItems());
            StatisticsUploader.uploadOperateWithEntrance("lock_cha_cli", "1");
            notifyDataSetChanged();
        }
    }

    /**
     * Matches on packageName rather than on the component, across all grouped lists, and includes
     * the given item itself when it is present; for example, an app listed in two groups yields
     * both entries.
     */
    private List<LockerItem> findSameComponentItems(LockerItem item) {
        List<List<LockerItem>> list = activity.getGroupedItems();
        if (list == null) {
            return null;
        }
        List<LockerItem> result = new ArrayList<LockerItem>();
        for (int j = 0, groupSize = list.size(); j < groupSize; j++) {
            List<LockerItem> sublist = list.get(j);
            for (int i = 0, size = sublist.size(); i < size; i++) {
                LockerItem itemSimilar = sublist.get(i);
                if (itemSimilar.packageName.equals(item.packageName)) {
                    result.add(itemSimilar);
                }
            }
        }
        return result;
    }
}
