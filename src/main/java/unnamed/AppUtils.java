package unnamed;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.hi.security.R;
import com.hi.security.application.SecurityApplication;
import com.hi.security.receiver.SecurityDeviceAdminReceiver;
import com.jiubang.commerce.dyload.pl.chargelocker.ChargeLockerAPI;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Helpers for app related operations.
 */
public class AppUtils {

    /**
     * Package names that getHomePackageNames drops from its result. The set is public, static and
     * mutable, so an entry added anywhere affects every later call in the process.
     */
    public static Set<String> excludedPackages = new HashSet<>(Arrays.asList(
            "com.jiubang.goscreenlock",
            "com.android.settings"));

    /**
     * Check whether the package is installed.
     * 
     * @param context
     * @param packageName
     */

    public static boolean isPackageInstalled(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        // Existence is tested only by whether getPackageInfo throws; the returned info and its
        // requested flag are discarded, and any exception, not just NameNotFoundException, yields
        // false.
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SHARED_LIBRARY_FILES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Return all the launcher activities.
     * 
     * @param context
     * @return could return null if exception happened.
     */
    public static List<ResolveInfo> getLauncherActivities(Context context) {
        List<ResolveInfo> list = null;
        PackageManager manager = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            // OutOfMemoryError is caught on its own because it is an Error, not an Exception; in
            // either case list stays null, so callers must check for null.
            list = manager.queryIntentActivities(mainIntent, 0);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Produces one entry per launcher activity, so a package with two launcher activities appears
     * twice; a null activity list from getLauncherActivities becomes an empty list.
     */
    public static List<String> getLauncherPackageNames(Context context) {
        List<ResolveInfo> list = getLauncherActivities(context);
        List<String> stringList = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                stringList.add(list.get(i).activityInfo.packageName);
            }
        }
        return stringList;
    }


    /**
     * Lists packages that offer a home-screen activity, skipping empty names and anything in
     * excludedPackages; a failed query yields an empty list, never null.
     */
    public static List<String> getHomePackageNames(Context context) {
        List<String> homeAppList = new ArrayList<>();
        PackageManager mPackageManager  = context.getPackageManager();
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveinfoList = null;

        try {
            // MATCH_DEFAULT_ONLY restricts the match to activities that also declare
            // CATEGORY_DEFAULT, which is what the system needs to pick them as home.
            resolveinfoList = mPackageManager.queryIntentActivities(homeIntent,
                    PackageManager.MATCH_DEFAULT_ONLY);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (resolveinfoList != null && !resolveinfoList.isEmpty()) {
            for (ResolveInfo resolveInfo : resolveinfoList) {
                if (!TextUtils.isEmpty(resolveInfo.activityInfo.packageName)) {
                    if (!excludedPackages.contains(resolveInfo.activityInfo.packageName)) {
                        homeAppList.add(resolveInfo.activityInfo.packageName);
                    }
                }
            }
        }

        return homeAppList;
    }

    /**
     * Returns null when the package isn't installed or the lookup throws; getAppName and
     * getFirstInstallTimeByName rely on the null to produce "" and 0.
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        PackageInfo info = null;
        try {
            PackageManager manager = context.getPackageManager();
            info = manager.getPackageInfo(packageName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    public static String getAppName(Context context, String packageName) {
        PackageInfo pkgInfo = getPackageInfo(context, packageName);
        return getAppLabel(context, pkgInfo);
    }

    /**
     * Returns null when the file at path can't be parsed as a package or the lookup throws; the
     * path is written into the ApplicationInfo before it is returned.
     */
    public static PackageInfo getArchivePackageInfo(Context context, String path) {
        PackageInfo pkgInfo = null;
        try {
            PackageManager manager = context.getPackageManager();
            pkgInfo = manager.getPackageArchiveInfo(path, 0);
            // archive info carries no source paths; set them so label and icon can be loaded
            if (pkgInfo != null) {
                ApplicationInfo appInfo = pkgInfo.applicationInfo;
                if (Build.VERSION.SDK_INT >= 8) {
                    appInfo.sourceDir = path;
                    appInfo.publicSourceDir = path;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pkgInfo;
    }

    public static String getArchiveAppName(Context context, String path) {
        PackageInfo pkgInfo = getArchivePackageInfo(context, path);
        return getAppLabel(context, pkgInfo);
    }

    /**
     * Null info yields "", so getAppName and getArchiveAppName never return null for a missing
     * package or unreadable archive.
     */
    public static String getAppLabel(Context context, PackageInfo pkgInfo) {
        return pkgInfo != null ? pkgInfo.applicationInfo.loadLabel(
                context.getPackageManager()).toString() : "";
    }

    public static long getFirstInstallTimeByName(Context context, String packageName) {
        PackageInfo pkgInfo = getPackageInfo(context, packageName);
        return getFirstInstallTime(context, pkgInfo);
    }

    /**
     * Gives 0 for null info, so a missing package reads as installed at epoch time zero.
     */
    public static long getFirstInstallTime(Context context, PackageInfo pkgInfo) {
        return pkgInfo != null ? pkgInfo.firstInstallTime : 0;
    }

    /**
     * Unlike getLauncherActivities nothing is caught here, and setPackage limits the query to the
     * one package, so an uninstalled package gives an empty list.
     */
    public static List<ResolveInfo> getLauncherActivitiesOfPackage(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setPackage(packageName);
        return manager.queryIntentActivities(mainIntent, 0);
    }

    /**
     * Catches Throwable so even errors raised by a very large package query end in an empty list;
     * callers never see null.
     */
    public static List<PackageInfo> getInstalledPackages(Context context) {
        PackageManager manager = context.getPackageManager();
        List<PackageInfo> apps = null;
        try {
            apps = manager.getInstalledPackages(0);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        if (apps == null) {
            apps = new ArrayList<>();
        }
        return apps;
    }

    /**
     * Keeps the order of getInstalledPackages and never returns null.
     */
    public static List<String> getInstalledPackageNames(Context context) {
        List<PackageInfo> packageList = getInstalledPackages(context);
        List<String> packageNameList = new ArrayList<>();
        for (PackageInfo pi : packageList) {
            packageNameList.add(pi.packageName);
        }
        return packageNameList;
    }


    /**
     * Only NameNotFoundException is caught, leaving the list empty; a package that requests
     * nothing also gives an empty list because requestedPermissions is null then.
     */
    public static List<String> getRequestedPermissions(Context context, String packageName) {
        List<String> permissions = new ArrayList<>();
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo packageInfo = manager.getPackageInfo(
                    packageName, PackageManager.GET_PERMISSIONS);
            String[] array = packageInfo.requestedPermissions;
            if (array != null) {
                for (String perm : array) {
                    permissions.add(perm);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return permissions;
    }


    /**
     * Picks out a fixed set of permissions from the requested list. The result follows the order
     * of the checks below, not the manifest order, and each permission appears at most once even
     * if requested twice.
     */
    public static List<String> getSensitivePermissions(Context context, String packageName) {
        List<String> reqPermissions = getRequestedPermissions(context, packageName);
        List<String> result = new ArrayList<>();
        if (reqPermissions.contains(Manifest.permission.READ_CONTACTS)) {
            result.add(Manifest.permission.READ_CONTACTS);
        }
        if (reqPermissions.contains(Manifest.permission.WRITE_CONTACTS)) {
            result.add(Manifest.permission.WRITE_CONTACTS);
        }
        if (reqPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
            result.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (reqPermissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            result.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (reqPermissions.contains(Manifest.permission.READ_SMS)) {
            result.add(Manifest.permission.READ_SMS);
        }
        if (reqPermissions.contains(Manifest.permission.RECEIVE_SMS)) {
            result.add(Manifest.permission.RECEIVE_SMS);
        }
        if (reqPermissions.contains(Manifest.permission.RECEIVE_MMS)) {
            result.add(Manifest.permission.RECEIVE_MMS);
        }
        if (reqPermissions.contains(Manifest.permission.RECEIVE_WAP_PUSH)) {
            result.add(Manifest.permission.RECEIVE_WAP_PUSH);
        }
        if (reqPermissions.contains(Manifest.permission.SEND_SMS)) {
            result.add(Manifest.permission.SEND_SMS);
        }
        if (reqPermissions.contains(Manifest.permission.SEND_RESPOND_VIA_MESSAGE)) {
            result.add(Manifest.permission.SEND_RESPOND_VIA_MESSAGE);
        }
        if (reqPermissions.contains(Manifest.permission.GET_ACCOUNTS)) {
            result.add(Manifest.permission.GET_ACCOUNTS);
        }
        if (reqPermissions.contains(Manifest.permission.GET_ACCOUNTS_PRIVILEGED)) {
            result.add(Manifest.permission.GET_ACCOUNTS_PRIVILEGED);
        }
        if (reqPermissions.contains(Manifest.permission.ACCOUNT_MANAGER)) {
            result.add(Manifest.permission.ACCOUNT_MANAGER);
        }
        if (reqPermissions.contains(Manifest.permission.READ_PHONE_STATE)) {
            result.add(Manifest.permission.READ_PHONE_STATE);
        }
        return result;
    }


    private static int counter = 0;

    /**
     * The uri is passed unchanged as the data of an ACTION_DELETE intent and no flags are added,
     * so a non-Activity context gets no FLAG_ACTIVITY_NEW_TASK here.
     */
    public static void startUninstall(Context context, Uri uri) {
        context.startActivity(new Intent(Intent.ACTION_DELETE, uri));
    }

    /**
     * Get the icon of an installed app by its packageName.
     *
     * @param context
     * @param packageName
     */
    public static Drawable getAppIcon(Context context, String packageName) {
        // Stays null when packageName is null or when the lookup or icon loading throws, so
        // callers must handle a null icon.
        Drawable icon = null;
        if (packageName != null) {
            PackageManager packageManager = context
                    .getPackageManager();
            try {
                PackageInfo packageInfo = packageManager
                        .getPackageInfo(packageName, 0);
                icon = packageInfo.applicationInfo
                        .loadIcon(packageManager);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return icon;
    }

    public static boolean isSystemApp(ApplicationInfo info) {
        // Apps with either flag count as system apps, so an updated preinstalled app is included;
        // null info gives false.
        return (info != null) && (((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) || (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0);
    }

    /**
     * @return true if the app is stopped, or if its info can't be read.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public static boolean isAppStopped(Context context, String packageName) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            if ((appInfo.flags & ApplicationInfo.FLAG_STOPPED) != 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static String getTopPackageName(Context context) {
        // Relies on getTopActivity, so this throws IllegalStateException on API 21 and above;
        // below that an empty task list gives "".
        ComponentName componentName = getTopActivity(context);
        if (componentName == null) {
            return "";
        } else {
            return componentName.getPackageName();
        }
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static ComponentName getTopActivity(Context context) {
        // Callers must check the API level first: isPackageRunning and getForegroundComponent call
        // this only on the below-21 branch.
        if (AccountUtils.isApi21OrHigher()) {
            throw new IllegalStateException("getTopActivity() has no mean for above LOLLIPOP!");
        } else {
            ActivityManager manager = (ActivityManager)context.getSystemService(Activity.ACTIVITY_SERVICE);
            // Asking for one task returns at most the most recent task, whose topActivity is the
            // activity currently on screen.
            List<ActivityManager.RunningTaskInfo> runningTaskList = manager.getRunningTasks(1);
            if (runningTaskList != null && !runningTaskList.isEmpty()) {
                ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskList.get(0);
                return runningTaskInfo.topActivity;
            } else {
                return null;
            }
        }
    }

    /**
     * Reports whether packageName is in the foreground, not merely alive; an empty or null name
     * returns false before any lookup.
     */
    public static boolean isPackageRunning(Context context, String packageName) {

        boolean isRunning = false;

        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        if (!AccountUtils.isApi21OrHigher()) {
            // Below API 21 the top task's package is compared; the equals call runs on the
            // returned string, so a "" result simply compares false.
            isRunning = getTopPackageName(context).equals(packageName);
        } else {

            try {
                ActivityManager am = (ActivityManager) context
                        .getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
                if (runningApps != null) {
                    for (ActivityManager.RunningAppProcessInfo app : runningApps) {
                        // A process matches if it has foreground importance and either its process
                        // name equals the package or the package is among the packages hosted in
                        // it; the loop keeps scanning after a match but the result stays true.
                        if (app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                            (app.processName.equals(packageName) || Arrays.asList(app.pkgList).contains(packageName))) {
                            isRunning = true;
                        }
                    }
                }
            } catch (Exception e) {
                Logger2.d("AppUtils", e.toString());
            }

        }

        return isRunning;
    }

    /**
     * Returns true as soon as any home package from getHomePackageNames is found in the
     * foreground, so excluded packages are never checked.
     */
    public static boolean isLauncherRunning(Context context) {
        for (String homePackage : getHomePackageNames(context)) {
            if (isPackageRunning(context, homePackage)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPlayStoreRunning(Context context) {
        return isPackageRunning(context, "com.android.vending");
    }

    /**
     * Builds the standard prompt for activating this app's device admin receiver; the caller
     * starts it.
     */
    public static Intent getAddDeviceAdminIntent(Context context) {
        Intent addDeviceAdminIntent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        ComponentName deviceAdminReceiverComponentName = new ComponentName(context, SecurityDeviceAdminReceiver.class);
        addDeviceAdminIntent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, deviceAdminReceiverComponentName);
        return addDeviceAdminIntent;
    }

    public static Intent getDeviceAdminSettingsIntent(Context context) {
        Intent addDeviceAdminIntent = new Intent();
        // Targets the Settings activity by explicit class name instead of the action, so starting
        // it throws ActivityNotFoundException where that component does not exist.
        addDeviceAdminIntent.setComponent(new ComponentName("com.android.settings", "com.android.settings.DeviceAdminAdd"));
        ComponentName deviceAdminReceiverComponentName = new ComponentName(context, SecurityDeviceAdminReceiver.class);
        addDeviceAdminIntent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, deviceAdminReceiverComponentName);
        return addDeviceAdminIntent;
    }

    /**
     * True means only that removeActiveAdmin returned without throwing, not that an admin was
     * active beforehand.
     */
    public static boolean removeDeviceAdmin(Context context) {
        try {
            DevicePolicyManager dpm = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            dpm.removeActiveAdmin(new ComponentName(context, SecurityDeviceAdminReceiver.class));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Any exception, such as a missing DevicePolicyManager, is logged and reported as not active.
     */
    public static boolean isDeviceAdminActive(Context context) {
        try {
            DevicePolicyManager dpm = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            if (dpm.isAdminActive(new ComponentName(context, SecurityDeviceAdminReceiver.class))) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Starts a home screen, choosing in order the system default home, then the given package,
     * then any home activity; all failures are logged and swallowed.
     */
    public static void startLauncher(Context context, String packageName) {
        try {
            Intent homeIntent = null;
            String defaultPackageName = AppUtils.getDefaultHomePackage(context);

            // A resolved default home always takes precedence over the argument. For example, with
            // a default home of package A and argument B, A is launched; with no default and
            // argument "", packageName becomes null and the generic home intent is used.
            if (defaultPackageName != null || TextUtils.isEmpty(packageName)) {
                packageName = defaultPackageName;
            }

            if (packageName != null) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setPackage(packageName);

                // When the package has a home activity, an explicit intent to that class is built
                // so the chooser is skipped.
                ResolveInfo resolve = context.getPackageManager().resolveActivity(intent, 0);
                if (null != resolve) {
                    homeIntent = new Intent(intent);
                    homeIntent.setClassName(resolve.activityInfo.applicationInfo.packageName, resolve.activityInfo.name);
                    homeIntent.setAction(Intent.ACTION_MAIN);
                    homeIntent.addCategory(Intent.CATEGORY_HOME);
                } else {
                    // If the package offers no home activity, its launcher intent is tried, and
                    // failing that a bare ACTION_MAIN limited to the package.
                    homeIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                    if (homeIntent == null) {
                        homeIntent = new Intent(Intent.ACTION_MAIN);
                        homeIntent.setPackage(packageName);
                    }
                }
            } else {
                homeIntent = new Intent(Intent.ACTION_MAIN);
                homeIntent.addCategory(Intent.CATEGORY_HOME);
            }

            // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity, and
            // startActivity from such a context requires it.
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(homeIntent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getDefaultHomePackage(Context context) {
        String packageName = null;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        // When no default home is chosen, resolution returns the system chooser, whose package is
        // "android"; that case leaves the result null.
        if (resolveInfo.activityInfo != null &&
                !resolveInfo.activityInfo.packageName.equals("android")) {
            packageName = resolveInfo.activityInfo.packageName;
        }
        return packageName;
    }

    /**
     * Opens this app's own store listing through openAppInStore.
     */
    public static void rateApp(Context context) {
        openAppInStore(context, "com.hi.security");
    }

    /**
     * @param context
     * @param packageName
     * @return true if launched.
     */
    public static boolean openAppInStore(Context context, String packageName) {
        if ((TextUtils.isEmpty(packageName))) {
            return false;
        }
        String marketUrl = "market://details?id=" + packageName;
        String webUrl = "https://play.google.com/store/apps/details?id=" + packageName;
        return openMarketOrWeb(context, marketUrl, webUrl);
    }

    /**
     * @param context
     * @param marketUrl
     * @param webUrl
     * @return true if launched.
     */
    public static boolean openMarketOrWeb(Context context, String marketUrl, String webUrl) {
        // Tries up to three launches and stops at the first success: the market URL in the Play
        // Store app, the market URL in any handler, then the web URL. For example, with no store
        // app and no market handler, the first two fail and the browser opens the web URL.
        boolean done = false;
        if (!TextUtils.isEmpty(marketUrl)) {
            done = startViewIntent(context, Intent.ACTION_VIEW, marketUrl, "com.android.vending");
            if (!done) {
                done = startViewIntent(context, Intent.ACTION_VIEW, marketUrl, null);
            }
        }
        if (!done && !TextUtils.isEmpty(webUrl)) {
            done = startViewIntent(context, Intent.ACTION_VIEW, webUrl, null);
        }
        return done;
    }

    /**
     * Passes a fixed app deep link and a fixed web page to openFacebookLink.
     */
    public static boolean openFacebookPage(Context context) {
        final String appUrl = "fb://page/100000000000000";
        final String webUrl = "https://www.facebook.com/Sample-Page-100000000000000";
        return openFacebookLink(context, appUrl, webUrl);
    }

    /**
     * @param context
     * @param appUrl
     * @param webUrl
     * @return true if launched.
     */
    public static boolean openFacebookLink(Context context, String appUrl, String webUrl) {
        // Follows the same three-step order as openMarketOrWeb, trying the app URL in the Facebook
        // app, then in any handler, then the web URL in a browser.
        boolean done = false;
        if (!TextUtils.isEmpty(appUrl)) {
            done = startViewIntent(context, Intent.ACTION_VIEW, appUrl, "com.facebook.katana");
            if (!done) {
                done = startViewIntent(context, Intent.ACTION_VIEW, appUrl, null);
            }
        }
        if (!done && !TextUtils.isEmpty(webUrl)) {
            done = startViewIntent(context, Intent.ACTION_VIEW, webUrl, null);
        }
        return done;
    }

    /**
     * @param context
     * @param url
     * @return true if launched.
     */
    public static boolean openUrl(Context context, String url) {
        // An empty or null URL returns false before any intent is built.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return startViewIntent(context, Intent.ACTION_VIEW, url, null);
    }

    /**
     * @param context
     * @param action
     * @param uriString
     * @param packageName
     * @return true if launched.
     */

    public static boolean startViewIntent(Context context, String action, String uriString, String packageName) {
        // Returns true only when startActivity returned without throwing; parse failures, a
        // missing handler and any other Throwable all give false.
        boolean done = false;
        try {
            Uri uri = Uri.parse(uriString);
            Intent intent = new Intent(action, uri);
            if (!TextUtils.isEmpty(packageName)) {
                intent.setPackage(packageName);
            }
            // Launching from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or startActivity
            // throws.
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            done = true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return done;
    }

    /**
     * Checks that at least one activity matching with CATEGORY_DEFAULT can handle the intent.
     */
    public static boolean canResolveIntent(Context context, Intent intent) {
        return (context.getPackageManager().queryIntentActivities(
                intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0);
    }

    /**
     * Silently does nothing when no activity can open the URL, instead of letting startActivity
     * throw.
     */
    public static void openUrlIfResolvable(Context context, String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (canResolveIntent(context, intent)) {
            context.startActivity(intent);
        }
    }

    /**
     * Finds the name of the current process by matching its pid in the running-process list; a
     * missing ActivityManager, a null list or no matching entry gives null.
     */
    public static String getCurrentProcessName(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }

        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        if (appProcesses == null) {
            return null;
        }

        final int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : appProcesses) {
            if (info != null) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }


    /**
     * Tries the installed app's icon first, then treats packageName as a path to an archive file,
     * then falls back to the bundled default icon. Only BitmapDrawable results come back from the
     * two helpers, so the casts to BitmapDrawable on their results hold.
     */
    public static Bitmap getAppIconBitmap(Context context, String packageName) {
        Bitmap bitmap = null;
        Drawable drawable = null;

        drawable = getInstalledAppIcon(context, packageName);
        if (drawable != null) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        }

        if (drawable == null) {
            // This second attempt passes the same string as a file path, so it only succeeds when
            // the caller passed a path to an archive file.
            drawable = getArchiveAppIcon(context, packageName);
            if (drawable != null) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            } else {
                drawable = context.getResources().getDrawable(R.drawable.appmanager_default_icon);
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            }
        }

        return bitmap;
    }

    /**
     * Reads the icon only from an archive file at the given path, skipping installed apps, and
     * uses the bundled default icon otherwise.
     */
    public static Bitmap getAppIconBitmapOrDefault(Context context, String packageName) {
        Drawable drawable = getArchiveAppIcon(context, packageName);
        if (drawable != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return ((BitmapDrawable) context.getResources().getDrawable(R.drawable.appmanager_default_icon)).getBitmap();
    }

    private static Drawable getInstalledAppIcon(Context context, String packageName) {
        Drawable result = null;
        PackageManager packManager = context.getPackageManager();
        try {
            result = packManager.getApplicationIcon(packageName);
            // Drawables that are not bitmaps are discarded so that callers can cast to
            // BitmapDrawable; this sends them to the archive or default fallback.
            if (!(result instanceof BitmapDrawable)) {
                result = null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
        return result;
    }

    private static Drawable getArchiveAppIcon(Context context, String archivePath) {
        PackageManager pm = context.getPackageManager();
        Drawable result = null;
        try {
            PackageInfo uninstallPackageInfo = pm.getPackageArchiveInfo(archivePath, PackageManager.GET_ACTIVITIES);
            if (uninstallPackageInfo != null) {
                ApplicationInfo info = uninstallPackageInfo.applicationInfo;
                // Pointing both source directories at the archive lets loadIcon read the icon from
                // the archive's own resources.
                info.sourceDir = archivePath;
                info.publicSourceDir = archivePath;
                try {
                    result = info.loadIcon(pm);
                    if (!(result instanceof BitmapDrawable)) {
                        result = null;
                    }
                } catch (OutOfMemoryError error) {
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static UsageStatsManager getUsageStatsManager(Context context) {
        UsageStatsManager usageStatsManager = null;
        // Both branches make the same call, but below API 22 it is wrapped so that a failure is
        // logged and null returned.
        if (AccountUtils.isApi22OrHigher()) {
            usageStatsManager = (UsageStatsManager)context.getSystemService(Context.USAGE_STATS_SERVICE);
        } else {
            try {
                usageStatsManager = (UsageStatsManager)context.getSystemService(Context.USAGE_STATS_SERVICE);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
        return usageStatsManager;
    }

    /**
     * Decides usage access by API level and always queries through the application context rather
     * than the argument; below API 21 it returns false.
     */
    public static boolean hasUsageAccess(Context context) {
        boolean hasUsageAccess = false;
        if (AccountUtils.isApi22OrHigher()) {
            hasUsageAccess = hasUsageAccessV22(SecurityApplication.getAppContext());
        }else if (AccountUtils.isApi21OrHigher()) {
            hasUsageAccess = hasUsageAccessV21(SecurityApplication.getAppContext());
        }
        return hasUsageAccess;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public static boolean hasUsageAccessV22(Context context) {
        if (AccountUtils.isApi22OrHigher()) {
            return hasRecentUsageStats(getUsageStatsManager(context));
        } else {
            return false;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean hasUsageAccessV21(Context context) {
        if (AccountUtils.isApi21OrHigher()) {
            return hasRecentUsageStats(getUsageStatsManager(context));
        } else {
            return false;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static boolean hasRecentUsageStats(UsageStatsManager usm) {
        if (usm != null && AccountUtils.isApi21OrHigher()) {
            long end = System.currentTimeMillis();
            // Looks back 24 hours (1000 * 60 * 60 * 24 = 86,400,000 ms); any stats in that window
            // count as proof of usage access, while an empty or failed query counts as none.
            long start = end - (1000 * 60 * 60 * 24);
            List<UsageStats>  statsList;
            try {
                statsList = usm.queryUsageStats(UsageStatsManager.INTERVAL_BEST, start, end);
            } catch (Throwable ex) {
                statsList = null;
                ex.printStackTrace();
            }

            return statsList != null && !statsList.isEmpty();
        } else {
            return false;
        }
    }

    public static void openUsageAccessSettings(final Context context) {
        // Tries the usage-access screen, then security settings, then the main settings screen,
        // starting the first one that resolves.
        final String[] actions = {
                Settings.ACTION_USAGE_ACCESS_SETTINGS,
                Settings.ACTION_SECURITY_SETTINGS,
                Settings.ACTION_SETTINGS
        };
        for (String action : actions) {
            Intent intent = new Intent(action);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            if (canResolveIntent(context, intent)) {
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The loop stops after the first resolvable action even if startActivity threw, so
                // a later screen is not tried in that case.
                break;
            }
        }


    }

    public static ComponentName getForegroundComponent(Context context) {
        ComponentName component = null;
        // On API 22 and up, and on 21, a missing usage-access grant leaves component null; only
        // below 21 is the task list used.
        if (AccountUtils.isApi22OrHigher()) {
            if (hasUsageAccessV22(context)) {
                component = getForegroundComponentV22(context);
            }
        } else if (AccountUtils.isApi21OrHigher()) {
            if (hasUsageAccessV21(context)) {
                component = getForegroundComponentV21(context);
            }
        } else {
            component = getTopActivity(context);
        }

        // Callers never get null: failure is reported as a placeholder component whose names match
        // no real package.
        if (component == null) {
            return new ComponentName(
                    "invalid_package_name", "invalid_activity_name");
        }

        return component;
    }

    public static List<String> getSettingsPackages(Context context) {
        return getPackagesForIntent(context, new Intent(Settings.ACTION_SETTINGS));
    }

    public static List<String> getPackagesForIntent(Context context, Intent intent) {
        List<String> packages = new ArrayList<String>();
        for (ResolveInfo info : context.getPackageManager().
                queryIntentActivities(intent, 0)) {
            packages.add(info.activityInfo.packageName);
        }
        // Returns null instead of an empty list when nothing handles the intent, so callers must
        // check for null; a package with several matching activities appears more than once.
        return packages.isEmpty() ? null : packages;
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public static ComponentName getForegroundComponentV22(Context context) {
        // On API 22 and up there is no fallback, so no recent foreground event means null.
        return getLastUsedComponent(getUsageStatsManager(context));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static ComponentName getForegroundComponentV21(Context context) {
        ComponentName componentV21 = getLastUsedComponent(getUsageStatsManager(context));
        // On API 21 a missing recent event falls back to the process-list and /proc scan.
        if (componentV21 == null) {
            return getForegroundComponentFallback(context);
        } else {
            return componentV21;
        }
    }

    private static ComponentName getForegroundComponentFallback(Context context) {
        // Only on API 21 exactly, the first foreground process that lists a single package is taken;
        // otherwise /proc is scanned. The class name is always "".
        if (Build.VERSION.SDK_INT == 21) {
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> keys = am.getRunningAppProcesses();
            if (keys != null) {
                for (ActivityManager.RunningAppProcessInfo info : keys) {
                    if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            && info.pkgList.length == 1) {
                        return new ComponentName(info.pkgList[0], "");
                    }
                }
            }
        }
        return new ComponentName(getTopPackageFromProc(context), "");
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static ComponentName getLastUsedComponent(UsageStatsManager usageStatsManager) {
        if (usageStatsManager != null && AccountUtils.isApi21OrHigher()) {
            long end = System.currentTimeMillis();
            // Only the last ten seconds (1000 * 10 ms) of events are read, so an app that came to
            // the foreground earlier than that is not found and null is returned.
            long start = end - (1000 * 10);
            String packageName = null;
            String className = null;
            UsageEvents events = null;
            // One Event object is reused and refilled by getNextEvent for each step of the loop.
            UsageEvents.Event event = new UsageEvents.Event();
            try {
                events = usageStatsManager.queryEvents(start, end);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
            if (events != null) {
                while (events.hasNextEvent()) {
                    events.getNextEvent(event);
                    // Each MOVE_TO_FOREGROUND overwrites the previous one, so the last such event
                    // in the window wins; for example, events for A then B leave B's package and
                    // class.
                    if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                        packageName = event.getPackageName();
                        className = event.getClassName();
                    }
                }
            }

            // A missing class name becomes "" so that a package name alone still yields a
            // ComponentName.
            if (TextUtils.isEmpty(className)) {
                className = "";
            }

            if (TextUtils.isEmpty(packageName)) {
                return null;
            } else {
                return new ComponentName(packageName, className);
            }
        } else {
            return null;
        }
    }

    public static List<String> getApkInstallerPackages(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The file URI with the package-archive MIME type matches the intent filters of apps that
        // install archive files; only the handlers are listed, nothing is opened.
        intent.setDataAndType(Uri.fromFile(new File(FilePaths.APK_PATH)), "application/vnd.android.package-archive");
        return getPackagesForIntent(context, intent);
    }

    public static List<String> getUninstallerPackages(Context context) {
        // An empty "package:" URI is enough to match activities that handle ACTION_DELETE for
        // packages.
        return getPackagesForIntent(context, new
                Intent(Intent.ACTION_DELETE, Uri.parse("package:")));
    }


    /**
     * Accepts only names made entirely of digits, so listFiles returns just the per-process
     * directories under /proc.
     */
    private static final FilenameFilter pidDirFilter = new FilenameFilter() {
        private Pattern pattern = Pattern.compile("^[0-9]+$");

        @Override
        public boolean accept(File dir, String filename) {
            return pattern.matcher(filename).matches();
        }
    };

    /**
     * Scans /proc for app processes in the foreground cgroup and returns the package
     * of the one with the lowest oom_score, or "" if none is found.
     */
    public static String getTopPackageFromProc(Context context) {
        // A null array (unreadable /proc) or an empty one returns "" straight away.
        File[] procDirs = new File("/proc").listFiles(pidDirFilter);
        if (procDirs != null && procDirs.length != 0) {
            int top_uid = -1;
            int top_oom_score = Integer.MAX_VALUE;
            for (File rpidFile : procDirs) {
                if (rpidFile.isDirectory()) {
                    int rpid;
                    try {
                        rpid = Integer.parseInt(rpidFile.getName());
                    } catch (NumberFormatException e) {
                        continue;
                    }
                    try {
                        String cgroup = readFileText(String.format("/proc/%d/cgroup", rpid));
                        String[] cgroups = cgroup.split("\n");
                        // The cgroup text must have exactly two lines, which readFileText joins
                        // without a trailing newline; any other count skips the process.
                        if (cgroups.length == 2) {
                            String cpuset = cgroups[0];
                            String cpuacct = cgroups[1];
                            // Keeps a process only if its second cgroup line ends with its own pid
                            // and its first line does not end with "bg_non_interactive".
                            if (cpuacct.endsWith(Integer.toString(rpid)) && !cpuset.endsWith("bg_non_interactive")) {
                                // Parses the uid from a line such as
                                // "1:cpuacct:/uid_10057/pid_1234": splitting on ":" gives
                                // "/uid_10057/pid_1234" at index 2, splitting that on "/" gives
                                // "uid_10057" at index 1, and removing "uid_" leaves 10057.
                                String uid_s = cpuacct.split(":")[2].split("/")[1].replace("uid_", "");
                                int uid = Integer.parseInt(uid_s);
                                // Uids from 1000 to 1038 are skipped. Otherwise 10000 is
                                // subtracted and then 100000 repeatedly while the value exceeds
                                // 100000; for uid 1010123 that gives 1000123 and, after ten
                                // subtractions, 123. A negative result, from any uid below 10000,
                                // skips the process.
                                if (uid < 1000 || uid > 1038) {
                                    int appid = uid - 10000;
                                    while (appid > 100000) {
                                        appid -= 100000;
                                    }
                                    if (appid >= 0) {
                                        File oomScoreAdjFile = new File(String.format("/proc/%d/oom_score_adj", rpid));
                                        // The oom_score is read only when oom_score_adj can't be
                                        // read or equals 0; the lowest score seen so far wins and
                                        // records that process's uid.
                                        if (!oomScoreAdjFile.canRead() || Integer.parseInt(readFileText(oomScoreAdjFile.getAbsolutePath())) == 0) {
                                            int oom_score = Integer.parseInt(readFileText(String.format("/proc/%d/oom_score", rpid)));
                                            if (oom_score < top_oom_score) {
                                                top_oom_score = oom_score;
                                                top_uid = uid;
                                            }
                                        }

                                    }
                                }
                            }
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // A top_uid still at -1 means no candidate was found; otherwise the first package
            // sharing that uid is returned, or "" if none.
            String[] topPackages = (top_uid != -1) ? context.getPackageManager().getPackagesForUid(top_uid) : null;
            return (topPackages != null && topPackages.length > 0) ? topPackages[0] : "";
        } else {
            return "";
        }
    }

    private static String readFileText(String path) throws IOException {
        StringBuilder res = new StringBuilder();
        BufferedReader reader = new BufferedReader(new FileReader(path));
        try {
            String line = reader.readLine();
            // Lines are joined with '\n' and no newline after the last one, so a two-line file
            // splits back into exactly two parts.
            res.append(line);
            line = reader.readLine();
            while (line != null) {
                res.append('\n').append(line);
                line = reader.readLine();
            }
        } finally {
            // The reader is closed in finally so an IOException during reading doesn't leave the
            // file open; the exception still propagates to the caller.
            reader.close();
        }
        return res.toString();
    }

    public static void hideKeyboard(Context context, EditText editText) {
        // Hides the soft keyboard attached to the window that holds editText.
        InputMethodManager m = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        m.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static void rateAppInStore() {
        Context context = SecurityApplication.getAppContext();
        // try the Play Store app first, then the web page
        String marketUrl = "market://details?id=com.hi.security";
        Uri uri = Uri.parse(marketUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage("com.android.vending");
        // Only the application context is used here, so FLAG_ACTIVITY_NEW_TASK is required;
        // setFlags replaces all other flags.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            String webUrl = "https://play.google.com/store/apps/details?id=com.hi.security";
            uri = Uri.parse(webUrl);
            intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                // A toast is shown only when neither the store app nor any browser can open the
                // listing.
                Toast.makeText(context, context.getResources().getString(R.string.gp_not_connect), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static void openUrlInBrowser(String url) {
        // Uses the application context with FLAG_ACTIVITY_NEW_TASK; parse or launch failures are
        // logged and ignored.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            SecurityApplication.getAppContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static long getApkSize(String packageName){
        // Returns the byte length of the installed package's public source file, or 0 when the
        // package is not found.
        PackageManager packageManager = SecurityApplication.getAppContext().getPackageManager();
        long size = 0;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            String sourceDir = packageInfo.applicationInfo.publicSourceDir;
            File file = new File(sourceDir);
            size = file.length();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return size;
    }

    private static final String[] sizeUnits = {"B", "KB", "MB", "GB", "TB"};

    public static String formatFileSize(long size) {

        if (size <= 0) {
            return "0 B";
        }

        // The unit index is the floor of log base 1024 of size. For example, 1536 gives log1024 ≈
        // 1.06, so index 1, and 1536 / 1024 = 1.5 prints "1.5 KB"; 1023 gives index 0 and "1023.0
        // B".
        int digitGroups = (int)(Math.log10(size) / Math.log10(1024));

        // Locale.ENGLISH fixes the decimal point as "." whatever the device locale.
        return String.format(Locale.ENGLISH,
                "%.1f", (size / Math.pow(1024, digitGroups))) + " "
                + sizeUnits[digitGroups];
    }

    public static void openNotificationListenerSettings(Context context) {
        Intent intent;
        intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        // The settings screen is started only if some activity handles the action; otherwise a
        // toast is shown instead.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(intent);
        } else {
            Toast.makeText(context, R.string.notification_access_failed, Toast.LENGTH_LONG).show();
        }
    }

    public static boolean isNotificationListenerEnabled(Context context) {
        String enabledListeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        String packageName = context.getPackageName();
        // Checks whether this app's package name occurs anywhere in the secure setting that lists
        // enabled notification listeners; a missing setting gives false.
        return enabledListeners != null && enabledListeners.contains(packageName);
    }

    /**
     * Only acts while no install version is recorded yet.
     *
     * @return true if the app was installed no later than the cutoff date and has been
     *         updated since; otherwise the current version code is recorded and false returned
     */
    public static boolean isInstalledAfter170Cutoff() {
        boolean isNowFirstFind = false;
        PreferenceStore ps = AppComponents.getInstance().getPreferences();
        // Any value other than -1 means a version is already recorded, and the method then returns
        // false without further checks.
        if (ps.getInt("key_install_after_170_first_time", -1) == -1) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date cutoff = sdf.parse("2016-5-10");
                long installTime = SecurityApplication.getAppContext().getPackageManager().getPackageInfo(SecurityApplication.getAppContext().getPackageName(), 0).firstInstallTime;
                Date installDate = new Date(installTime);
                // Installed strictly after the cutoff: the current version code is recorded, so
                // later calls return false.
                if (installDate.after(cutoff))    // installed after the cutoff date
                {
                    ps.putInt("key_install_after_170_first_time", VersionUtils.getVersionCode(SecurityApplication.getAppContext()));
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached when installed on or before the cutoff, or when the date check threw. With
            // the key still unset, eligibility means the app was updated since install; then true
            // is returned and nothing is recorded, so the next call decides again.
            if (isInstallEligibleForPromo())
            {
                isNowFirstFind = true;
            } else {
                ps.putInt("key_install_after_170_first_time", VersionUtils.getVersionCode(SecurityApplication.getAppContext()));
            }
        }
        return isNowFirstFind;
    }

    /**
     * @param dateTime : date string in days, eg. "2016-5-10"
     * @return whether this app was installed after the given date
     */
    public static boolean isInstalledAfterDate(String dateTime) {
        try {
            // SimpleDateFormat parses in the default time zone, and after() is strict, so an
            // install at exactly the cutoff instant counts as not after.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date cutoff = sdf.parse(dateTime);
            long installTime = SecurityApplication.getAppContext().getPackageManager().getPackageInfo(SecurityApplication.getAppContext().getPackageName(), 0).firstInstallTime;
            Date installDate = new Date(installTime);
            if (installDate.after(cutoff))    // installed after the given date
            {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * @param version : version code to compare with
     * @return whether the recorded install version code is at least the given one
     */
    public static boolean isInstallVersionAtLeast(int version) {
        PreferenceStore ps = AppComponents.getInstance().getPreferences();
        int firstVersion = ps.getInt("key_install_after_170_first_time", -1);
        // With nothing recorded the stored -1 is compared, so any version of 0 or more gives
        // false.
        return firstVersion >= version;
    }

    /**
     * @return with no recorded install version: whether the app has been updated since its
     *         first install; otherwise whether the current version code is above the recorded one
     */
    public static boolean isInstallEligibleForPromo() {
        // Two cases: with no recorded version, eligible only if firstInstallTime differs from
        // lastUpdateTime; otherwise eligible only if the current version code exceeds the recorded
        // one, so with 42 recorded, 43 gives true and 42 gives false.
        PreferenceStore ps = AppComponents.getInstance().getPreferences();

        boolean shouldShow = true;
        int firstVersion = ps.getInt("key_install_after_170_first_time", -1);

        if (firstVersion == -1) // no version recorded yet
        {
            try {
                PackageManager pm = SecurityApplication.getAppContext().getPackageManager();
                PackageInfo pkgInfo = pm.getPackageInfo(SecurityApplication.getAppContext().getPackageName(), 0);
                long firstInstallTime = pkgInfo.firstInstallTime;
                PackageInfo packageInfo = pm.getPackageInfo(SecurityApplication.getAppContext().getPackageName(), 0);
                long lastUpdateTime = packageInfo.lastUpdateTime;
                if (firstInstallTime == lastUpdateTime) {
                    shouldShow = false;
                }

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // A failed lookup of this app's own package counts as not eligible.
                shouldShow = false;
            }
        } else {
            int versionCode = VersionUtils.getVersionCode(SecurityApplication.getAppContext());
            if (versionCode <= firstVersion) {
                shouldShow = false;
            }
        }

        return shouldShow;
    }

    /**
     * @param pageName page parameter of the statistics event
     * @param from     source parameter of the statistics event
     */
    public static void postDataEvent(String pageName, String from) {
        // Fills the page and source fields of a new statistics event and hands it to
        // StatisticsUploader.
        Statistics101Bean event = Statistics101Bean.create();
        event.operateId = pageName;
        event.entrance = from;
        StatisticsUploader.upload101Bean(event);
    }

    /**
     * @param pageName page parameter of the statistics event
     */
    public static void postEvent(String pageName) {
        // Same as postDataEvent but leaves the source field unset.
        Statistics101Bean event = Statistics101Bean.create();
        event.operateId = pageName;
        StatisticsUploader.upload101Bean(event);
    }

    /**
     * Ads show for users without premium.
     */
    public static boolean isAdsAllowed() {
        // Reads the same key that setGpOutOfData and resetGpOutOfData write; -1 or a missing key
        // means ads are allowed.
        return AppComponents.getInstance().getPreferences().getInt("key_gp_out_of_data", -1) == -1;
    }

    public static void setGpOutOfData(boolean outOfData) {
        PreferenceStore ps = AppComponents.getInstance().getPreferences();
        int oldValue = ps.getInt("key_gp_out_of_data", -1);
        boolean needRefresh = false;

        // Setting the flag also resets the dialog key to -1; needRefresh is true only when the
        // stored value actually changes, for example from -1 to 1 but not from 1 to 1.
        if (outOfData) {
            if (oldValue == -1) {
                needRefresh = true;
            }
            ps.putInt("key_gp_dialog_out_of_data", -1);
            ps.putInt("key_gp_out_of_data", 1);
        } else {
            if (oldValue != -1) {
                needRefresh = true;
            }
            ps.putInt("key_gp_out_of_data", -1);
        }

        // The charge-locker switch is resynced on every call, whether or not the value changed,
        // and before the event is posted.
        updateChargeLockerSwitch(SecurityApplication.getAppContext());

        if (needRefresh) {
            // ConfigChangedEvent is posted after the preferences are written, so listeners read
            // the new values.
            SecurityApplication app = SecurityApplication.getInstance();
            app.postEvent(new ConfigChangedEvent());
        }
    }

    public static void resetGpOutOfData() {
        // Writes the same values as setGpOutOfData(true), but always posts the event, refreshes
        // the premium flags before posting, and syncs the charge locker after it.
        PreferenceStore ps = AppComponents.getInstance().getPreferences();
        ps.putInt("key_gp_dialog_out_of_data", -1);
        ps.putInt("key_gp_out_of_data", 1);

        Context c = SecurityApplication.getAppContext();
        updateBuyToPremiumFlags(c);
        SecurityApplication app = SecurityApplication.getInstance();
        app.postEvent(new ConfigChangedEvent());
        updateChargeLockerSwitch(c);
    }

    public static void updateChargeLockerSwitch(final Context context) {
        // With the key unset the locker is re-enabled through reSetLockerSwitch if it is off; with
        // the key set the locker is forced off.
        if (AppComponents.getInstance().getPreferences().getInt("key_gp_out_of_data", -1) == -1) {
            if (!ChargeLockerAPI.getLockerSwitch(context)) {
                ChargeLockerAPI.reSetLockerSwitch(context);
            }
        } else {
            ChargeLockerAPI.setLockerSwitch(context, false);
        }
    }

    public static void setChargeLockerSwitch(final Context context, boolean enable) {
        ChargeLockerAPI.setLockerSwitch(context, enable);
    }

    public static void updateBuyToPremiumFlags(Context c) {
        // Records in preferences whether two specific packages are installed, rechecked on each
        // call.
        PreferenceStore ps = AppComponents.getInstance().getPreferences();
        boolean hasSafebox = isPackageInstalled(c, "com.jb.safebox");
        ps.putBoolean("key_buy_to_premium_has_safebox", hasSafebox);
        boolean hasZboost = isPackageInstalled(c, "com.gto.zero.zboost");
        ps.putBoolean("key_buy_to_premium_has_zboost", hasZboost);
    }

    public static boolean getMobileDataEnabled(Context context) {
        boolean enabled = false;
        try {
            ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The getter is looked up by name at runtime; if it is absent or the call throws,
            // false is returned.
            Method getMobileDataEnabledMethod = ConnectivityManager.class.getMethod("getMobileDataEnabled");
            enabled = (boolean) getMobileDataEnabledMethod.invoke(conMgr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enabled;
    }

    public static void setMobileDataEnabled(Context context, final boolean on) {
        try {
            ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Looks up the setter with a boolean parameter by name at runtime; any failure is
            // logged and the state is left unchanged.
            Method setMobileDataEnabledMethod = ConnectivityManager.class.getMethod("setMobileDataEnabled", new Class[]{boolean.class});
            setMobileDataEnabledMethod.invoke(conMgr, on);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void doNothing(boolean on) {

    }

    public static boolean isBluetoothEnabled() {
        boolean enabled = false;
        try {
            // A device with no Bluetooth adapter, or an exception while reading it, reports false.
            if (BluetoothAdapter.getDefaultAdapter() != null) {
                enabled = BluetoothAdapter.getDefaultAdapter().isEnabled();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enabled;
    }

    public static int getBluetoothState() {
        return BluetoothAdapter.getDefaultAdapter() != null ? BluetoothAdapter.getDefaultAdapter().getState() : 1;
    }


    /**
     * Whether the device has a secure lock screen (PIN, password or pattern).
     */
    public static boolean isSecureAvailable(Context context) {
        android.app.KeyguardManager km = (android.app.KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // A missing KeyguardManager counts as no secure lock screen.
        return km != null && km.isKeyguardSecure();
    }

    /**
     * Whether the device's lock screen uses a pattern.
     */
    public static boolean isGestureAvailable(Context context) {
        // Reads the secure setting as an integer, treating a missing value as 0; only a stored 1
        // gives true.
        return Settings.Secure.getInt(context.getContentResolver(), "lock_pattern_autolock", 0) == 1;
    }
}
