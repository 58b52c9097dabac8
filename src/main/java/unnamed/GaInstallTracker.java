/*
 * Sends a one-time install page view to Google Analytics, guarded by a stored preference flag.
 * init builds the singleton, which waits 30 seconds and then tracks. That wait starts right away,
 * or after the first LocaleChangedEvent when AppComponents is not yet initialized.
 * reTrackInstalled clears the flag and sends again without the delay, behind the same
 * initialization wait.
 */
package unnamed;

import android.content.Context;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.hi.security.application.SecurityApplication;

public class GaInstallTracker {
    private static final String TAG = GaInstallTracker.class.getSimpleName();

    private static GaInstallTracker instance;

    /**
     * Must run before reTrackInstalled, which dereferences the instance set here; a second call
     * replaces it and schedules tracking again.
     */
    public static void init(Context context) {
        instance = new GaInstallTracker(context);
    }

    private Context context;
    private GoogleAnalyticsTracker tracker;

    private GaInstallTracker(Context context) {
        // Keeps the application context, so the stored reference, later used for the tracker
        // session, is not tied to a caller such as an activity.
        this.context = context.getApplicationContext();
        if (AppComponents.isInitialized()) {
            scheduleTrackInstalled();
        } else {
            // One-shot subscriber: it unregisters itself before scheduling, so later
            // LocaleChangedEvents do not schedule again.
            SecurityApplication.getEventBus().register(new EventSubscriber<LocaleChangedEvent>() {
                @Override
                public void onEventMainThread(LocaleChangedEvent event) {
                    SecurityApplication.getEventBus().unregister(this);
                    scheduleTrackInstalled();
                }
            });
        }
    }

    /**
     * Creates the tracker and starts its session only on first use, so no session is opened unless
     * a page view is actually sent.
     */
    private GoogleAnalyticsTracker getTracker() {
        if (null == tracker) {
            tracker = GoogleAnalyticsTracker.getInstance();
            tracker.setDebug(Logger2.DEBUG);
            tracker.startNewSession("UA-00000000-1", 600, context);
        }
        return tracker;
    }

    private void scheduleTrackInstalled() {
        SecurityApplication.postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger2.log(TAG, "delayTrackInstalled -> run");
                trackInstalled();
            }
        }, 1000 * 30);
    }

    private void trackInstalled() {
        Logger2.log(TAG, "trackInstalled");
        // The flag stays true after one send, so repeated scheduling from init sends at most one
        // page view until doReTrackInstalled clears it.
        if (!hadTrackInstalled()) {
            getTracker().trackPageView("/AceSecurityInstalled");
            setHadTrackInstalled(true);
        }
    }

    private void setHadTrackInstalled(boolean track) {
        AppComponents.getInstance().getPreferences().putBoolean("key_ga_had_track_installed", track);
    }

    private boolean hadTrackInstalled() {
        return AppComponents.getInstance().getPreferences().getBoolean("key_ga_had_track_installed", false);
    }

    /**
     * track installed again
     */
    public static void reTrackInstalled() {
        instance.checkReTrackInstalled();
    }

    private void checkReTrackInstalled() {
        if (AppComponents.isInitialized()) {
            doReTrackInstalled();
        } else {
            SecurityApplication.getEventBus().register(new EventSubscriber<LocaleChangedEvent>() {
                @Override
                public void onEventMainThread(LocaleChangedEvent event) {
                    SecurityApplication.getEventBus().unregister(this);
                    doReTrackInstalled();
                }
            });
        }
    }

    private void doReTrackInstalled() {
        Logger2.log(TAG, "doReReTrackInstalled");
        setHadTrackInstalled(false);
        trackInstalled();
    }

}
