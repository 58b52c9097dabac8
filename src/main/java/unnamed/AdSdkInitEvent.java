package unnamed;

/**
 * The ad SDK is ready: the ad managers take requests from now on.
 */
public class AdSdkInitEvent {
}
