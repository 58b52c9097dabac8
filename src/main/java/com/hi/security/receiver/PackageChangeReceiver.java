package com.hi.security.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.hi.security.application.SecurityApplication;
import com.hi.security.function.permissionalarm.view.PermissionAlarmDialogActivity;

import java.util.ArrayList;

import unnamed.AppComponents;
import unnamed.AppUtils;
import unnamed.NewInstallRecords;
import unnamed.PackageRemovedEvent;
import unnamed.ScanRecordManager;
import unnamed.ScanResultManager;

/**
 * The one receiver of package installs and removals, registered at runtime by GuardService
 * (implicit package broadcasts no longer reach manifest receivers on Android 8+).
 */
public class PackageChangeReceiver extends BroadcastReceiver {

    public static IntentFilter createFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        String packageName = data == null ? null : data.getSchemeSpecificPart();
        // An update arrives as removed + added with EXTRA_REPLACING; it is neither an install nor
        // an uninstall.
        if (packageName == null || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            return;
        }
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            onPackageAdded(context, packageName);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            AppComponents.getInstance().getAppDataStore().getScanDao().deletePermissions(packageName);
            SecurityApplication.getEventBus().post(new PackageRemovedEvent(packageName));
        }
    }

    private void onPackageAdded(Context context, String packageName) {
        NewInstallRecords.recordNewInstall(packageName);
        // Install-time virus scan (real-time protection); a virus raises VirusNotifier's popup.
        if (AppComponents.getInstance().getProtectionSettings().isRealTimeProtectionEnabled()) {
            ScanResultManager.getInstance().scanPackage(AppUtils.getPackageInfo(context, packageName), true);
        }
        if (ScanRecordManager.getInstance().isEnabled()) {
            ArrayList<String> permissions = new ArrayList<>(AppUtils.getSensitivePermissions(context, packageName));
            PermissionAlarmDialogActivity.launch(packageName, permissions, false);
        }
    }
}
