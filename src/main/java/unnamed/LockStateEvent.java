package unnamed;

/**
 * Posted by AppLockState after items were locked or unlocked.
 */
public class LockStateEvent {
}
