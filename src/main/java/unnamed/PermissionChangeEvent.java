package unnamed;

/**
 * Posted when the usage-access permission was granted or revoked.
 */
public class PermissionChangeEvent {
}
