/*
 * Draws a translucent filled circle centred in the bounds it was laid out in. The scale set later
 * is applied at draw time, so the circle can grow or shrink without another layout.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A faint glow of the given colour around the scan panel's label, scaled about its centre.
 */
public class BackgroundView implements Layoutable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float centerX;
    private float centerY;
    private float radius;
    private float scale = 1f;

    public BackgroundView(Context context, int color) {
        paint.setColor(color);
        // Alpha 0x33 is 51 of 255, about 20% opacity, applied after the colour so it replaces the
        // colour's own alpha.
        paint.setAlpha(0x33);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        centerX = (l + r) / 2f;
        centerY = (t + b) / 2f;
        // Half the shorter side, so the circle fits the bounds; bounds of 200 by 100 give a radius
        // of 50.
        radius = Math.min(r - l, b - t) / 2f;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void draw(Canvas canvas) {
        canvas.drawCircle(centerX, centerY, radius * scale, paint);
    }
}
