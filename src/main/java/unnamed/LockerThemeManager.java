/*
 * Hands out one LockerTheme, made on demand and remade when the application context it holds is no
 * longer the current one.
 */
package unnamed;

import com.hi.security.application.SecurityApplication;

/**
 * Holds the lock screen's one theme.
 */
public class LockerThemeManager {
    private static LockerThemeManager instance;
    private LockerTheme theme;

    public static synchronized LockerThemeManager getInstance() {
        if (instance == null) {
            instance = new LockerThemeManager();
        }
        return instance;
    }

    public synchronized LockerTheme getTheme() {
        // The contexts are compared by identity, so only a different context object causes a
        // rebuild.
        if (theme == null || theme.getContext() != SecurityApplication.getAppContext()) {
            theme = new LockerTheme(SecurityApplication.getAppContext());
        }
        return theme;
    }
}
