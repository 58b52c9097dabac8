package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.ViewGroup;

import com.hi.security.abtest.ABTest;
import com.hi.security.application.SecurityApplication;
import com.hi.security.function.permissionalarm.DetectionService;
import com.hi.security.function.permissionalarm.view.PermissionAlarmDialogActivity;
import com.hi.security.function.permissionalarm.view.RequestPermissionView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The permission alarm engine: compares an app's sensitive permissions with the stored ones when
 * the user leaves it, and holds alerts while a full-screen app is in front.
 */
public class ScanRecordManager {
    private static ScanRecordManager instance;

    // Packages whose check waits for the full-screen app to leave.
    private final List<String> heldPackages = new ArrayList<>();
    private DetectionService.DetectionBinder detectionBinder;
    private boolean detectionBound;

    public static synchronized ScanRecordManager getInstance() {
        if (instance == null) {
            instance = new ScanRecordManager();
        }
        return instance;
    }

    /**
     * The permission alarm setting.
     */
    public boolean isEnabled() {
        return AppComponents.getInstance().getProtectionSettings().isPermissionAlarmEnabled();
    }

    public boolean isTestUserA() {
        return ABTest.getInstance().isTestUser("a");
    }

    /**
     * Called when the user leaves packageName. An alert is shown the first time the app is left
     * and again whenever its sensitive permissions grew since the stored list.
     */
    public void checkPermissions(String packageName) {
        if (!isEnabled()) {
            return;
        }
        bindDetection();
        if (isFullScreen()) {
            synchronized (heldPackages) {
                if (!heldPackages.contains(packageName)) {
                    heldPackages.add(packageName);
                }
            }
            return;
        }
        Context context = SecurityApplication.getAppContext();
        if (!AppUtils.isPackageInstalled(context, packageName)) {
            return;
        }
        List<String> permissions = AppUtils.getSensitivePermissions(context, packageName);
        AppPermissionsDao dao = AppComponents.getInstance().getAppDataStore().getScanDao();
        String[] stored = dao.getPermissions(packageName);
        if (stored == null) {
            if (permissions.isEmpty()) {
                return;
            }
            // First sight of the app: its list becomes the baseline and the alert shows it all.
            dao.insertPermissions(packageName, permissions.toArray(new String[0]), false);
        } else if (dao.hasAppExitShowed(packageName) && diffPermissions(permissions, stored).isEmpty()) {
            return;
        }
        dao.setAppExitShowed(packageName, true);
        PermissionAlarmDialogActivity.launch(packageName, new ArrayList<>(permissions), true);
    }

    /**
     * The entries of permissions that are not in oldPermissions, in their order.
     */
    public List<String> diffPermissions(List<String> permissions, String[] oldPermissions) {
        List<String> result = new ArrayList<>();
        if (permissions == null) {
            return result;
        }
        List<String> old = oldPermissions == null ? new ArrayList<String>() : Arrays.asList(oldPermissions);
        for (String permission : permissions) {
            if (!old.contains(permission) && !result.contains(permission)) {
                result.add(permission);
            }
        }
        return result;
    }

    /**
     * Statistics tab of a permission: 1 contacts and SMS, 2 location, 3 accounts and device id,
     * 4 anything else.
     */
    public static int getClassification(String permission) {
        String group = getGroup(permission);
        if ("contact".equals(group) || "sms".equals(group)) {
            return 1;
        } else if ("location".equals(group)) {
            return 2;
        } else if ("account".equals(group) || "id".equals(group)) {
            return 3;
        }
        return 4;
    }

    /**
     * Risk level of a permission, 1 the highest: 1 contacts and SMS, 2 location, 3 accounts and
     * device id. Unknown permissions count as level 2.
     */
    public static int getPermissionLevel(String permission) {
        int classification = getClassification(permission);
        return classification == 4 ? 2 : classification;
    }

    /**
     * The label of a permission, from the string resource named after it; "" when there is none.
     */
    public String getPermissionName(String permission) {
        Context context = SecurityApplication.getAppContext();
        int resId = context.getResources().getIdentifier(permission, "string", context.getPackageName());
        return resId == 0 ? "" : context.getString(resId);
    }

    /**
     * Shows the usage-access request on top of the alerts.
     */
    public void showSystemAlert(ViewGroup container, PermissionRequestListener listener, int showTimes) {
        RequestPermissionView view = new RequestPermissionView(container.getContext());
        view.setShowTime(showTimes);
        view.setListener(listener);
        container.addView(view);
    }

    private static String getGroup(String p) {
        if (p == null) {
            return "";
        }
        if (p.equals("android.permission.READ_CONTACTS") || p.equals("android.permission.WRITE_CONTACTS")) {
            return "contact";
        } else if (p.equals("android.permission.ACCESS_FINE_LOCATION") || p.equals("android.permission.ACCESS_COARSE_LOCATION")) {
            return "location";
        } else if (p.equals("android.permission.READ_SMS") || p.equals("android.permission.RECEIVE_SMS")
                || p.equals("android.permission.RECEIVE_MMS") || p.equals("android.permission.RECEIVE_WAP_PUSH")
                || p.equals("android.permission.SEND_SMS") || p.equals("android.permission.SEND_RESPOND_VIA_MESSAGE")) {
            return "sms";
        } else if (p.equals("android.permission.GET_ACCOUNTS") || p.equals("android.permission.GET_ACCOUNTS_PRIVILEGED")
                || p.equals("android.permission.ACCOUNT_MANAGER")) {
            return "account";
        } else if (p.equals("android.permission.READ_PHONE_STATE")) {
            return "id";
        }
        return "";
    }

    /**
     * Position 0 from DetectionService means the status bar is hidden: a full-screen app is in
     * front.
     */
    private boolean isFullScreen() {
        return detectionBinder != null && detectionBinder.getPosition() == 0;
    }

    private synchronized void bindDetection() {
        if (detectionBound) {
            return;
        }
        detectionBound = true;
        SecurityApplication.getEventBus().register(this);
        Context context = SecurityApplication.getAppContext();
        context.bindService(DetectionService.newIntent(context), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                detectionBinder = (DetectionService.DetectionBinder) service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                detectionBinder = null;
            }
        }, Context.BIND_AUTO_CREATE);
    }

    /**
     * The full-screen app left: the held checks run now.
     */
    public void onEventMainThread(OrientationChangedEvent event) {
        final List<String> held;
        synchronized (heldPackages) {
            held = new ArrayList<>(heldPackages);
            heldPackages.clear();
        }
        for (final String packageName : held) {
            SecurityApplication.execute(new Runnable() {
                @Override
                public void run() {
                    checkPermissions(packageName);
                }
            });
        }
    }
}
