package unnamed;

/**
 * Posted when the automatic Wi-Fi scan setting changes, so the switch detector refreshes.
 */
public class WifiSwitchEvent {
}
