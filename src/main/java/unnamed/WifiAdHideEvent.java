package unnamed;

/**
 * Asks the Wi-Fi state page to slide its ad card out (the card was closed).
 */
public class WifiAdHideEvent {
}
