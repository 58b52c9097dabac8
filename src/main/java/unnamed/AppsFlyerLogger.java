package unnamed;

import android.util.Log;

public class AppsFlyerLogger {

    public static final String TAG = "AppsFlyer_" + BuildConfig.SDK_VERSION_CODE + "."
            + BuildConfig.SDK_BUILD_NUMBER;


    public static void info(String message) {
        if(!isLogEnabled()) return;

        Log.i(TAG, message);
    }

    public static void debug(String message) {
        if(!isLogEnabled()) return;

        Log.d(TAG, message);
    }

    public static void error(String message, Throwable e) {
        if(!isLogEnabled()) return;

        Log.e(TAG, message, e);
    }

    public static void warn(String message) {
        if(!isLogEnabled()) return;

        Log.w(TAG, message);
    }

    private static boolean isLogEnabled() {
        return LogSettings.getInstance().isLogEnabled();
    }

    /**
     * Logs a message of level DEBUG unless logging is suppressed, see {@link #isSuppressed()}.
     * @param message The log message.
     */
    public static void logDebugUnlessSuppressed(String message){

        if(isSuppressed())
            return;
        Log.d(TAG, message);
    }

    /**
     * Returns true if debug messages should be suppressed.
     */
    private static boolean isSuppressed(){
        return LogSettings.getInstance().isLogSuppressed();
    }
}
