package unnamed;

/**
 * A package came to the foreground or changed; carries its name.
 */
public class PackageEvent {
    private final String packageName;

    public PackageEvent(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
