/*
 * Lists the apps loaded by NotificationAppManager with a switch for each, and turns each switch
 * tap into add or remove calls on that manager. onCreate shows a spinner and starts the load, and
 * the callback hops to the main thread to swap the spinner for the list and attach the adapter and
 * click listener. A click flips the bean's enabled flag in place, updates that row's switch image
 * and reports the click to StatisticsUploader.
 */
package com.hi.security.notification;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hi.security.R;
import com.hi.security.activity.BaseActivity;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.hi.security.application.SecurityApplication;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;
import unnamed.BaseController;
import unnamed.NotificationAppManager;
import unnamed.NotificationAppsCallback;
import unnamed.StatisticsUploader;
import unnamed.Statistics101Bean;
import unnamed.ViewFinder;

public class NotificationManagerActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView listView;
	private AppListAdapter adapter;
	private ProgressWheel progressWheel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_manager);
		bindBackClicks();
		loadAppList();
                // Reports that the manager screen was shown.
                Statistics101Bean bean = Statistics101Bean.create();
                bean.operateId = "notice_mana_show";
		StatisticsUploader.upload101Bean(bean);
	}

	/**
	 * Both the back icon and the title act as back buttons.
	 */
	private void bindBackClicks() {
		ViewFinder.find(this, R.id.ib_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		ViewFinder.find(this, R.id.tv_title).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void loadAppList() {
		listView = (ListView) findViewById(R.id.lv_container);
		progressWheel = (ProgressWheel) findViewById(R.id.notification_progress_wheel);
		progressWheel.setBarColor(getResources().getColor(R.color.safe_shallow));
		progressWheel.spin();
		// The callback may arrive off the main thread, so all view work is posted through
		// SecurityApplication.runOnMainThread.
		NotificationAppManager.getInstance().loadApps(new NotificationAppsCallback() {

			@Override
			public void onAppsLoaded(final List<NotificationAppBean> list) {
				SecurityApplication.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						if(progressWheel.isSpinning()){
							progressWheel.stopSpinning();
						}
						progressWheel.setVisibility(View.INVISIBLE);
						listView.setVisibility(View.VISIBLE);
						// The adapter keeps the loaded list itself, so later edits to a bean show
						// up on the next getView.
						adapter = new AppListAdapter(NotificationManagerActivity.this, list);
						listView.setAdapter(adapter);
						// The click listener is set only after the adapter exists, because
						// onItemClick reads adapter.getItem.
						listView.setOnItemClickListener(NotificationManagerActivity.this);
						adapter.notifyDataSetChanged();
					}
				});
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The bean is the adapter's own list element, so changing enabled here also changes what
		// later redraws show.
		NotificationAppBean bean = (NotificationAppBean) adapter.getItem(position);
		if (bean.enabled) {
			bean.enabled = false;
			// Removes by package name, while enabling instead sends a one-element list to
			// addPackages.
			NotificationAppManager.getInstance().removePackage(bean.packageName);
		} else {
			bean.enabled = true;
			List<String> addValues = new ArrayList<>();
			addValues.add(bean.packageName);
			NotificationAppManager.getInstance().addPackages(addValues);
		}
		((AppViewHolder) view.getTag()).switchView
				.setImageResource(bean.enabled ? R.drawable.security_settings_switch_on : R.drawable.security_settings_switch_off);
                // The entrance is "1" when the click turned the app on and "2" when it turned it
                // off, and statisticsObject names the package.
                Statistics101Bean statBean = Statistics101Bean.create();
                statBean.operateId = "notice_app_cli";
                statBean.statisticsObject = bean.packageName;
                statBean.entrance = bean.enabled ? "1" : "2";
		StatisticsUploader.upload101Bean(statBean);
	}

	/**
	 * Holds one row's views, so getView can take them from a recycled row's tag instead of looking
	 * them up again.
	 */
	class AppViewHolder extends BaseController {
		ImageView icon;
		TextView nameView;
		ImageView switchView;

		private AppViewHolder() {
		}
	}

	/**
	 * Feeds the loaded beans to the ListView, with the item id being the position.
	 */
	class AppListAdapter extends BaseAdapter {
		private Context context;
		private List<NotificationAppBean> items;

		AppListAdapter(Context context, List<NotificationAppBean> items) {
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AppViewHolder holder;
			// A null convertView means there is no row to recycle, so a new row is inflated and
			// its holder is stored as the tag. Otherwise the tag holds the holder from that
			// earlier inflate.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.notification_app_item, parent, false);
				holder = new AppViewHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_app_name);
				holder.icon = (ImageView) convertView.findViewById(R.id.iv_app_icon);
				holder.switchView = (ImageView) convertView.findViewById(R.id.iv_app_switch);
				convertView.setTag(holder);
			} else {
				holder = (AppViewHolder) convertView.getTag();
			}
			NotificationAppBean appInfo = (NotificationAppBean) getItem(position);
			holder.icon.setImageDrawable(AppUtils.getAppIcon(context, appInfo.packageName));
			// Falls back to the package name when the label is null or empty.
			holder.nameView.setText(TextUtils.isEmpty(appInfo.label) ? appInfo.packageName : appInfo.label);
			// Set on every bind, so a recycled row never keeps the previous app's switch state.
			holder.switchView.setImageResource(appInfo.enabled ? R.drawable.security_settings_switch_on : R.drawable.security_settings_switch_off);
			return convertView;
		}
	}

}
