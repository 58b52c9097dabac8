/*
 * Reports whether the intruder photo can run, by asking for a front camera feature or a front
 * camera index.
 */
package unnamed;

import android.content.pm.PackageManager;

import com.hi.security.application.SecurityApplication;

/**
 * The intruder photo needs a front camera.
 */
public class IntruderFeature {
    public static boolean isSupported() {
        // Either check is enough; findFrontCamera counts as found at any index of 0 or more.
        return SecurityApplication.getAppContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)
                || CameraController.findFrontCamera() >= 0;
    }

    public static boolean isEnabled() {
        return isSupported();
    }
}
