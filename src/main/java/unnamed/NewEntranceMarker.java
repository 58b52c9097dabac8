package unnamed;

/**
 * Posted when the app lock entrance was opened, so its "new" mark can go.
 */
public class NewEntranceMarker {
}
