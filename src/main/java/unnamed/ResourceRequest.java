/*
 * Runs as a Volley request. Its parse step, off the main thread, decodes the response bytes,
 * shrinking the image if limits are set, writes it as a PNG and returns the file path.
 * deliverResponse then hands that path to the listener on the main thread. A decode or write
 * failure becomes a ParseError, which Volley passes to the error listener.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.hi.security.application.SecurityApplication;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Downloads an image of a pushed message, decodes it (no larger than maxWidth x maxHeight when
 * they are set), saves it under the cache folder and delivers the saved file's path.
 */
public class ResourceRequest extends Request<String> {
    private final Response.Listener<String> listener;
    private final int maxWidth;
    private final int maxHeight;
    private final Bitmap.Config config;

    public ResourceRequest(String url, Response.Listener<String> listener, int maxWidth, int maxHeight,
                           Bitmap.Config config, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.listener = listener;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.config = config;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = config;
        // Both limits must be positive for the image to be shrunk; otherwise it is decoded at full
        // size.
        if (maxWidth > 0 && maxHeight > 0) {
            // This first pass reads only the image size and allocates no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(response.data, 0, response.data.length, options);
            int sample = 1;
            // The sample doubles while one more halving still leaves both sides at or above the
            // limits. E.g. 2000x1500 with limits 480x360: a sample of 2 gives 1000x750 and 4 gives
            // 500x375, but 8 would give 250, below 480, so the sample is 4.
            while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
                sample *= 2;
            }
            options.inSampleSize = sample;
            options.inJustDecodeBounds = false;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(response.data, 0, response.data.length, options);
        if (bitmap == null) {
            return Response.error(new ParseError(response));
        }
        File dir = new File(SecurityApplication.getAppContext().getCacheDir(), "msg");
        // The file is named by the URL's hash, so the same URL overwrites the same file. The name
        // always ends in .png because the image is re-encoded as PNG.
        File file = new File(dir, Integer.toHexString(getUrl().hashCode()) + ".png");
        try {
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                // Closed in finally, so the file is released even if compress throws.
                out.close();
            }
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
        return Response.success(file.getAbsolutePath(), HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String path) {
        listener.onResponse(path);
    }
}
