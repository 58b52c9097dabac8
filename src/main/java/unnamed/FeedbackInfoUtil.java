/*
 * Builds a plain-text block of newline-separated lines: the category, the app's version name and
 * code, the Android release and API level, the maker and model, and the default locale.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.util.Locale;

/**
 * The device and app details added under a feedback mail, so the reply can tell the setup.
 */
public class FeedbackInfoUtil {

    public static String buildInfo(Context context, String category) {
        StringBuilder info = new StringBuilder();
        info.append("Category: ").append(category).append('\n');
        // If the package lookup fails, the version line is left out and only logged, so the other
        // lines are still returned.
        try {
            PackageInfo pkg = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            info.append("App version: ").append(pkg.versionName).append(" (").append(pkg.versionCode).append(")\n");
        } catch (Exception e) {
            Logger2.d("FeedbackInfoUtil", e.toString());
        }
        info.append("Android: ").append(Build.VERSION.RELEASE).append(" (API ").append(Build.VERSION.SDK_INT).append(")\n");
        info.append("Device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append('\n');
        // This last line has no trailing newline.
        info.append("Language: ").append(Locale.getDefault().toString());
        return info.toString();
    }
}
