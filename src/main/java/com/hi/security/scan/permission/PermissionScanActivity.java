/*
 * Walks the installed packages on a background thread and collects the user apps that hold any
 * sensitive permission, skipping system apps and this app. Each app checked is shown with its name
 * and icon through runOnMainThread. When the walk ends, the list goes to PermissionListActivity as
 * the "sensitive-apps" extra and this screen finishes. The volatile destroyed flag, set in
 * onDestroy, is checked between packages and again before the launch, so a closed screen stops
 * scanning and opens nothing.
 */
package com.hi.security.scan.permission;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.hi.security.R;
import com.hi.security.activity.BaseActivity;
import com.hi.security.application.SecurityApplication;

import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.ViewFinder;

/**
 * Scans the installed user apps for sensitive permissions, showing each app as it goes, then
 * opens the permission list with the apps found.
 */
public class PermissionScanActivity extends BaseActivity {
    private TextView progressView;
    private ImageView iconView;
    /**
     * Written on the main thread and read by the worker, so it must be volatile for the worker to
     * see it.
     */
    private volatile boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_scan);
        progressView = ViewFinder.find(this, R.id.tv_permission_scan_progress);
        iconView = ViewFinder.find(this, R.id.iv_permission_scan_icon);
        SecurityApplication.execute(new Runnable() {
            @Override
            public void run() {
                scan();
            }
        });
    }

    private void scan() {
        final ArrayList<String> sensitiveApps = new ArrayList<>();
        for (PackageInfo info : AppUtils.getInstalledPackages(this)) {
            // Checked once per package. Leaving mid-scan ends the loop, drops the partial list and
            // launches nothing.
            if (destroyed) {
                return;
            }
            // Skips packages without application info, system apps and this app itself; none of
            // them is shown or counted.
            if (info.applicationInfo == null || AppUtils.isSystemApp(info.applicationInfo)
                    || info.packageName.equals(getPackageName())) {
                continue;
            }
            showProgress(info.packageName);
            if (!AppUtils.getSensitivePermissions(this, info.packageName).isEmpty()) {
                sensitiveApps.add(info.packageName);
            }
        }
        // The launch is posted to the main thread, and destroyed may turn true between the loop's
        // end and this run, so it is checked again there.
        SecurityApplication.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                Intent intent = new Intent(PermissionScanActivity.this, PermissionListActivity.class);
                intent.putStringArrayListExtra("sensitive-apps", sensitiveApps);
                startActivity(intent);
                finish();
            }
        });
    }

    private void showProgress(final String packageName) {
        // The app name is resolved on the worker thread; the icon is loaded later on the main
        // thread inside the posted runnable.
        final String name = AppUtils.getAppName(this, packageName);
        SecurityApplication.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                progressView.setText(getString(R.string.permission_scan_progress, name));
                iconView.setImageDrawable(AppUtils.getAppIcon(PermissionScanActivity.this, packageName));
            }
        });
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }
}
