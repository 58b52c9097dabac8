/*
 * Shows the apps of the privacy group chosen in the hosting PermissionListActivity. onCreateView
 * sets the header from the activity's package count and asks PermissionAppManager to load details
 * for those packages. The list appears when a SensitiveAppsLoadedEvent reaches the listener, which
 * is registered from onCreate to onDestroy. Tapping a row hands that app to
 * PermissionDetailBuilder and switches the activity's fragment.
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
import com.hi.security.application.SecurityApplication;
import com.hi.security.scan.permission.PermissionListActivity;
import com.hi.security.scan.permission.bean.AppBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps of one privacy group, new ones first and then by permission count, as
 * PermissionAppManager sorts them. An app opens its detail.
 */
public class PermissionAppListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private ListView listView;
    private View wheel;
    /**
     * Replaced by a new list on each event and never changed in place; adapter rows and
     * onItemClick positions index into it.
     */
    private List<AppBean> apps = new ArrayList<>();
    private PermissionListActivity activity;

    private EventListener<SensitiveAppsLoadedEvent> listener = new EventListener<SensitiveAppsLoadedEvent>() {
        @Override
        public void onEvent(SensitiveAppsLoadedEvent event) {
            showApps(event.apps);
        }
    };

    public static PermissionAppListFragment newInstance() {
        return new PermissionAppListFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_permission_list_app, container, false);
        listView = (ListView) view.findViewById(R.id.lv_container);
        listView.setOnItemClickListener(this);
        wheel = view.findViewById(R.id.privacy_progress_wheel);
        // The fragment must be hosted by PermissionListActivity; any other host throws
        // ClassCastException at this cast.
        activity = (PermissionListActivity) getActivity();
        activity.setHeader(activity.getGroupName(),
                getString(R.string.permission_list_app_count, activity.getPackages().size()));
        PermissionAppManager.getInstance().loadAppDetails(activity.getPackages(), true);
        return view;
    }

    /**
     * Reloads after an uninstall cover every sensitive app, so only this group's apps are kept.
     */
    private void showApps(List<AppBean> loaded) {
        // An event can arrive after onCreate but before onCreateView, while the views do not exist
        // yet; it is dropped then.
        if (listView == null || activity == null) {
            return;
        }
        apps = new ArrayList<>();
        // Example: group packages {a, b} and an event listing [a, c, b] give apps [a, b], in the
        // event's order, and a header count of 2.
        for (AppBean bean : loaded) {
            if (activity.getPackages().contains(bean.packageName)) {
                apps.add(bean);
            }
        }
        wheel.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        // A new adapter is set each time instead of notifying the old one, because apps now points
        // to a new list.
        listView.setAdapter(new AppAdapter(getActivity()));
        activity.setHeader(activity.getGroupName(), getString(R.string.permission_list_app_count, apps.size()));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes apps directly, because the adapter shows apps in list order.
        PermissionDetailBuilder.getInstance().fillDetail(apps.get(position));
        new PermissionFragmentSwitcher(activity).showFragment(1);
    }

    class AppAdapter extends BaseAdapter {
        private final Context context;

        AppAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int i) {
            return apps.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Ids are plain positions, so they do not stay stable across a reload.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            if (view == null) {
                // Every field of a recycled row is set again below, including the visibility of
                // the new mark, so nothing from an earlier app carries over.
                view = LayoutInflater.from(context).inflate(R.layout.permission_list_app_item, parent, false);
            }
            AppBean bean = apps.get(i);
            ((ImageView) view.findViewById(R.id.iv_app_icon)).setImageDrawable(AppUtils.getAppIcon(context, bean.packageName));
            ((TextView) view.findViewById(R.id.tv_app_name)).setText(bean.appName);
            ((TextView) view.findViewById(R.id.tv_app_desc)).setText(context.getString(R.string.permission_app_permission_count, bean.permissionCount));
            view.findViewById(R.id.tv_app_new).setVisibility(bean.isNew ? View.VISIBLE : View.GONE);
            return view;
        }
    }
}
