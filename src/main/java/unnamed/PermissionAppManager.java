/*
 * Keeps the process-wide list of sensitive packages and an optional whitelist, both passed through
 * filterApps, and turns them into events on the application event bus. postPermissionGroups groups
 * the sensitive packages by permission category and posts a sorted PermissionGroupsEvent.
 * loadAppDetails builds AppBean rows on a background thread and posts SensitiveAppsLoadedEvent or
 * WhitelistAppsLoadedEvent from the main thread. A package list read from the data store decides
 * which apps count as new, and each fresh read writes the current sensitive list back. When a
 * sensitive package is uninstalled, the constructor's listener drops it from every list, refreshes
 * the group and app-list events, and posts empty lists once a list runs out.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.hi.security.R;
import com.hi.security.application.SecurityApplication;
import com.hi.security.scan.permission.bean.AppBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Single instance created lazily by getInstance; its constructor registers the removal listener
 * and builds the icon map, so both exist from the first call.
 */
public class PermissionAppManager {
    private static PermissionAppManager instance;
    /**
     * Starts as an empty list rather than null, so the removal listener's size check works before
     * loadSensitiveApps has run.
     */
    private List<String> sensitiveApps = new ArrayList<String>();
    /**
     * Stays null until setWhitelist gets a non-empty list; each reader here checks for null first.
     */
    private List<String> whitelistApps;
    /**
     * Package list read from the data store; null means not read yet, so the next getHiddenApps
     * call reads it again.
     */
    private List<String> hiddenApps;
    /**
     * Maps group name to drawable id; filled by initGroupIcons in the constructor and read by
     * getGroupIcon.
     */
    private Map<String, Integer> groupIconMap;

    private PermissionAppManager() {
        EventListener<PackageRemovedEvent> mListener = new EventListener<PackageRemovedEvent>() {
            @Override
            public void onEvent(PackageRemovedEvent event) {
                String packageName = event.getPackageName();
                // Returns early when nothing is tracked or the event carries no package name.
                if (sensitiveApps.size() <= 0 || TextUtils.isEmpty(packageName)) return;
                // Only a package in the sensitive list triggers the refresh; a package that is
                // only whitelisted stays in the whitelist.
                if (isSensitive(packageName)) {
                    if (sensitiveApps != null && sensitiveApps.size() > 0) sensitiveApps.remove(packageName);
                    if (whitelistApps != null && whitelistApps.size() > 0) whitelistApps.remove(packageName);
                    if (hiddenApps != null && hiddenApps.size() > 0) hiddenApps.remove(packageName);
                    // The lists are trimmed first so the group rebuild and both reloads no longer
                    // see the package. Each reload does nothing for an empty list, so the empty
                    // events below are what clear the screens in that case.
                    postPermissionGroups();
                    reloadSensitive();
                    reloadWhitelist();
                    if (sensitiveApps.isEmpty()) {
                        SecurityApplication.getEventBus().post(new PermissionGroupsEvent(new ArrayList<PermissionGroupItem>()));
                        SecurityApplication.getEventBus().post(new SensitiveAppsLoadedEvent(new ArrayList<AppBean>()));
                    }
                    // A null whitelist means none was ever set, so no whitelist event is sent.
                    if (whitelistApps != null && whitelistApps.isEmpty()) {
                        SecurityApplication.getEventBus().post(new WhitelistAppsLoadedEvent(new ArrayList<AppBean>()));
                    }
                }
            }
        };
        // Registered once, because the constructor only runs on the first getInstance call.
        SecurityApplication.getEventBus().register(mListener);
        initGroupIcons();
    }

    public static PermissionAppManager getInstance() {
        if(instance == null) {
            instance = new PermissionAppManager();
        }
        return instance;
    }

    /**
     * Replaces the sensitive list from the intent's "sensitive-apps" string array extra and clears
     * hiddenApps, so the next detail load rereads the stored list and saves the new one. A null
     * intent leaves everything as it was.
     */
    public void loadSensitiveApps(Intent intent) {
        if (intent != null) {
            hiddenApps = null;
            sensitiveApps = filterApps(intent.getStringArrayListExtra("sensitive-apps"));
        }
    }

    /**
     * A null or empty list is ignored and the previous whitelist stays in place.
     */
    public void setWhitelist(List<String> packages) {
        if(packages != null && packages.size() > 0) {
            whitelistApps = filterApps(packages);
        }
    }

    public int getSensitiveAppCount() {
        return sensitiveApps == null ? 0 : sensitiveApps.size();
    }

    public List<String> getSensitiveApps() {
        // Returns the live list, not a copy, so changes by callers reach this manager.
        return sensitiveApps == null ? new ArrayList<String>() : sensitiveApps;
    }

    public boolean isSensitive(String pkg) {
        return sensitiveApps == null ? false : sensitiveApps.contains(pkg);
    }

    public void loadSensitiveAppDetails() {
        loadAppDetails(sensitiveApps, true);
    }

    public void loadWhitelistDetails() {
        loadAppDetails(whitelistApps, false);
    }

    /**
     * Maps each group name to the packages holding at least one of its sensitive permissions, then
     * builds one PermissionGroupItem per group, sorts by PermissionGroup.order and posts from the
     * calling thread. With no sensitive apps nothing is posted.
     */
    public void postPermissionGroups() {
        if (sensitiveApps != null && sensitiveApps.size() > 0) {
            Context context = SecurityApplication.getAppContext();
            List<String> permissions;
            List<PermissionGroupItem> groupItems = new ArrayList<PermissionGroupItem>();
            Map<String, List<String>> groupWithApps = new HashMap<String, List<String>>();
            for (String pkg : sensitiveApps) {
                permissions = AppUtils.getSensitivePermissions(context, pkg);
                for (String permission : permissions) {
                    String name = toPermissionGroup(permission).name;
                    // A package is added to a group once, however many of its permissions map
                    // there: an app with both READ_CONTACTS and WRITE_CONTACTS counts 1 under
                    // contact.
                    if (groupWithApps.get(name) == null) groupWithApps.put(name, new ArrayList<String>());
                    if (!groupWithApps.get(name).contains(pkg)) groupWithApps.get(name).add(pkg);
                }
            }
            // HashMap keys come out in no fixed order; the sort below sets the final order.
            for (String key : groupWithApps.keySet()) {
                PermissionGroupItem item = new PermissionGroupItem();
                item.name = getGroupLabel(key);
                item.icon = getGroupIcon(key);
                item.count = groupWithApps.get(key).size();
                item.packages = groupWithApps.get(key);
                // Keys are PermissionGroup names, so getGroup returns the same constant that
                // produced the key.
                item.order = PermissionGroup.getGroup(key).order;
                item.id = PermissionGroup.getGroup(key).id;
                groupItems.add(item);
            }
            Collections.sort(groupItems, new Comparator<PermissionGroupItem>() {
                @Override
                public int compare(PermissionGroupItem o1, PermissionGroupItem o2) {
                    // Ascending order gives contact 1, location 2, sms 3, account 4, id 5; the
                    // values are small, so the subtraction cannot overflow.
                    return o1.order - o2.order;
                }
            });
            SecurityApplication.getEventBus().post(new PermissionGroupsEvent(groupItems));
        }
    }

    /**
     * Copies the list before starting the thread, so later edits to the source list do not affect
     * this run. Packages that are no longer installed are skipped, and the flag picks a sensitive
     * or a whitelist event for the result. A null or empty list starts no thread and posts
     * nothing.
     */
    public void loadAppDetails(final List<String> packages, final boolean sensitive) {
        if(packages != null && packages.size() > 0) {
            final List<String> snapshot = new ArrayList<String>(packages);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the worker thread, so any data store read in getHiddenApps happens
                    // off the main thread.
                    List<String> hidden = getHiddenApps();
                    Context context = SecurityApplication.getAppContext();
                    final List<AppBean> result = new ArrayList<AppBean>();
                    for (String pkg : snapshot) {
                        if (!AppUtils.isPackageInstalled(SecurityApplication.getAppContext(), pkg)) continue;
                        AppBean app = new AppBean();
                        app.appName = AppUtils.getAppName(context, pkg);
                        app.packageName = pkg;
                        app.permissionCount = AppUtils.getRequestedPermissions(context, pkg).size();
                        // An app is new when the stored list is non-empty and lacks this package;
                        // if the stored list is empty, no app is marked new.
                        app.isNew = hidden.size() != 0 && !hidden.contains(pkg);
                        result.add(app);
                    }
                    Collections.sort(result, new Comparator<AppBean>() {
                        @Override
                        public int compare(AppBean o1, AppBean o2) {
                            // New apps come first, then apps with more permissions, then names in
                            // reverse case-insensitive order: (new, 3), (old, 9, "b"), (old, 9,
                            // "a") stay in that order.
                            return o1.isNew == o2.isNew ? (o2.permissionCount == o1.permissionCount ? o2.appName.compareToIgnoreCase(o1.appName) : o2.permissionCount - o1.permissionCount) : (o1.isNew ? -1 : 1);
                        }
                    });
                    // The event is posted from the main thread so listeners can update views
                    // directly.
                    SecurityApplication.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (sensitive) {
                                SecurityApplication.getEventBus().post(new SensitiveAppsLoadedEvent(result));
                            } else {
                                SecurityApplication.getEventBus().post(new WhitelistAppsLoadedEvent(result));
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Reads the stored packages once per load cycle and at the same moment writes the current
     * sensitive list back on a separate thread. A later cycle, after loadSensitiveApps resets
     * hiddenApps, compares against the list seen now, so packages added since then get isNew.
     */
    private List<String> getHiddenApps() {
        if(hiddenApps == null) {
            hiddenApps = AppComponents.getInstance().getAppDataStore().getPermissionPackages();
            if(sensitiveApps != null && sensitiveApps.size() > 0) {
                // Copied so the writing thread is unaffected by later changes to sensitiveApps.
                final List<String> toSave = new ArrayList<String>(sensitiveApps);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AppComponents.getInstance().getAppDataStore().savePermissionPackages(toSave);
                    }
                }).start();
            }
        }
        return hiddenApps;
    }

    private void reloadWhitelist() {
        loadAppDetails(whitelistApps, false);
    }

    private void reloadSensitive() {
        loadAppDetails(sensitiveApps, true);
    }

    // Permissions not matched by any other group fall into SMS.
    private PermissionGroup toPermissionGroup(String permission) {
        // Matches exact permission strings only; the returned constant's name becomes the key in
        // postPermissionGroups.
        if (permission.equals("android.permission.READ_CONTACTS") || permission.equals("android.permission.WRITE_CONTACTS")) return PermissionGroup.CONTACT;
        if (permission.equals("android.permission.ACCESS_FINE_LOCATION") || permission.equals("android.permission.ACCESS_COARSE_LOCATION")) return PermissionGroup.LOCATION;
        if (permission.equals("android.permission.GET_ACCOUNTS") || permission.equals("android.permission.GET_ACCOUNTS_PRIVILEGED") || permission.equals("android.permission.ACCOUNT_MANAGER")) return PermissionGroup.ACCOUNT;
        if (permission.equals("android.permission.READ_PHONE_STATE")) return PermissionGroup.ID;
        return PermissionGroup.SMS;
    }

    /**
     * Looks up a string named "permission_group_" plus the group, e.g. "permission_group_sms";
     * when no such resource exists (id 0), the account label is used instead.
     */
    private String getGroupLabel(String group) {
        if (TextUtils.isEmpty(group)) { return ""; }
        else {
            Context context = SecurityApplication.getAppContext();
            int resId = getResourceId("permission_group_" + group, "string");
            if (resId == 0) resId = R.string.permission_group_account;
            return context.getResources().getString(resId);
        }
    }

    private int getGroupIcon(String group) {
        // Reads the icon from groupIconMap; an empty group name gives the launcher icon.
        return TextUtils.isEmpty(group) ? R.drawable.ic_launcher : groupIconMap.get(group);
    }

    /**
     * Resolves a resource by name in this app's package; getIdentifier returns 0 when nothing
     * matches.
     */
    private int getResourceId(String name, String defType) {
        Context context = SecurityApplication.getAppContext();
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }

    // Skips apps whose label is just the package name and that request a single permission.
    private List<String> filterApps(List<String> packages) {
        // Always returns a new list; null or empty input gives an empty list, not null.
        List<String> result = new ArrayList<String>();
        if(packages != null && packages.size() > 0) {
            for(String pkg : packages) {
                String name = AppUtils.getAppName(SecurityApplication.getAppContext(), pkg);
                List<String> shared = AppUtils.getRequestedPermissions(SecurityApplication.getAppContext(), pkg);
                // Example: a package whose label resolves to its own package name and that
                // requests exactly one permission is dropped, while the same package with two
                // permissions is kept.
                if(!(name.equals(pkg) && shared.size() == 1)) result.add(pkg);
            }
        }
        return result;
    }

    private void initGroupIcons() {
        groupIconMap = new HashMap<String, Integer>();
        hiddenApps = null;
        groupIconMap.put(PermissionGroup.ACCOUNT.name, R.drawable.ic_permission_account);
        groupIconMap.put(PermissionGroup.LOCATION.name, R.drawable.ic_permission_location);
        groupIconMap.put(PermissionGroup.CONTACT.name, R.drawable.ic_permission_contact);
        groupIconMap.put(PermissionGroup.ID.name, R.drawable.ic_permission_id);
        groupIconMap.put(PermissionGroup.SMS.name, R.drawable.ic_permission_sms);
    }

    /**
     * Each group has a name, used as map key and resource suffix, an id, sent out as
     * PermissionGroupItem.id, and an order, used for sorting; id and order differ, e.g. SMS has id
     * 2 but order 3.
     */
    enum PermissionGroup {
        CONTACT("contact", 1, 1),
        LOCATION("location", 3, 2),
        ACCOUNT("account", 5, 4),
        ID("id", 4, 5),
        SMS("sms", 2, 3);

        public String name;
        public int id;
        public int order;

        PermissionGroup(String name, int id, int order) {
            this.name = name;
            this.id = id;
            this.order = order;
        }

        /**
         * Matches by name; any unknown name falls to SMS, in line with toPermissionGroup.
         */
        static PermissionGroup getGroup(String group) {
            return group.equals(ACCOUNT.name) ? ACCOUNT :
                    (group.equals(CONTACT.name) ? CONTACT :
                    (group.equals(ID.name) ? ID :
                    (group.equals(LOCATION.name) ? LOCATION : SMS)));
        }
    }
}
