/*
 * Receives the three events that UsageWatcher tells apart, called from its onReceive.
 */
package unnamed;

/**
 * What UsageWatcher reports.
 */
public interface UsageWatcherCallback {
    void onHomePressed();

    void onRecentAppsPressed();

    void onScreenOff();
}
