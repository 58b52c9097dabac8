/*
 * Shows the sensitive apps grouped by permission category, with each row showing a group icon, a
 * label and an app count. The view starts with a spinner and asks PermissionAppManager to post the
 * groups; the PermissionGroupsEvent listener, registered for the fragment's lifetime, swaps the
 * spinner for the list. Tapping a group passes its label and packages to PermissionListActivity,
 * which shows the app list, and uploads a statistics event carrying the group id.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hi.security.R;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.hi.security.application.SecurityApplication;
import com.hi.security.scan.permission.PermissionListActivity;

import java.util.List;

public class PermissionListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private ListView listView;
    private PermissionListAdapter adapter;
    /**
     * Set in onActivityCreated, which runs before onResume uses it to set the header.
     */
    private PermissionListActivity activity;
    private ProgressWheel progressWheel;
    /**
     * Also receives groups posted when PermissionAppManager handles an uninstalled sensitive app,
     * so the list rebuilds; an empty list leaves no rows.
     */
    private EventListener<PermissionGroupsEvent> listener = new EventListener<PermissionGroupsEvent>() {
        @Override
        public void onEvent(PermissionGroupsEvent event) {
            showItems(event.groups);
        }
    };

    public static PermissionListFragment newInstance() {
        PermissionListFragment fragment = new PermissionListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SecurityApplication.getEventBus().register(listener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SecurityApplication.getEventBus().unregister(listener);
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.setHeader(getResources().getString(R.string.permission_list_group_privacy_title),
                getResources().getString(R.string.permission_list_group_privacy_desc));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (PermissionListActivity)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_permission_list_app, container, false);
        listView = ((ListView)view.findViewById(R.id.lv_container));
        // The views are assigned before the groups are requested because showItems, run by the
        // listener, uses them. With no sensitive apps, postPermissionGroups posts nothing and the
        // wheel keeps spinning.
        progressWheel = (ProgressWheel)view.findViewById(R.id.privacy_progress_wheel);
        progressWheel.setBarColor(getResources().getColor(R.color.safe_shallow));
        progressWheel.spin();
        PermissionAppManager.getInstance().postPermissionGroups();
        return view;
    }

    private void showItems(List<PermissionGroupItem> itemList) {
        progressWheel.stopSpinning();
        progressWheel.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        // A new adapter is built for each event, so every event fully replaces the rows.
        adapter = new PermissionListAdapter(getActivity(), itemList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        PermissionListActivity activity = (PermissionListActivity)getActivity();
        // The item comes from the adapter built in showItems, so a tap reflects the most recent
        // event.
        PermissionGroupItem item = (PermissionGroupItem)adapter.getItem(pos);
        activity.setGroupName(item.name);
        activity.setPackages(item.packages);
        activity.showAppList();
        Statistics101Bean event = Statistics101Bean.create();
        event.operateId = "bypri_item_cli";
        // entrance carries PermissionGroup.id, e.g. 2 for sms, not the group's sort order.
        event.entrance = String.valueOf(item.id);
        StatisticsUploader.upload101Bean(event);
    }

    class PermissionListAdapter extends BaseAdapter {
        private Context context;
        private List<PermissionGroupItem> items;

        PermissionListAdapter(Context context, List<PermissionGroupItem> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            PermissionViewHolder holder;
            if(view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.permission_list_permission_item, viewGroup, false);
                holder = new PermissionViewHolder();
                holder.icon = (ImageView)view.findViewById(R.id.iv_permission_icon);
                holder.name = (TextView)view.findViewById(R.id.tv_permission_name);
                holder.count = (TextView)view.findViewById(R.id.tv_permission_count);
                view.setTag(holder);
            } else {
                holder = (PermissionViewHolder)view.getTag();
            }
            PermissionGroupItem item = (PermissionGroupItem)getItem(i);
            // item.icon is a drawable id taken from PermissionAppManager's groupIconMap.
            holder.icon.setImageDrawable(getActivity().getResources().getDrawable(item.icon));
            // Icons are drawn at 75% size on both axes.
            holder.icon.setScaleX(0.75f);
            holder.icon.setScaleY(0.75f);
            holder.name.setText(item.name);
            // count is the number of distinct packages in the group.
            holder.count.setText(String.valueOf(item.count));
            return view;
        }
    }

    class PermissionViewHolder extends BaseController {
        ImageView icon;
        TextView name;
        TextView count;

        private PermissionViewHolder() {}
    }
}
