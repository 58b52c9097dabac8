package unnamed;

/**
 * The network connection changed.
 */
public class NetworkChangeEvent {
}
