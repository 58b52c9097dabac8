package unnamed;

/**
 * Posted on the app bus when the screen turns on or off.
 */
public class ScreenStateEvent {
    private final boolean screenOn;

    public ScreenStateEvent(boolean screenOn) {
        this.screenOn = screenOn;
    }

    public boolean isScreenOn() {
        return screenOn;
    }
}
