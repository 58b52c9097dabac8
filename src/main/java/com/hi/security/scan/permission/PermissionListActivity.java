/*
 * Hosts the permission-result fragments in one container and keeps the state they share: the
 * header text, the chosen group name and that group's packages. loadSensitiveApps reads the
 * launching intent before any fragment is added. The group list is added only on first creation. A
 * fragment sets the group and packages, then calls showAppList, which replaces the container and
 * pushes a back-stack entry so that Back returns to the groups.
 */
package com.hi.security.scan.permission;

import android.os.Bundle;
import android.widget.TextView;

import com.hi.security.R;
import com.hi.security.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.PermissionAppListFragment;
import unnamed.PermissionAppManager;
import unnamed.PermissionListFragment;
import unnamed.ViewFinder;

/**
 * The permission scan result: the privacy groups first, then the apps of a chosen group, then an
 * app's detail; back walks the same way.
 */
public class PermissionListActivity extends BaseActivity {
    private String groupName;
    private List<String> packages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_list);
        PermissionAppManager.getInstance().loadSensitiveApps(getIntent());
        // On recreation the fragment manager restores the fragments itself; adding again would
        // stack a second group list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, PermissionListFragment.newInstance())
                    .commit();
        }
    }

    public void setHeader(String title, String desc) {
        ((TextView) ViewFinder.find(this, R.id.tv_permission_header_title)).setText(title);
        ((TextView) ViewFinder.find(this, R.id.tv_permission_header_desc)).setText(desc);
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setPackages(List<String> packages) {
        // Stores its own copy, so later changes to the caller's list do not reach the app list;
        // null becomes an empty list.
        this.packages = packages == null ? new ArrayList<String>() : new ArrayList<>(packages);
    }

    public String getGroupName() {
        return groupName;
    }

    public List<String> getPackages() {
        return packages;
    }

    /**
     * Shows the apps of the group set last, over the group list.
     */
    public void showAppList() {
        // commitAllowingStateLoss runs even after the state has been saved, where commit would
        // throw; in that case the change may not survive a restore.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, PermissionAppListFragment.newInstance())
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }
}
