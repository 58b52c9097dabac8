package unnamed;

/**
 * Posted when the check for users from bought installs is done.
 */
public class BulkUserCheckEvent {
}
