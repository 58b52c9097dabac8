/*
 * Paints a drawable resource inside a rounded rectangle. The first onDraw call loads the corner
 * radius, the clip rectangle and the drawable, and renders the drawable once into an off-screen
 * bitmap. Every draw then puts that bitmap over a filled rounded rectangle inside a separate
 * layer, so only the pixels under the rectangle remain.
 */
package com.hi.security.function.virusmonitor.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.hi.security.R;

/**
 * Draws the danger background clipped to a rounded rectangle.
 */
public class GradientBgView extends View {

    private Drawable background;
    private Bitmap cachedBitmap;
    private int radius;
    private Paint paint;
    private RectF bounds;
    private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);

    public GradientBgView(Context context) {
        super(context);
    }

    public GradientBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GradientBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GradientBgView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (background == null) {
            radius = getResources().getDimensionPixelSize(R.dimen.scan_result_dialog_radius);
            // The rectangle is taller than the view by the radius, so its bottom corners fall
            // outside the view and only the top corners look rounded.
            bounds = new RectF(0,
                    0,
                    getRight() - getLeft(),
                    getBottom() - getTop() + radius);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                background = getContext().getDrawable(R.drawable.bg_danger);
            } else {
                background = getContext().getResources().getDrawable(R.drawable.bg_danger);
            }
            // The bitmap is 11/5 of the view's width, so a 500 px view gives 1100 px, and the
            // drawable is stretched across all of it.
            cachedBitmap = Bitmap.createBitmap(getMeasuredWidth() * 11 / 5, getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas bitmapCanvas = new Canvas(cachedBitmap);
            background.setBounds(0, 0, cachedBitmap.getWidth(), cachedBitmap.getHeight());
            background.draw(bitmapCanvas);
        }
        // The separate layer limits SRC_ATOP to the rectangle drawn here rather than to whatever
        // lies beneath the view.
        int save = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        if (cachedBitmap != null) {
            if (paint == null) {
                paint = new Paint();
                paint.setAntiAlias(true);
                paint.setColor(0xFFFF0000);
                paint.setStyle(Paint.Style.FILL);
            }
            int top = 0;
            canvas.drawRoundRect(bounds, radius, radius, paint);
            paint.setXfermode(xfermode);
            // SRC_ATOP keeps the bitmap only where the red rectangle was painted and replaces its
            // colour. The -6/5 offset shifts the bitmap left: in a 500 px view it starts at -600,
            // so bitmap columns 600 to 1100 fill the view.
            canvas.drawBitmap(cachedBitmap, -getMeasuredWidth() * 6 / 5, top, paint);
            paint.setXfermode(null);
        }
        canvas.restoreToCount(save);
    }

}
