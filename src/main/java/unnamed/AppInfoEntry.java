/*
 * InstalledAppInfo extended with public version and install/update time fields, created from a
 * package name.
 */
package unnamed;

public class AppInfoEntry extends InstalledAppInfo {

    public String versionName;

    public int versionCode;

    public long firstInstallTime;

    public long lastUpdateTime;

    public AppInfoEntry(String pname) {
        super(pname);
    }
}
