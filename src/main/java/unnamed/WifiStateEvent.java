package unnamed;

/**
 * Posted by WifiMonitorReceiver on a handled connect (true) or a disconnect (false).
 */
public class WifiStateEvent {
    public final boolean connected;

    public WifiStateEvent(boolean connected) {
        this.connected = connected;
    }
}
