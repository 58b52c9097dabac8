package com.hi.security.receiver;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device administrator behind "advanced protection": while it is active the app cannot be
 * uninstalled until the user turns it off. The settings screen reads its state.
 */
public class SecurityDeviceAdminReceiver extends DeviceAdminReceiver {
}
