/*
 * Records the midpoint of the box passed to layout, using integer division before storing as
 * float, so (0, 0, 101, 51) gives centerX 50 and centerY 25.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Paint;

public class CenterAnchor implements Layoutable {

    private Paint paint;

    // 垂直水平中心坐标
    private float centerX;
    private float centerY;


    private Matrix matrix;

    public CenterAnchor() {
        initPaint();
    }

    private void initPaint() {
        matrix = new Matrix();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        centerX = (l + r) / 2;
        centerY = (t + b) / 2;
    }
}
