// Stand-in for the app-wall SDK's helper. The app wall is not available here, so open() only
// logs the request.
package unnamed;

import android.content.Context;

public class AppStoreHelper {
    private static AppStoreHelper instance;

    private AppStoreHelper(Context context) {
    }

    public static synchronized AppStoreHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AppStoreHelper(context);
        }
        return instance;
    }

    public void open() {
        Logger2.debug("AppStoreHelper", "app wall requested, not available");
    }
}
