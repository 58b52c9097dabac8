package com.hi.security.function.applock.model.bean;

import android.content.ComponentName;
import android.content.ContentValues;

/**
 * One lockable entry: an app's launcher component (or the Wi-Fi switch pseudo component) with
 * its lock and selection flags.
 */
public class LockerItem {
    public String packageName;
    public ComponentName componentName;
    public boolean isLocked = false;
    public boolean selected = false;
    private String label = "";

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label == null ? "" : label;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setTarget(String packageName, String className) {
        this.packageName = packageName;
        this.componentName = new ComponentName(packageName, className);
    }

    /**
     * Writes the columns of the locker table: the flattened component.
     */
    public void fillContentValues(ContentValues values, String table) {
        values.put("componentname", componentName.flattenToString());
    }
}
