package unnamed;

/**
 * Asks the Wi-Fi state page to slide its ad card in (ads are bound and ready).
 */
public class WifiAdShowEvent {
}
