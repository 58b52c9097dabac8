package unnamed;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

/**
 * The front camera, opened for one picture at a time.
 */
public class CameraController {
    public interface PictureListener {
        void onPicture(byte[] jpeg);
    }

    private static CameraController instance;
    private Camera camera;

    public static synchronized CameraController getInstance(Context context) {
        if (instance == null) {
            instance = new CameraController();
        }
        return instance;
    }

    /**
     * The id of the front camera, or -1 when there is none.
     */
    public static int findFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Opens the front camera; false when there is none or it is busy.
     */
    public synchronized boolean open() {
        if (camera == null) {
            int id = findFrontCamera();
            if (id < 0) {
                return false;
            }
            try {
                camera = Camera.open(id);
            } catch (RuntimeException e) {
                camera = null;
            }
        }
        return camera != null;
    }

    /**
     * Takes one picture with the opened camera and closes it afterwards.
     */
    public synchronized void takePicture(final PictureListener listener) {
        if (!open()) {
            return;
        }
        try {
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera c) {
                    close();
                    listener.onPicture(data);
                }
            });
        } catch (Exception e) {
            close();
        }
    }

    public synchronized void close() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }
}
