package unnamed;

/**
 * Apps the memory clean treats gently: core apps and the phone, dialer and contacts apps.
 */
public class SafeAppChecker {
    private static SafeAppChecker instance;

    public static synchronized SafeAppChecker getInstance() {
        if (instance == null) {
            instance = new SafeAppChecker();
        }
        return instance;
    }

    public boolean isSafeApp(MemoryInfo info) {
        return CoreAppChecker.isCoreApp(info.packageName) || CoreAppChecker.isProtectedApp(info.packageName, true);
    }
}
