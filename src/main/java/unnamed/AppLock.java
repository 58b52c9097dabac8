package unnamed;

/**
 * Which kind of system lock screen the app lock depends on; neither by default.
 */
public class AppLock {
    public static boolean isSecure = false;
    public static boolean isGestureSecure = false;
}
