/*
 * Lists apps by traffic consumption, highest first, under a summary line of the monitored duration
 * and traffic taken from TrafficMonitor. Every onResume builds a ScreenStateListener whose
 * user-present callback closes the screen, then binds the views and reloads and sorts the list
 * before giving it to AppTrafficAdapter. The clean button opens TrafficAppCleanActivity and
 * records a statistics event. Both the clean button and back leave by finishing this activity, and
 * back also reopens MainActivity.
 */
package com.hi.security.function.screenoffprotect;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hi.security.MainActivity;
import com.hi.security.R;
import com.hi.security.activity.BaseActivity;
import com.hi.security.application.SecurityApplication;
import com.hi.security.common.ui.BaseRightTitle;
import com.hi.security.common.ui.CommonRoundButton;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.AppUtils;
import unnamed.ScreenStateCallback;
import unnamed.Statistics101Bean;
import unnamed.StatisticsUploader;
import unnamed.TrafficAppInfo;
import unnamed.TrafficMonitor;

public class TrafficMonitoringListActivity extends BaseActivity {
    private BaseRightTitle titleBar;
    private ListView appList;
    private Context context;
    private AppTrafficAdapter adapter = null;
    private List<TrafficAppInfo> appTrafficList = null;
    private TextView summaryText;
    private CommonRoundButton clearButton;
    private TrafficMonitor trafficData;
    private ScreenStateListener screenStateListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traffic_monitoring_list);
    }
    @Override
    protected void onResume() {
        // Runs on every return to the foreground, so the listener, view bindings and sorted list
        // are all rebuilt each time and reflect the current TrafficMonitor data.
        super.onResume();
        context = SecurityApplication.getAppContext();
        screenStateListener = new ScreenStateListener(context);
        setScreenListener();
        initViews();
        loadAppList();
    }
    private void setScreenListener(){
        screenStateListener.setCallback(new ScreenStateCallback() {
            // Only onUserPresent acts; screen-on and screen-off events are received and ignored.
            @Override
            public void onScreenOn() {

            }

            @Override
            public void onScreenOff() {

            }

            @Override
            public void onUserPresent() {
                finish();
            }
        });
    }
    private void initViews(){
        titleBar = ((BaseRightTitle) findViewById(R.id.title));
        titleBar.setBackText(R.string.traffic_monitoring_title);
        titleBar.setBackgroundColor(this.getResources().getColor(R.color.menu_setting_title));
        titleBar.setOnBackClickListener(new BaseRightTitle.OnBackClickListener() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }
        });
        summaryText = (TextView) findViewById(R.id.traffic_monitoring_time_and_consume);
        // The summary joins two localized labels with the static durationText and trafficText
        // values, read once per resume and not refreshed while the screen stays visible.
        summaryText.setText(getResources().getString(R.string.traffic_monitoring_time) + " " + TrafficMonitor.durationText + " , " + getResources().getString(R.string.traffic_monitoring_consume) + " " + TrafficMonitor.trafficText);

        appList = (ListView) findViewById(R.id.app_list);
        clearButton = (CommonRoundButton)findViewById(R.id.clear_btn);
        clearButton.iconView.setImageResource(R.drawable.traffic_list_clear);
        clearButton.iconView.setBackgroundResource(R.drawable.common_shape_round_blue_pressed);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TrafficMonitoringListActivity.this, TrafficAppCleanActivity.class);
                startActivity(intent);
                // The statistics event is built and uploaded after startActivity, tagged with the
                // operate id of this clean action.
                Statistics101Bean statistics101Bean = Statistics101Bean.create();
                statistics101Bean.operateId = "c000_screendetail_clean";
                StatisticsUploader.upload101Bean(statistics101Bean);
                // Finishing here keeps this list from staying beneath the clean screen.
                finish();
            }
        });

    }
    private void loadAppList(){

        trafficData = TrafficMonitor.getInstance();
        // Collections.sort reorders the returned list in place, and the adapter reads that same
        // list, so rows appear in sorted order.
        appTrafficList = trafficData.getTrafficAppList();
        // sort by traffic consumption, largest first
        Collections.sort(appTrafficList, new Comparator() {

            @Override
            public int compare(Object object1, Object object2) {
                return compareTraffic((TrafficAppInfo)object1,
                        (TrafficAppInfo)object2);
            }

            // Sorts in descending order: with consumptions 10 and 30 it returns 1, so the 30 entry
            // is placed first. When either entry is null it returns 0, treating the pair as equal.
            public int compareTraffic(TrafficAppInfo o1, TrafficAppInfo o2) {
                if (o1 != null && o2 != null) {
                    if (o1.getTrafficConsume() < o2.getTrafficConsume()) {
                        return 1;
                    } else if (o1.getTrafficConsume() == o2.getTrafficConsume()) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
                return 0;
            }
        });
        // A new adapter is set on every load, so rows come from the list fetched in this pass.
        adapter = new AppTrafficAdapter();
        appList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    class AppTrafficAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list yields zero rows, so getView is not called for it.
            return appTrafficList != null ? appTrafficList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return appTrafficList != null ? appTrafficList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            AppViewHolder holder;

            // Inflates and caches the child views only for a new row; a recycled row reuses the
            // holder stored in its tag.
            if(view == null){
                view = getLayoutInflater().inflate(R.layout.activity_traffic_monitoring_list_item, viewGroup, false);
                holder = new AppViewHolder();
                holder.iconView = ((ImageView) view.findViewById(R.id.item_app_icon));
                holder.nameView = ((TextView) view.findViewById(R.id.item_app_name));
                holder.trafficView = ((ImageView) view.findViewById(R.id.traffic_img));
                holder.consumeView = ((TextView) view.findViewById(R.id.item_traffic_consume));
                view.setTag(holder);
            }else{
                holder = (AppViewHolder) view.getTag();
            }
            // Reads the list directly; getCount has already returned zero when it is null, so no
            // position is requested then.
            final TrafficAppInfo appInfo = appTrafficList.get(i);

            // For a package that is no longer installed, the row still counts and still takes
            // clicks but shows nothing. Each field is cleared explicitly so a recycled row does
            // not keep the previous app's icon and text.
            if(AppUtils.isPackageInstalled(SecurityApplication.getAppContext(), appInfo.getPackageName())) {
                holder.iconView.setImageDrawable(appInfo.getIcon());
                holder.nameView.setText(appInfo.getAppName());
                holder.trafficView.setImageDrawable(getResources().getDrawable(R.drawable.traffic_item));
                holder.consumeView.setText(formatBytes(appInfo.getTrafficConsume()));
            } else {
                holder.iconView.setImageDrawable(null);
                holder.nameView.setText("");
                holder.trafficView.setImageDrawable(null);
                holder.consumeView.setText("");
            }

            // A fresh listener is made on every bind so the click opens the settings page of the
            // package in this row, not one left over from the view's earlier use.
            holder.clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The "package:" scheme plus the package name forms the URI that the
                    // application details settings action expects.
                    Uri packageUri = Uri.parse("package:" + appInfo.getPackageName());
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
                    startActivity(intent);
                }
            };

            view.setOnClickListener(holder.clickListener);
            view.setBackgroundColor(-657414);

            return view;
        }

        class AppViewHolder {
            public ImageView iconView;
            public View.OnClickListener clickListener;
            public TextView nameView;
            public ImageView trafficView;
            public TextView consumeView;
        }
    }

    /**
     * Two decimals. Example: 5,500,000 bytes gives "5.25MB". Exactly 1,048,576 is not above the MB
     * limit and gives "1024.0KB", and 1,023 gives "1023B".
     */
    private String formatBytes(double num){
        String bytes;
        if(num > 1024*1024){
            num = num / (1024*1024);
            // Rounds to two decimals by scaling by 100, rounding, then scaling back.
            num = Math.round(num * 100);
            num = num / 100;
            bytes = String.valueOf(num) + "MB";
        }else if(num >= 1024){
            num = num / 1024;
            num = Math.round(num * 100);
            num = num / 100;
            bytes = String.valueOf(num) + "KB";
        }else{
            // Values below 1024 are truncated to a whole number, so 512.7 gives "512B" and 0 gives
            // "0B".
            bytes = String.valueOf((int)num) + "B";
        }

        return bytes;

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, MainActivity is started explicitly so the user always
        // lands there.
        startActivity(new Intent(TrafficMonitoringListActivity.this, MainActivity.class));
        finish();
    }
}
