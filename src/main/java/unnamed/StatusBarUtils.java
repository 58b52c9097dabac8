/*
 * Finds the platform's "status_bar_height" dimension by name through the application context's
 * resources.
 */
package unnamed;

import android.content.res.Resources;

import com.hi.security.application.SecurityApplication;

/**
 * The height of the system status bar.
 */
public class StatusBarUtils {
    public static int getStatusBarHeight() {
        Resources res = SecurityApplication.getAppContext().getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the name is unknown, so this method returns a height of 0
        // rather than failing.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
