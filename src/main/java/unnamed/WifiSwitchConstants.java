package unnamed;

/**
 * Constants of the automatic Wi-Fi switch detector.
 */
public class WifiSwitchConstants {
    public static final String TAG = "WifiSwitch";
}
