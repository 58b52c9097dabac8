/*
 * Shows the deep scan's threats from ScanResultManager as one inflated row per VirusBean, under a
 * title that counts the threats left. Each row's delete button removes the APK files the bean
 * lists, takes the bean out of the shared list, removes the row and recounts. This keeps the title
 * and the rows in step with ScanResultManager. An empty list at start shows only the no-network
 * message and builds no rows.
 */
package com.hi.security.scan;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hi.security.R;
import com.hi.security.activity.BaseActivity;
import com.hi.security.scan.result.bean.VirusBean;

import java.io.File;
import java.util.List;

import unnamed.AppUtils;
import unnamed.ScanResultManager;
import unnamed.ViewFinder;

/**
 * Lists the APK files a deep scan found to be threats, each with a delete button. With none (the
 * scan stopped for lack of network) it says so.
 */
public class FullDiskScanResultActivity extends BaseActivity {
    private ViewGroup listView;
    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_disk_scan_result);
        ViewFinder.find(this, R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleText = ViewFinder.find(this, R.id.tv_title);
        listView = ViewFinder.find(this, R.id.ll_virus_list);
        List<VirusBean> beans = ScanResultManager.getInstance().getVirusBeans();
        // With no beans there are no rows, and the title keeps the no-network text because
        // updateTitle is not reached.
        if (beans.isEmpty()) {
            titleText.setText(R.string.deep_scan_no_network);
            return;
        }
        for (VirusBean bean : beans) {
            addRow(bean);
        }
        updateTitle();
    }

    private void updateTitle() {
        // Counts the shared list rather than the rows. For example, after deleting one of three
        // beans the title shows 2.
        int count = ScanResultManager.getInstance().getVirusBeans().size();
        titleText.setText(getString(R.string.deep_scan_result_threats, count));
    }

    private void addRow(final VirusBean bean) {
        final View row = getLayoutInflater().inflate(R.layout.item_full_disk_virus, listView, false);
        // Only the first path is shown. A bean with paths {a, b} shows a, but its delete button
        // removes both files.
        String path = bean.apkPaths != null && bean.apkPaths.length > 0 ? bean.apkPaths[0] : null;
        // getAppIcon may return null, and then the default APK icon is used.
        Drawable icon = AppUtils.getAppIcon(this, bean.packageName);
        ((ImageView) ViewFinder.find(row, R.id.iv_icon)).setImageDrawable(icon != null ? icon
                : getResources().getDrawable(R.drawable.ic_apk_default));
        ((TextView) ViewFinder.find(row, R.id.tv_app_name)).setText(TextUtils.isEmpty(bean.appName)
                ? bean.packageName : bean.appName);
        ((TextView) ViewFinder.find(row, R.id.tv_virus_name)).setText(path == null ? bean.virusName
                : bean.virusName + "\n" + path);
        ViewFinder.find(row, R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The threat is the APK file: delete every copy found
                if (bean.apkPaths != null) {
                    for (String apk : bean.apkPaths) {
                        // The result of delete is not checked, so the bean and its row are removed
                        // whatever it returns.
                        new File(apk).delete();
                    }
                }
                // Removes the bean from the same shared list that updateTitle counts, so the next
                // title reflects this deletion.
                ScanResultManager.getInstance().getVirusBeans().remove(bean);
                listView.removeView(row);
                updateTitle();
            }
        });
        listView.addView(row);
    }
}
