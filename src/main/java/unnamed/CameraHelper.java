package unnamed;

import android.app.Activity;
import android.hardware.Camera;

/**
 * Checks that the front camera can be opened, as the intruder photo needs it.
 */
public class CameraHelper {
    private Camera camera;

    public CameraHelper(Activity activity) {
    }

    public boolean check() {
        release();
        int id = CameraController.findFrontCamera();
        if (id < 0) {
            return false;
        }
        try {
            camera = Camera.open(id);
        } catch (RuntimeException e) {
            camera = null;
        }
        return camera != null;
    }

    public void release() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }
}
