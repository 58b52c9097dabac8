package unnamed;

/**
 * Posted by DetectionService when a full-screen app leaves the front or the device returns to
 * portrait, so held alerts can be shown.
 */
public class OrientationChangedEvent {
}
