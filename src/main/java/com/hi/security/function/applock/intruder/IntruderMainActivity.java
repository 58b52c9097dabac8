/*
 * Lists intruder photos grouped by date and keeps the list current through the event bus. onCreate
 * registers an event listener, builds the list once and marks the photos as seen. A count event
 * rebuilds the list, and a deleted-photo event removes that record's file. loadRecords fills two
 * structures in the same pass: days, the groups the adapter draws, and paths, a flat list of every
 * photo path in display order. openPhoto hands paths to the share pager together with the index of
 * the tapped photo.
 */
package com.hi.security.function.applock.intruder;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hi.security.R;
import com.hi.security.application.SecurityApplication;
import com.hi.security.common.ui.CommonTitle;
import com.hi.security.function.applock.activity.AppLockerBaseActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppLockSettings;
import unnamed.AppUtils;
import unnamed.ImageLoader;
import unnamed.ImageShareFragment;
import unnamed.IntruderCountEvent;
import unnamed.IntruderDisplayBean;
import unnamed.IntruderEntry;
import unnamed.IntruderManager;
import unnamed.IntruderRecord;
import unnamed.NameHolder;

/**
 * The intruder photos, newest first and grouped by day; a photo opens in the share/delete pager.
 */
public class IntruderMainActivity extends AppLockerBaseActivity {
    private ListView listView;
    private TextView emptyView;
    /**
     * Holds one bean per date title, in display order; loadRecords rebuilds it from scratch.
     */
    private final List<IntruderDisplayBean> days = new ArrayList<IntruderDisplayBean>();
    /**
     * Holds every photo path in the same order as the photos appear across all days, so a position
     * here matches a page of the pager.
     */
    private final List<String> paths = new ArrayList<String>();
    private DayAdapter adapter;

    /**
     * The event bus calls these methods by the type of their argument; the listener is
     * unregistered in onDestroy so the bus stops holding this activity.
     */
    private final Object listener = new Object() {
        public void onEventMainThread(IntruderCountEvent event) {
            loadRecords();
        }

        public void onEventMainThread(NameHolder deleted) {
            // the pager deleted the photo from the media store; its file goes here
            IntruderManager.getInstance(IntruderMainActivity.this).delete(deleted.getName());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intruder_main_activity);
        CommonTitle title = (CommonTitle) findViewById(R.id.intruder_title);
        title.setTitleName(getString(R.string.intruder_main_title));
        title.setOnBackListener(new CommonTitle.OnBackListener() {
            @Override
            public void onBack() {
                onBackPressed();
            }
        });
        listView = (ListView) findViewById(R.id.intruder_list);
        emptyView = (TextView) findViewById(R.id.intruder_empty);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the empty text opens the explanation page only while intruder photos
                // are off; when they are on, the text is just a message.
                if (!AppLockSettings.getInstance().isRevealIntruderEnabled()) {
                    startActivity(new Intent(IntruderMainActivity.this, IntruderShotInfoActivity.class));
                }
            }
        });
        adapter = new DayAdapter();
        listView.setAdapter(adapter);
        SecurityApplication.getEventBus().register(listener);
        loadRecords();
        IntruderManager.getInstance(this).markSeen();
    }

    @Override
    protected void onDestroy() {
        SecurityApplication.getEventBus().unregister(listener);
        super.onDestroy();
    }

    private void loadRecords() {
        days.clear();
        paths.clear();
        List<IntruderRecord> records = IntruderManager.getInstance(this).getAllRecords();
        IntruderDisplayBean day = null;
        String dayTitle = null;
        // Walks the records from last to first, so the last record returned is shown first.
        for (int i = records.size() - 1; i >= 0; i--) {
            IntruderRecord record = records.get(i);
            String title = DateFormat.getDateFormat(this).format(record.getTimestamp());
            // A new day group starts whenever the date title differs from the previous record's,
            // so records are merged only when adjacent. For example, titles A, A, B give a group
            // of two photos and a group of one.
            if (!title.equals(dayTitle)) {
                dayTitle = title;
                day = new IntruderDisplayBean(title, new ArrayList<IntruderEntry>());
                days.add(day);
            }
            // day is never null here, because the first record always differs from the null
            // dayTitle and creates a group.
            day.addSubItem(new IntruderEntry(record, AppUtils.getAppName(this, record.getPackageName())));
            paths.add(record.getPath());
        }
        // The empty text tells whether there are no photos yet or the feature is off.
        emptyView.setText(AppLockSettings.getInstance().isRevealIntruderEnabled()
                ? R.string.intruder_main_empty : R.string.intruder_main_off);
        emptyView.setVisibility(days.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    private void openPhoto(String path) {
        // indexOf gives the position of the tapped path in paths, and the pager opens on that
        // page; if a path were listed twice, the first position would be used.
        ImageShareFragment.showInBackStack(R.id.intruder_fragment_container,
                ImageShareFragment.createArguments(paths, paths.indexOf(path), true), getSupportFragmentManager());
    }

    /**
     * Draws one row per day, and each row holds that day's photo items.
     */
    class DayAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return days.size();
        }

        @Override
        public Object getItem(int position) {
            return days.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.intruder_day_item, parent, false);
            }
            IntruderDisplayBean day = days.get(position);
            ((TextView) convertView.findViewById(R.id.intruder_day_title)).setText(day.getTimeTitle());
            LinearLayout photos = (LinearLayout) convertView.findViewById(R.id.intruder_day_photos);
            // A recycled row still holds the photo items of the day it showed before, so they are
            // removed before this day's items are added.
            photos.removeAllViews();
            for (final IntruderEntry entry : day.getSubList()) {
                View item = getLayoutInflater().inflate(R.layout.intruder_photo_item, photos, false);
                ImageView image = (ImageView) item.findViewById(R.id.intruder_photo_image);
                // The loader is given the file path directly; the app name was already looked up
                // once in loadRecords.
                ImageLoader.getInstance(IntruderMainActivity.this).displayImage(entry.record.getPath(), image);
                ((TextView) item.findViewById(R.id.intruder_photo_app)).setText(entry.appName);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPhoto(entry.record.getPath());
                    }
                });
                photos.addView(item);
            }
            return convertView;
        }
    }
}
