/*
 * Holds one app's package name, icon, label and used bytes for the traffic list;
 * TrafficMonitor.getTrafficAppList fills it with received plus sent bytes.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public class TrafficAppInfo {

    public String packageName;
    public Drawable icon;
    public String appName;
    /**
     * Counted in bytes; TrafficMonitor only builds entries above 1 byte, and the public field and
     * its getter read the same value.
     */
    public long trafficConsume;

    public TrafficAppInfo(String packageName, Drawable icon, String appName, long trafficConsume) {
        this.packageName = packageName;
        this.icon = icon;
        this.appName = appName;
        this.trafficConsume = trafficConsume;
    }

    public String getPackageName() {
        return packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getAppName() {
        return appName;
    }

    public long getTrafficConsume() {
        return trafficConsume;
    }

    @Override
    public String toString() {
        return "TrafficMonitoringInfo [appPackageName =" + packageName + ", appIcon =" + icon + ", appName =" + appName + ", appTrafficConsume =" + trafficConsume + "]";
    }

}
