/*
 * Shows the app held by PermissionDetailBuilder: its name (or the package name if the name is
 * empty), APK size, icon, and a list with one row per permission group. Two buttons start the
 * system uninstall flow or open the system app details settings for that package. While the
 * fragment exists it listens for package removal and finishes the host activity once the shown app
 * is gone.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hi.security.R;
import com.hi.security.application.SecurityApplication;

import java.util.List;
import java.util.Map;

public class PermissionDetailFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set in onCreateView from the shared builder, so the removal listener and the click handler
     * use the same object the view was built from.
     */
    private AppDetail detail;
    /**
     * Used by onClick to ignore any click it reports as a fast click.
     */
    private final ClickFilter clickFilter = new ClickFilter();
    private EventListener<PackageRemovedEvent> finishListener = new EventListener<PackageRemovedEvent>() {
        @Override
        public void onEvent(PackageRemovedEvent event) {
            String pkg = event.getPackageName();
            // Finishes the whole activity, not just this fragment, when the shown package is
            // removed.
            if (!TextUtils.isEmpty(pkg) && pkg.equals(detail.packageName)) {
                getActivity().finish();
            }
        }
    };

    public static PermissionDetailFragment newInstance() {
        PermissionDetailFragment fragment = new PermissionDetailFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so removal events are heard for
        // the fragment's whole life, including while its view is gone.
        SecurityApplication.getEventBus().register(finishListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SecurityApplication.getEventBus().unregister(finishListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_permission_detail_app, container, false);
        // Reads the builder's current detail, so fillDetail must already have run for the chosen
        // app.
        detail = PermissionDetailBuilder.getInstance().getDetail();
        if(detail != null) {
            ((TextView)view.findViewById(R.id.tv_app_name)).setText(TextUtils.isEmpty(detail.name) ? detail.packageName : detail.name);
            ((TextView)view.findViewById(R.id.tv_app_size)).setText(String.format(getResources().getString(R.string.permission_detail_size), detail.size));
            ((ImageView)view.findViewById(R.id.iv_permission_app_icon)).setImageDrawable(AppUtils.getAppIcon(getActivity(), detail.packageName));
            ((TextView)view.findViewById(R.id.tv_app_uninstall)).setOnClickListener(this);
            ((TextView)view.findViewById(R.id.tv_app_info)).setOnClickListener(this);
            ((ListView)view.findViewById(R.id.lv_container)).setAdapter(new AppListAdapter(getActivity(), detail.descriptions));
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        int vId = view.getId();
        // Clicks are dropped when too fast or when the package is no longer installed, so neither
        // action runs for a removed app.
        if (clickFilter.isFastClick(view) || !AppUtils.isPackageInstalled(getActivity(), detail.packageName)) return;
        switch (vId) {
            case R.id.tv_app_uninstall:
                // Uninstall also uploads a statistics event whose object joins package and name
                // with "#", e.g. "pkg#Name".
                AppUtils.startUninstall(getActivity(), Uri.parse("package:" + detail.packageName));
                Statistics101Bean event = new Statistics101Bean();
                event.operateId = "prire_cninstall_cli";
                event.statisticsObject = detail.packageName + "#" + detail.name;
                StatisticsUploader.upload101Bean(event);
                break;
            // Any other view with this listener, which here is tv_app_info, opens the system app
            // details settings for the package.
            default:
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                Uri uri = Uri.parse("package:" + detail.packageName);
                intent.setData(uri);
                startActivity(intent);
                break;
        }
    }

    /**
     * Each item is a map built by PermissionDetailBuilder with keys "icon" (drawable id), "group"
     * and "desc".
     */
    class AppListAdapter extends BaseAdapter {
        private Context context;
        private List<Map<String, Object>> items;

        AppListAdapter(Context context, List<Map<String, Object>> items) {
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
            AppViewHolder holder;
            // New rows are inflated and their child views cached in a holder; recycled rows take
            // the holder from their tag.
            if(view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.permission_app_item, viewGroup, false);
                holder = new AppViewHolder();
                holder.icon = (ImageView)view.findViewById(R.id.iv_app_icon);
                holder.title = (TextView)view.findViewById(R.id.tv_app_title);
                holder.desc = (TextView) view.findViewById(R.id.tv_app_desc);
                view.setTag(holder);
            } else {
                holder = (AppViewHolder)view.getTag();
            }
            Map<String, Object> item = items.get(i);
            // Casts the map values back to the Integer and String types the builder stored.
            holder.icon.setImageDrawable(context.getResources().getDrawable((Integer)item.get("icon")));
            holder.title.setText((String)item.get("group"));
            holder.desc.setText((String)item.get("desc"));
            return view;
        }
    }

    class AppViewHolder extends BaseController {
        ImageView icon;
        TextView title;
        TextView desc;

        private AppViewHolder() {}
    }
}
