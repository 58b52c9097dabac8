package com.hi.security.scan.permission.bean;

/**
 * One app in a permission group list.
 */
public class AppBean {
    public String appName;
    public String packageName;
    public int permissionCount;
    public boolean isNew;
}
