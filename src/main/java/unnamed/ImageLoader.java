/*
 * Decodes an image file on a worker thread at a power-of-two reduced size and sets it on the
 * ImageView from the main thread. The view's tag records the last path asked for, so a slow decode
 * for an earlier path does not overwrite a newer one.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.hi.security.application.SecurityApplication;

/**
 * Decodes image files on a worker thread, scaled down to at most about 1024 pixels a side.
 */
public class ImageLoader {
    private static final int MAX_SIZE = 1024;
    private static ImageLoader instance;

    /**
     * The context is not used; one shared instance is made on the first call.
     */
    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void displayImage(final String path, final ImageView imageView) {
        imageView.setTag(path);
        SecurityApplication.execute(new Runnable() {
            @Override
            public void run() {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // This first decode reads only the width and height and allocates no pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                int sample = 1;
                // The sample doubles until the longer side fits: a 3000x2000 image gives
                // 3000/2=1500, then 3000/4=750, so the sample is 4. An unreadable file leaves both
                // sizes at -1, and the sample stays 1.
                while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIZE) {
                    sample *= 2;
                }
                options.inJustDecodeBounds = false;
                options.inSampleSize = sample;
                final Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                SecurityApplication.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // the view may show another image by now
                        if (bitmap != null && path.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }
}
