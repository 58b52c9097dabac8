/*
 * Builds the data for one app's permission detail screen and keeps it in a single shared
 * AppDetail. fillDetail sets the name, the package and the formatted APK size, then sorts the
 * app's requested permissions into five groups and turns each group into a map with "icon",
 * "group" and "desc" keys. PermissionDetailFragment later reads the same object through getDetail.
 * Each call overwrites the previous app's data, so fillDetail has to run for the chosen app before
 * the detail screen is shown.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.hi.security.application.SecurityApplication;
import com.hi.security.scan.permission.bean.AppBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PermissionDetailBuilder {
    private static PermissionDetailBuilder instance;
    /**
     * Created once in the constructor and reused; fillDetail writes into this object instead of
     * making a new one.
     */
    private AppDetail detail;

    private PermissionDetailBuilder() {
        detail = new AppDetail();
    }

    public static PermissionDetailBuilder getInstance() {
        if(instance == null) instance = new PermissionDetailBuilder();
        return instance;
    }

    public void fillDetail(AppBean bean) {
        detail.name = bean.appName;
        detail.packageName = bean.packageName;
        detail.size = AppUtils.formatFileSize(AppUtils.getApkSize(bean.packageName));

        // permissions
        List<String> permissions = AppUtils.getRequestedPermissions(SecurityApplication.getAppContext(), bean.packageName);
        Map<String, List<String>> detailInfo = groupByPermission(permissions);
        List<Map<String, Object>> info = new ArrayList<Map<String, Object>>();
        Map<String, Object> item;
        // detailInfo is a LinkedHashMap, so rows follow the order in which each group's first
        // permission appears.
        for(String key : detailInfo.keySet()) {
            item = new HashMap<String, Object>();
            // The icon is a drawable id looked up by name; PermissionDetailFragment casts these
            // values back to Integer and String using the same keys.
            item.put("icon", getGroupIcon(key));
            item.put("group", getGroupLabel(key));
            item.put("desc", joinDescriptions(detailInfo.get(key)));
            info.add(item);
        }
        detail.descriptions = info;
    }

    /**
     * Permissions outside the five groups are dropped, so an app requesting only INTERNET gives an
     * empty map and no rows. Each label is the string resource named by the full permission
     * string, or an empty string when none exists.
     */
    private Map<String, List<String>> groupByPermission(List<String> permissions) {
        Map<String, List<String>> group = new LinkedHashMap<String, List<String>>();
        for(String p : permissions) {
            if (p.equals("android.permission.READ_CONTACTS") || p.equals("android.permission.WRITE_CONTACTS")) {
                if(group.get("contact") == null) group.put("contact", new ArrayList<String>());
                group.get("contact").add(getPermissionLabel(p));
            } else if(p.equals("android.permission.ACCESS_FINE_LOCATION") || p.equals("android.permission.ACCESS_COARSE_LOCATION")) {
                if(group.get("location") == null) group.put("location", new ArrayList<String>());
                group.get("location").add(getPermissionLabel(p));
            } else if(p.equals("android.permission.READ_SMS") || p.equals("android.permission.RECEIVE_SMS")
                    || p.equals("android.permission.RECEIVE_MMS") || p.equals("android.permission.RECEIVE_WAP_PUSH")
                    || p.equals("android.permission.SEND_SMS") || p.equals("android.permission.SEND_RESPOND_VIA_MESSAGE")) {
                if(group.get("sms") == null) group.put("sms", new ArrayList<String>());
                group.get("sms").add(getPermissionLabel(p));
            } else if (p.equals("android.permission.GET_ACCOUNTS") || p.equals("android.permission.GET_ACCOUNTS_PRIVILEGED")
                    || p.equals("android.permission.ACCOUNT_MANAGER")) {
                if(group.get("account") == null) group.put("account", new ArrayList<String>());
                group.get("account").add(getPermissionLabel(p));
            } else if(p.equals("android.permission.READ_PHONE_STATE")) {
                if(group.get("id") == null) group.put("id", new ArrayList<String>());
                group.get("id").add(getPermissionLabel(p));
            }
        }
        return group;
    }

    private String joinDescriptions(List<String> descs) {
        // Example: labels ["Read contacts", "", "Write contacts"] give "· Read contacts\n· Write
        // contacts"; empty labels are skipped and the last newline is cut off.
        if (descs.size() == 0) return "";
        StringBuilder builder = new StringBuilder();
        for (String desc : descs) {
            if (!TextUtils.isEmpty(desc)) builder.append("· ").append(desc).append("\n");
        }
        String result = builder.toString();
        return result.isEmpty() ? "" : result.substring(0, result.length() - 1);
    }

    private String getPermissionLabel(String name) {
        return getStringByName(name);
    }

    private String getGroupLabel(String group) {
        Context context = SecurityApplication.getAppContext();
        // The resource name is "permission_group_" plus a group key from groupByPermission, e.g.
        // "permission_group_location".
        int resId = getResourceId("permission_group_" + group, "string");
        return context.getResources().getString(resId);
    }

    private String getStringByName(String name) {
        Context context = SecurityApplication.getAppContext();
        int resId = getResourceId(name, "string");
        // Returns an empty string when no resource has that name, and joinDescriptions then skips
        // it.
        return resId == 0 ? "" : context.getResources().getString(resId);
    }

    private int getGroupIcon(String group) {
        // For example, "location" looks up drawable "ic_permission_location"; the result is 0 if
        // no such drawable exists.
        return getResourceId("ic_permission_" + group, "drawable");
    }

    private int getResourceId(String name, String defType) {
        Context context = SecurityApplication.getAppContext();
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }

    public AppDetail getDetail() { return detail; }
}
