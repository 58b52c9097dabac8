package unnamed;

/**
 * Screen state changes heard by ScreenStateListener.
 */
public interface ScreenStateCallback {
    void onScreenOn();

    void onScreenOff();

    void onUserPresent();
}
