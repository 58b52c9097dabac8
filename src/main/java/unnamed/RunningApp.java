/*
 * Holds one running app's package name, label and memory size, all set in the constructor and only
 * read afterwards through the getters.
 */
package unnamed;

/**
 * A running app found for the memory clean screen.
 */
public class RunningApp {
    private String packageName;
    private String appName;
    // Bytes
    private int memorySize;

    public RunningApp(String packageName, String appName, int memorySize) {
        this.packageName = packageName;
        this.appName = appName;
        this.memorySize = memorySize;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public int getMemorySize() {
        return memorySize;
    }
}
