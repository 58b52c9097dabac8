package unnamed;

/**
 * Posted when an app lock setting was changed from a dialog.
 */
public class AppLockSettingChangedEvent {
}
