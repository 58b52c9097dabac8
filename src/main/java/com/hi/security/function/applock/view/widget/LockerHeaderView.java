/*
 * Shows the header above the pad: the locked app's icon and title and, in system mode, an extra
 * title. The containing view reaches the icon and title through the getters to fill them. Only the
 * recommend icon view has a click handler, and its clicks go to one optional listener.
 */
package com.hi.security.function.applock.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hi.security.R;

/**
 * Top of the lock screen: the locked app's icon and name, or in system mode the app lock's own
 * title.
 */
public class LockerHeaderView extends LinearLayout implements View.OnClickListener {

    public interface HeaderItemClickListener {
        void onHeaderItemClick(View view);
    }

    private ImageView appIcon;
    private TextView appTitle;
    private TextView sysTitle;
    private HeaderItemClickListener listener;

    public LockerHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        appIcon = (ImageView) findViewById(R.id.locker_header_app_icon);
        appTitle = (TextView) findViewById(R.id.locker_header_app_title);
        sysTitle = (TextView) findViewById(R.id.locker_header_sys_title);
        findViewById(R.id.recommend_applock_app_icon_view).setOnClickListener(this);
    }

    public ImageView getAppIcon() {
        return appIcon;
    }

    public TextView getAppTitle() {
        return appTitle;
    }

    public void setHeaderMode(boolean sysLocker) {
        // Only the system title is toggled; the app icon and title keep their visibility.
        sysTitle.setVisibility(sysLocker ? VISIBLE : GONE);
    }

    public void setOnLockerHeaderItemClickListener(HeaderItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Clicks that arrive before a listener is set are dropped.
        if (listener != null) {
            listener.onHeaderItemClick(view);
        }
    }
}
