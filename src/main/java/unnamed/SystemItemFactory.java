package unnamed;

import android.content.Context;

import com.hi.security.function.applock.model.bean.LockerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the system entries of the lock list and names the apps worth locking.
 */
public class SystemItemFactory {
    private static final String SETTINGS_PACKAGE = "com.android.settings";

    // messaging, mail, photos, social and store apps
    private static final String[] RECOMMENDED = {
            "com.android.mms", "com.google.android.apps.messaging", "com.android.contacts",
            "com.google.android.contacts", "com.android.gallery3d", "com.google.android.apps.photos",
            "com.google.android.gm", "com.android.email", "com.whatsapp", "com.facebook.katana",
            "com.facebook.orca", "com.instagram.android", "com.twitter.android", "com.android.vending",
            "com.android.dialer", "com.google.android.dialer"
    };

    /**
     * The Settings app's item from the list, or null when it is not there.
     */
    public static LockerItem create(List<LockerItem> items) {
        for (LockerItem item : items) {
            if (SETTINGS_PACKAGE.equals(item.getPackageName())) {
                return item;
            }
        }
        return null;
    }

    /**
     * The recommended packages that are installed.
     */
    public static String[] getRecommendedPackages(Context context) {
        List<String> installed = new ArrayList<String>();
        for (String packageName : RECOMMENDED) {
            if (AppUtils.isPackageInstalled(context, packageName)) {
                installed.add(packageName);
            }
        }
        return installed.toArray(new String[installed.size()]);
    }
}
