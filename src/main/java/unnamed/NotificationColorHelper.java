/*
 * Reads the platform's notification title text color and reduces it to black or white by its
 * perceived brightness.
 */
package unnamed;

import android.content.res.TypedArray;
import android.graphics.Color;

import com.hi.security.application.SecurityApplication;

/**
 * Tells whether the system draws notification titles dark (BLACK) or light (WHITE).
 */
public class NotificationColorHelper {
    public static int getTitleColor() {
        TypedArray a = SecurityApplication.getAppContext().obtainStyledAttributes(
                android.R.style.TextAppearance_Material_Notification_Title, new int[]{android.R.attr.textColor});
        int color = a.getColor(0, Color.BLACK);
        a.recycle();
        // Weighted brightness from 0 to 1. Example: a missing attribute falls back to black,
        // giving 0 and so BLACK; a gray of 200,200,200 gives about 0.78 and so WHITE.
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance < 0.5 ? Color.BLACK : Color.WHITE;
    }
}
