/*
 * Plays a phone's user and other apps against the app under Robolectric: the constructor sets up
 * storage, system apps with their intent filters, the browser provider and a front camera, and
 * then each step goes through play to a private handler that updates the shadowed system services
 * and sends the broadcasts Android would. The uids map is shared by install, system, confirm and
 * uid(), and any step that needs a package's uid throws unless that package came in through one of
 * them. The running map and front feed processes(), which rebuilds the whole process list and
 * memory info each time either changes. Wi-Fi state lives in wifiOn and network, which watch
 * compares with WifiManager to replay off and on.
 */
package com.hi.security.host;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.admin.DeviceAdminReceiver;
import android.app.Application;
import android.app.Notification;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;

import com.hi.security.perm.HostTrafficStats;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part of the host: what the user or other apps do to the phone, steps of -Dsteps:
 * install:PACKAGE=APK_FILE[=PERM,...] (a user installs an app), clip:TEXT (the user copies text),
 * allow:usage and allow:notifications (the user grants the app access in the system settings),
 * front:PACKAGE (the user opens another app; front: the launcher), running:PACKAGE=MB,... (apps
 * running in the background), wifi:SSID[=open] (the phone joins a Wi-Fi network; wifi: leaves it),
 * file:PATH=SRC (a file downloaded to the device storage), traffic:PACKAGE=RX,TX (an app uses
 * network bytes), notify:PACKAGE=TEXT (another app posts a notification), battery:LEVEL,TEMP,
 * wifi:off and wifi:on (the user turns Wi-Fi off or on), browse:URL and search:TEXT (the user
 * visits a page, or searches, in the phone's browser), and confirm (in AppHost: the user agrees
 * in the other app in front, see {@link #confirm}).
 */
class Device {
    /**
     * Reported in front at start and for an empty front: step; it appears as a process with 0 MB.
     */
    private static final String LAUNCHER = "com.android.launcher3";
    /** The phone's memory in megabytes, and what the system itself takes of it. */
    private static final long TOTAL_MB = 4096;
    /**
     * Memory counted as used before any app, so with no background apps free memory is 4096 - 1024
     * = 3072 MB.
     */
    private static final long SYSTEM_MB = 1024;

    /**
     * The app under test, whose system services are the shadows this class sets up.
     */
    private final Application app;
    /**
     * Package to uid: every system package maps to SYSTEM_UID, and each installed package gets its
     * own uid from install.
     */
    private final Map<String, Integer> uids = new HashMap<>();
    /**
     * Background packages with their MB, in step order, which sets the order of their pids; each
     * running: step replaces it whole.
     */
    private final Map<String, Integer> running = new LinkedHashMap<>();
    /**
     * Package of the app in front; processes gives it foreground importance.
     */
    private String front = LAUNCHER;
    /**
     * Stays null until allow:notifications; while null, notify only prints.
     */
    private NotificationListenerService listener;
    /**
     * Counter for notification ids, so the first posted notification gets id 1.
     */
    private int notifications;
    /** Whether Wi-Fi is on, and the network the phone joined (null for none). */
    private boolean wifiOn;
    /**
     * The parts of the last wifi: step (SSID and optional "open"), kept while Wi-Fi is off so
     * watch can join it again.
     */
    private String[] network;

    Device(Application app) {
        this.app = app;
        // The phone's storage is mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Publishes the first process list: the app itself and the launcher at 0 MB, leaving 3072
        // MB free.
        processes();
        // Read from WifiManager here so the first watch reacts only to a real change.
        wifiOn = ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
        // The phone's own apps that take what the app hands on
        system("com.android.settings", "Settings", null, null, Settings.ACTION_SETTINGS, Settings.ACTION_USAGE_ACCESS_SETTINGS,
                Settings.ACTION_SECURITY_SETTINGS, Settings.ACTION_WIFI_SETTINGS, Settings.ACTION_APPLICATION_SETTINGS,
                "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        // A second call for the same package skips installing it, because uids already holds it,
        // and only adds another activity.
        system("com.android.settings", "AppDetails", "package", null, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        system("com.android.vending", "Store", "market", null, Intent.ACTION_VIEW);
        // The comma list is split into two schemes on one filter.
        system("com.android.browser", "Browser", "http,https", null, Intent.ACTION_VIEW);
        system("com.android.email", "Compose", "mailto", null, Intent.ACTION_SENDTO);
        system("com.android.email", "Share", null, "*/*", Intent.ACTION_SEND);
        system("com.android.documentsui", "Files", null, "*/*", Intent.ACTION_GET_CONTENT);
        system("com.android.packageinstaller", "Uninstall", "package", null, Intent.ACTION_DELETE);
        // The browser's history and searches, which other apps read
        Robolectric.setupContentProvider(HostBrowser.class, "browser");
        // The phone's front camera
        Camera.CameraInfo camera = new Camera.CameraInfo();
        camera.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera id 0 is the only camera, facing front.
        ShadowCamera.addCameraInfo(0, camera);
        // Without this feature flag, package manager checks for a front camera would say there is
        // none.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
    }

    /** A system app's activity that takes the actions, for the data schemes or the type given. */
    private void system(String pkg, String activity, String schemes, String type, String... actions) {
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // Only the first call for a package installs it; later calls just add activities.
        if (!uids.containsKey(pkg)) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
            info.applicationInfo.uid = Process.SYSTEM_UID;
            packages.installPackage(info);
            uids.put(pkg, Process.SYSTEM_UID);
        }
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        // CATEGORY_DEFAULT lets implicit startActivity intents match; BROWSABLE also lets intents
        // carrying that category match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        // Null schemes add none; a list such as "http,https" adds each.
        for (String scheme : schemes == null ? new String[0] : schemes.split(",")) {
            filter.addDataScheme(scheme);
        }
        if (type != null) {
            try {
                filter.addDataType(type);
            } catch (IntentFilter.MalformedMimeTypeException e) {
                // Rethrown unchecked so the constructor need not declare the checked exception.
                throw new IllegalArgumentException(e);
            }
        }
        // The activity's class is named after the package, such as com.android.settings.Settings.
        ComponentName component = new ComponentName(pkg, pkg + "." + activity);
        packages.addActivityIfNotPresent(component);
        packages.addIntentFilterForActivity(component, filter);
    }

    /** Plays the step of the kind ("install:", ...) with its argument; false for a kind it doesn't know. */
    boolean play(String kind, String arg) throws Exception {
        if (kind.equals("install:")) {
            // An argument such as "com.x=/tmp/x.apk=CAMERA,READ_SMS" splits into package, APK path
            // and the permission list.
            install(arg.split("="));
        } else if (kind.equals("clip:")) {
            ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                    .setPrimaryClip(ClipData.newPlainText("text", arg));
        } else if (kind.equals("allow:")) {
            allow(arg);
        } else if (kind.equals("front:")) {
            front(arg);
        } else if (kind.equals("running:")) {
            // A running: step replaces the list rather than adding to it; "a=500,b=300" gives a
            // 500 MB and b 300 MB.
            running.clear();
            for (String app : arg.split(",")) {
                running.put(app.split("=")[0], Integer.parseInt(app.split("=")[1]));
            }
            // Rebuilt so pids, importance and free memory match the new list.
            processes();
        } else if (kind.equals("wifi:") && (arg.equals("off") || arg.equals("on"))) {
            ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(arg.equals("on"));
            // watch sends the state broadcasts and leaves or rejoins the network. This branch must
            // come before the plain wifi: branch, which would otherwise take off and on as network
            // names.
            watch();
        } else if (kind.equals("wifi:")) {
            // An empty argument gives one empty part, which wifi treats as leaving the network.
            wifi(arg.split("="));
        } else if (kind.equals("file:")) {
            // Limit 2 so the source path may itself contain "=".
            String[] parts = arg.split("=", 2);
            File file = new File(Environment.getExternalStorageDirectory(), parts[0]);
            // Parent folders are made so a nested path under the storage root can be written.
            file.getParentFile().mkdirs();
            Files.copy(new File(parts[1]).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } else if (kind.equals("traffic:")) {
            // Splits on both "=" and ",": "com.x=1000,2000" gives received 1000 and sent 2000
            // bytes for that package's uid.
            String[] parts = arg.split("[=,]");
            HostTrafficStats.use(uid(parts[0]), Long.parseLong(parts[1]), Long.parseLong(parts[2]));
        } else if (kind.equals("notify:")) {
            // Limit 2 so the notification text may contain "=".
            notify(arg.split("=", 2));
        } else if (kind.equals("battery:")) {
            // "15,41.5" sends level 15 of 100 and temperature 415, unplugged.
            String[] parts = arg.split(",");
            // As Android sends it: the level of a scale of 100, the temperature in tenths of a degree
            app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_LEVEL, Integer.parseInt(parts[0]))
                    .putExtra(BatteryManager.EXTRA_SCALE, 100)
                    .putExtra(BatteryManager.EXTRA_TEMPERATURE, Math.round(Float.parseFloat(parts[1]) * 10))
                    .putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        } else if (kind.equals("browse:") || kind.equals("search:")) {
            // The browser keeps the page in its history, or the search text, with the time
            ContentValues row = new ContentValues();
            // Same shadow clock as install times and usage events, so the steps' times agree.
            row.put("date", ShadowSystem.currentTimeMillis());
            if (kind.equals("browse:")) {
                row.put("url", arg);
                // The title is just the URL's host.
                row.put("title", Uri.parse(arg).getHost());
                row.put("visits", 1);
                row.put("bookmark", 0);
            } else {
                row.put("search", arg);
            }
            // Both tables belong to the provider registered under the "browser" authority in the
            // constructor.
            app.getContentResolver().insert(Uri.parse(kind.equals("browse:") ? "content://browser/bookmarks"
                    : "content://browser/searches"), row);
        } else {
            // Unknown kinds change nothing and return false.
            return false;
        }
        return true;
    }

    /**
     * The running processes: the app's own, the app in front and the background apps with their
     * memory; the phone's free memory is what they and the system leave.
     */
    private void processes() {
        // The app's own process always comes first, with its real pid and uid.
        List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<>();
        ActivityManager.RunningAppProcessInfo own = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), Process.myPid(), new String[]{app.getPackageName()});
        own.uid = Process.myUid();
        list.add(own);
        long used = SYSTEM_MB;
        // A copy, so adding the front app below leaves running unchanged.
        Map<String, Integer> apps = new LinkedHashMap<>(running);
        // The front app is listed at 0 MB unless it already runs in the background or is the app
        // itself, which is already first.
        if (!apps.containsKey(front) && !front.equals(app.getPackageName())) {
            apps.put(front, 0);
        }
        // Pids are given again from 2001 in order on each call, so a package's pid can change
        // after a running: step.
        int pid = 2000;
        for (Map.Entry<String, Integer> entry : apps.entrySet()) {
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                    entry.getKey(), ++pid, new String[]{entry.getKey()});
            process.importance = entry.getKey().equals(front) ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
            // Packages the host never installed, such as the launcher, get SYSTEM_UID.
            process.uid = uids.containsKey(entry.getKey()) ? uids.get(entry.getKey()) : Process.SYSTEM_UID;
            // Memory goes to HostActivityManager in kilobytes: 500 MB becomes 512000 kB under that
            // pid.
            HostActivityManager.use(pid, entry.getValue() * 1024);
            used += entry.getValue();
            list.add(process);
        }
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Replaces the whole list rather than adding to it.
        shadowOf(manager).setProcesses(list);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = TOTAL_MB << 20;
        // Shifting by 20 turns MB into bytes; with a=500 and b=300, used is 1824 and free 2272 MB.
        memory.availMem = (TOTAL_MB - used) << 20;
        memory.threshold = 256L << 20;
        // Low once free memory falls below 256 MB: background apps totalling 2900 MB leave 4096 -
        // 3924 = 172 MB, which is low.
        memory.lowMemory = memory.availMem < memory.threshold;
        shadowOf(manager).setMemoryInfo(memory);
    }

    /** The phone joins the network (WPA2, or open) with an address in 127.0.0.0/24, or leaves it for the mobile network. */
    private void wifi(String[] parts) throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile data stays connected in both branches; leaving Wi-Fi makes it the active network.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo info;
        // An empty array or empty SSID means leaving; otherwise the parts are remembered for
        // watch.
        network = parts.length == 0 || parts[0].isEmpty() ? null : parts;
        if (network == null) {
            info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
            // A blank connection info, so no SSID or address is reported.
            shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
            shadowOf(connectivity).setActiveNetworkInfo(mobile);
        } else {
            WifiConfiguration config = new WifiConfiguration();
            // WifiConfiguration holds an SSID in double quotes.
            config.SSID = "\"" + parts[0] + "\"";
            // "open" means no key management; anything else is WPA-PSK, matching the scan
            // capabilities below.
            config.allowedKeyManagement.set(parts.length > 1 && parts[1].equals("open")
                    ? WifiConfiguration.KeyMgmt.NONE : WifiConfiguration.KeyMgmt.WPA_PSK);
            WifiInfo connection = ShadowWifiInfo.newInstance();
            ShadowWifiInfo shadow = Shadow.extract(connection);
            shadow.setSSID(parts[0]);
            int hash = parts[0].hashCode();
            // The last three bytes of the SSID's hashCode, after the locally administered prefix
            // 02, so the same SSID always gets the same BSSID.
            shadow.setBSSID(String.format("02:00:00:%02x:%02x:%02x", (hash >> 16) & 0xff, (hash >> 8) & 0xff, hash & 0xff));
            // The network id is the one WifiManager assigns to the added configuration.
            shadow.setNetworkId(wifi.addNetwork(config));
            shadow.setRssi(-45);
            shadow.setLinkSpeed(72);
            shadow.setInetAddress(InetAddress.getByName("127.0.0.100"));
            shadowOf(wifi).setConnectionInfo(connection);
            ScanResult seen = new ScanResult();
            seen.SSID = parts[0];
            seen.BSSID = connection.getBSSID();
            seen.capabilities = parts.length > 1 && parts[1].equals("open") ? "[ESS]" : "[WPA2-PSK-CCMP][ESS]";
            seen.level = -45;
            // 2437 MHz is channel 6 of the 2.4 GHz band.
            seen.frequency = 2437;
            shadowOf(wifi).setScanResults(Collections.singletonList(seen));
            DhcpInfo dhcp = new DhcpInfo();
            dhcp.ipAddress = address(127, 0, 0, 100);
            dhcp.gateway = address(127, 0, 0, 1);
            dhcp.netmask = address(255, 255, 255, 0);
            shadowOf(wifi).setDhcpInfo(dhcp);
            info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            shadowOf(connectivity).setActiveNetworkInfo(info);
        }
        // Both types are set in either branch so a lookup by type sees the current state.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        // Sent only after all state is set, so receivers read the new network.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Wi-Fi turned off or on, by the user or the app, goes as Android does it: the state
     * broadcasts, then the phone leaves its network or joins again the one it left.
     */
    void watch() throws Exception {
        boolean on = ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
        // Nothing changed since the last call, so repeat calls send nothing.
        if (on == wifiOn) {
            return;
        }
        wifiOn = on;
        System.out.println("[host] Wi-Fi " + (on ? "on" : "off"));
        int from = on ? WifiManager.WIFI_STATE_DISABLED : WifiManager.WIFI_STATE_ENABLED;
        // Two broadcasts, each with its previous state: turning on gives DISABLED to ENABLING,
        // then ENABLING to ENABLED.
        for (int state : on ? new int[]{WifiManager.WIFI_STATE_ENABLING, WifiManager.WIFI_STATE_ENABLED}
                : new int[]{WifiManager.WIFI_STATE_DISABLING, WifiManager.WIFI_STATE_DISABLED}) {
            app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state)
                    .putExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, from));
            from = state;
        }
        // Saved because wifi with an empty array clears network.
        String[] joined = network;
        // Off leaves the network; on rejoins the remembered one, and does nothing when there is
        // none.
        if (!on || joined != null) {
            wifi(on ? joined : new String[0]);
        }
        // Restored so Wi-Fi turned on later can rejoin the network left now.
        network = joined;
    }

    /**
     * The user agrees to what the other app asks by the intent: the uninstaller removes the
     * package, the device-admin screen makes the app an administrator. The result it gives.
     */
    int confirm(Intent intent) {
        if (Intent.ACTION_DELETE.equals(intent.getAction())) {
            // For data "package:com.x" the scheme-specific part is "com.x".
            String pkg = intent.getData().getSchemeSpecificPart();
            // Read before removal, since uid() throws once the package is gone; it also throws for
            // a package the host never installed.
            int uid = uid(pkg);
            shadowOf(app.getPackageManager()).removePackage(pkg);
            uids.remove(pkg);
            running.remove(pkg);
            for (String action : new String[]{Intent.ACTION_PACKAGE_REMOVED, Intent.ACTION_PACKAGE_FULLY_REMOVED}) {
                // Both removal broadcasts carry the removed package's uid.
                app.sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)).putExtra(Intent.EXTRA_UID, uid));
            }
            System.out.println("[host] " + pkg + " uninstalled");
        } else if (DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN.equals(intent.getAction())) {
            ComponentName admin = intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
            // The component from the intent's extra becomes an active admin, then is told it is
            // enabled.
            shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
            app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin));
            System.out.println("[host] " + admin.getClassName() + " is a device administrator");
        } else {
            // Any other action has nothing for the user to agree to.
            throw new IllegalStateException("another app (" + intent.getAction() + ") asks nothing to confirm");
        }
        return Activity.RESULT_OK;
    }

    /** An IPv4 address as Android's int holds it, the first byte lowest. */
    private static int address(int a, int b, int c, int d) {
        // address(127, 0, 0, 1) is 127 | 1 << 24, so 0x0100007F.
        return a | b << 8 | c << 16 | d << 24;
    }

    /** A user's app: its launcher activity, a uid of its own, its install time and its permissions granted. */
    private void install(String[] parts) {
        PackageInfo info = new PackageInfo();
        info.packageName = parts[0];
        info.versionName = "1.0";
        // Install and update times come from the shadow clock, so they equal the current step's
        // time.
        info.firstInstallTime = ShadowSystem.currentTimeMillis();
        info.lastUpdateTime = info.firstInstallTime;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = parts[0];
        info.applicationInfo.nonLocalizedLabel = parts[0];
        info.applicationInfo.sourceDir = parts[1];
        info.applicationInfo.publicSourceDir = parts[1];
        // There are six system packages, so the first installed app gets FIRST_APPLICATION_UID +
        // 106 and the next + 107.
        info.applicationInfo.uid = Process.FIRST_APPLICATION_UID + 100 + uids.size();
        info.applicationInfo.enabled = true;
        uids.put(parts[0], info.applicationInfo.uid);
        info.signatures = new Signature[0];
        if (parts.length > 2) {
            info.requestedPermissions = parts[2].split(",");
            info.requestedPermissionsFlags = new int[info.requestedPermissions.length];
            for (int i = 0; i < info.requestedPermissions.length; i++) {
                if (!info.requestedPermissions[i].contains(".")) {
                    // A short name like "CAMERA" becomes "android.permission.CAMERA"; names with a
                    // dot stay as they are.
                    info.requestedPermissions[i] = "android.permission." + info.requestedPermissions[i];
                }
                // Every requested permission is marked granted.
                info.requestedPermissionsFlags[i] = PackageInfo.REQUESTED_PERMISSION_GRANTED;
            }
        }
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.installPackage(info);
        // The same MainActivity name that front uses, with a launcher filter so queries for
        // launchable apps find it.
        ComponentName main = new ComponentName(parts[0], parts[0] + ".MainActivity");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
        // A plain gray 48x48 bitmap serves as both icons.
        Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.GRAY);
        packages.setApplicationIcon(parts[0], new BitmapDrawable(app.getResources(), icon));
        packages.setUnbadgedApplicationIcon(parts[0], new BitmapDrawable(app.getResources(), icon));
        // Sent after the package manager holds the package, so receivers can look it up.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + parts[0]))
                .putExtra(Intent.EXTRA_UID, info.applicationInfo.uid));
    }

    /** The user turns on the app's usage access or notification access in the system settings. */
    private void allow(String what) {
        if (what.equals("usage")) {
            // Stats for the app's own package over the last second, so a query for usage stats
            // returns something once access is granted.
            UsageStats stats = ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(app.getPackageName())
                    .setFirstTimeStamp(ShadowSystem.currentTimeMillis() - 1000).setLastTimeStamp(ShadowSystem.currentTimeMillis()).build();
            ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
            usage.addUsageStats(UsageStatsManager.INTERVAL_BEST, stats);
            // Added under both intervals so queries with either one find the stats.
            usage.addUsageStats(UsageStatsManager.INTERVAL_DAILY, stats);
        } else if (what.equals("notifications")) {
            // Android binds the app's notification listener once it may listen
            ResolveInfo found = app.getPackageManager().queryIntentServices(
                    new Intent(NotificationListenerService.SERVICE_INTERFACE).setPackage(app.getPackageName()), 0).get(0);
            ComponentName name = new ComponentName(app.getPackageName(), found.serviceInfo.name);
            // The flattened component in this secure setting is where checks for enabled listeners
            // look.
            Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", name.flattenToString());
            try {
                Class<? extends NotificationListenerService> type =
                        Class.forName(name.getClassName()).asSubclass(NotificationListenerService.class);
                // The service is built and created as Android would bind it.
                listener = Robolectric.buildService(type,
                        new Intent(NotificationListenerService.SERVICE_INTERFACE).setComponent(name)).create().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // Called after creation, as Android calls it once the listener is bound.
            listener.onListenerConnected();
        } else {
            throw new IllegalArgumentException("allow:" + what);
        }
    }

    /** The user opens another app (the launcher for none): the usage event, the top task and its process. */
    private void front(String pkg) {
        String shown = pkg.isEmpty() ? LAUNCHER : pkg;
        ComponentName top = new ComponentName(shown, shown + ".MainActivity");
        ((ShadowUsageStatsManager) Shadow.extract(app.getSystemService(Context.USAGE_STATS_SERVICE))).addEvent(
                ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(shown).setClass(top.getClassName())
                        .setTimeStamp(ShadowSystem.currentTimeMillis() - 1).setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top;
        task.baseActivity = top;
        // The task list holds only the new front app.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        front = shown;
        // front is set first so the rebuilt process list gives the new app foreground importance.
        processes();
    }

    /** Another app posts a notification, which the app's listener hears when it may. */
    private void notify(String[] parts) {
        Notification notification = new NotificationCompat.Builder(app, "host").setContentTitle(parts[0])
                .setContentText(parts[1]).setSmallIcon(android.R.drawable.sym_def_app_icon).build();
        // The id comes from the counter; uid() throws if the posting package was never installed
        // by the host.
        StatusBarNotification posted = new StatusBarNotification(parts[0], parts[0], ++notifications, null,
                uid(parts[0]), 0, notification, Process.myUserHandle(), null, ShadowSystem.currentTimeMillis());
        if (listener == null) {
            System.out.println("[host] notification from " + parts[0] + " in the status bar; no app may listen");
            return;
        }
        // Made active before the callback, so the listener can cancel it there.
        shadowOf(listener).addActiveNotification(posted);
        listener.onNotificationPosted(posted);
        boolean stays = false;
        for (StatusBarNotification active : listener.getActiveNotifications()) {
            // Stays only if its key is still among the active notifications after the callback.
            stays |= active.getKey().equals(posted.getKey());
        }
        System.out.println("[host] notification from " + parts[0] + ": " + (stays ? "shown" : "cancelled by the app"));
    }

    private int uid(String pkg) {
        Integer uid = uids.get(pkg);
        // Packages from neither install nor system have no uid here.
        if (uid == null) {
            throw new IllegalArgumentException(pkg + " is not installed by the host");
        }
        return uid;
    }
}
