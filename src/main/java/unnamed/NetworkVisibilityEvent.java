package unnamed;

/**
 * Posted on a connectivity change: visible means some network is connected.
 */
public class NetworkVisibilityEvent {
    private final boolean visible;

    public NetworkVisibilityEvent(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
