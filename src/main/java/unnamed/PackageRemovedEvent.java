package unnamed;

/**
 * Posted on the app bus when a package is uninstalled.
 */
public class PackageRemovedEvent {
    private final String packageName;

    public PackageRemovedEvent(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
