/*
 * Process-wide singleton that starts a memory clean. startClean returns at once, and on the
 * application's executor it asks ProcessScanner for running packages (passing false) and kills
 * each one in turn.
 */
package unnamed;

import android.content.Context;

import com.hi.security.application.SecurityApplication;

/**
 * Runs a memory clean: stops the running non-system apps in the background.
 */
public class CleanManager {
    private static CleanManager instance;

    public static synchronized CleanManager getInstance() {
        if (instance == null) {
            instance = new CleanManager();
        }
        return instance;
    }

    public void startClean() {
        // The application context is captured because the runnable runs after this method has
        // returned.
        final Context context = SecurityApplication.getAppContext();
        SecurityApplication.execute(new Runnable() {
            @Override
            public void run() {
                ProcessScanner scanner = ProcessScanner.getInstance(context);
                // getRunningPackages is called once before the loop, so apps started during the
                // loop are left running.
                for (String packageName : scanner.getRunningPackages(false)) {
                    scanner.killProcess(packageName);
                }
            }
        });
    }
}
