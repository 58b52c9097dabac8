package com.hi.security.host;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/**
 * The phone's camera: a picture taken is a small JPEG of one colour, where Robolectric's own
 * shadow hands the callbacks empty data.
 */
@Implements(Camera.class)
public class HostCamera extends ShadowCamera {
    @RealObject
    private Camera camera;

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        super.takePicture(shutter, raw, null);
        if (jpeg != null) {
            Bitmap picture = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.rgb(200, 160, 140));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.JPEG, 80, out);
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }
}
