package com.hi.security.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.hi.security.R;

import java.lang.ref.WeakReference;

import unnamed.AppLockInfo;
import unnamed.ScanResultManager;

/**
 * The app-lock suggestion line: how many installed apps the last scan suggests locking. Hidden
 * when there are none.
 */
public class ApplockRecmdView extends TextView {

    private static WeakReference<ApplockRecmdView> shown;

    public ApplockRecmdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shown = new WeakReference<>(this);
        bind();
    }

    /**
     * Re-reads the scan results into the view on screen.
     */
    public static void refresh() {
        ApplockRecmdView view = shown == null ? null : shown.get();
        if (view != null) {
            view.bind();
        }
    }

    private void bind() {
        AppLockInfo info = (AppLockInfo) ScanResultManager.getInstance().findResult(5);
        int count = info == null ? 0 : info.count;
        setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        setText(getResources().getQuantityString(R.plurals.applock_recommend_apps, Math.max(count, 1), count));
    }
}
