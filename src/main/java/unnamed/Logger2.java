/*
 * Wraps android.util.Log. Debug, info and warning output depend on the public DEBUG switch, while
 * error always logs.
 */
package unnamed;

import android.util.Log;

/**
 * The app's logger: writes to logcat while DEBUG is on.
 */
public class Logger2 {
    /**
     * Public and not final, so any code can turn output off at run time.
     */
    public static boolean DEBUG = true;

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            // String.valueOf turns a null message into "null" before it reaches Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        if (DEBUG) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
