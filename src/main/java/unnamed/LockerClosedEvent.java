package unnamed;

/**
 * Posted when the lock UI is left with Home, Recents or screen-off; lock screens finish on it.
 */
public class LockerClosedEvent {
}
