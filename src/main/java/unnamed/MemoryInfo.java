package unnamed;

/**
 * Memory held by one running app (all its processes).
 */
public class MemoryInfo {
    public String packageName;
    // Proportional set size in KB
    public long memorySize;
    public boolean isSystemApp;

    public MemoryInfo(String packageName) {
        this.packageName = packageName;
    }
}
