/*
 * Static helpers for privacy consent. Agreement is kept as a flag under key_agree_privacy, read as
 * false until set. A setter stores agreement and posts PrivacyAgreedEvent on the app event bus,
 * and a data-collection switch lives in the preference store. Two methods open fixed policy pages
 * through AppUtils.openUrl.
 */
package unnamed;

import android.content.Context;

import com.hi.security.application.SecurityApplication;

public class PrivacyUtil {

    public static boolean isPrivacyAgreed() {
        PreferenceStore ps = AppComponents.getInstance().getPreferences();
        return ps.getBoolean("key_agree_privacy", false);
    }

    public static void agreePrivacy() {
        PreferenceStore ps = AppComponents.getInstance().getPreferences();
        ps.putBoolean("key_agree_privacy", true);

        // Posted after the flag is stored, so listeners that call isPrivacyAgreed see true.
        SecurityApplication.getEventBus().post(new PrivacyAgreedEvent());
    }


    public static void setDataCollection(boolean enabled) {
        AppComponents.getInstance().getPreferences().setDataCollectionEnabled(enabled);
    }

    public static void openPrivacyPolicy(Context context) {
        AppUtils.openUrl(context,
                "http://terms.example/soft/file/term/1304/policy.html");
    }

    public static void openUserExperience(Context context) {
        AppUtils.openUrl(context,
                "http://terms.example/soft/file/term/1304/userexperience.html");
    }

}
