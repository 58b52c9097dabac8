package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import com.hi.security.R;
import com.hi.security.application.SecurityApplication;

/**
 * The recommend cards shown on an ad page when no ad is available. Cards take turns, and a card
 * whose app is already installed is skipped.
 */
public class RecommendAdConfig {
    private static final String[] PACKAGES = {
            "com.example.recommend.cleaner", "com.example.recommend.battery", "com.example.recommend.browser"};
    private static final int[] ICONS = {R.drawable.ic_recommend_cleaner, R.drawable.ic_recommend_battery,
            R.drawable.ic_recommend_browser};
    private static final int[] TITLES = {R.string.recommend_cleaner_title, R.string.recommend_battery_title,
            R.string.recommend_browser_title};
    private static final int[] DESCS = {R.string.recommend_cleaner_desc, R.string.recommend_battery_desc,
            R.string.recommend_browser_desc};

    /**
     * The card after the one shown last whose app isn't installed, or -1 when there is none.
     */
    public static int nextIndex() {
        int last = AppComponents.getInstance().getPreferences().getInt("key_recommend_ad_last_index", -1);
        for (int i = 1; i <= PACKAGES.length; i++) {
            int index = (last + i) % PACKAGES.length;
            if (!isInstalled(SecurityApplication.getAppContext(), PACKAGES[index])) {
                return index;
            }
        }
        return -1;
    }

    public static void markShown(int index) {
        AppComponents.getInstance().getPreferences().putInt("key_recommend_ad_last_index", index);
    }

    public static int getIconRes(int index) {
        return ICONS[index];
    }

    public static int getTitleRes(int index) {
        return TITLES[index];
    }

    public static int getDescRes(int index) {
        return DESCS[index];
    }

    public static int getButtonRes(int index) {
        return R.string.recommend_button;
    }

    /**
     * The store page of the card's app.
     */
    public static String getTarget(int index) {
        return "market://details?id=" + PACKAGES[index];
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
