/*
 * Draws a rectangle over the whole view with a left-to-right two-colour gradient that fades from
 * transparent at the top to fully visible at the bottom. Each constructor runs init to make the
 * paints and blend mode. onLayout builds both shaders once the view has a size, and onDraw blends
 * them in an offscreen layer.
 */
package com.hi.security.wifi.wifiswitch;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class GradientView extends View {
    public GradientView(Context context) {
        super(context);
        init();
    }

    public GradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GradientView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GradientView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private Paint horizontalPaint;
    private Paint verticalPaint;
    private LinearGradient horizontalGradient;
    private LinearGradient verticalGradient;
    /**
     * DST_ATOP keeps the destination only where the source has alpha. Because the horizontal fill
     * is opaque, the result is that fill scaled by the vertical paint's alpha.
     */
    private PorterDuffXfermode dstAtopXfermode;

    private void init() {
        horizontalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        verticalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dstAtopXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Shaders are built only while null, so they keep the width and height of the first
        // layout. They are made here and not in init because the size is not known before layout.
        if (horizontalGradient == null) {
            horizontalGradient = new LinearGradient(0, getHeight() / 2, getWidth(), getHeight() / 2, Color.parseColor("#784feb"), Color.parseColor("#2b93f6"), Shader.TileMode.CLAMP);
            horizontalPaint.setShader(horizontalGradient);
        }

        if (verticalGradient == null) {
            // The colour stays the same while alpha rises from zero at the top to full at the
            // bottom. Under DST_ATOP only this alpha affects the output.
            verticalGradient = new LinearGradient(getWidth() / 2, 0, getWidth() / 2, getHeight(), Color.parseColor("#00000000"), Color.parseColor("#ff000000"), Shader.TileMode.CLAMP);
            verticalPaint.setShader(verticalGradient);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The offscreen layer makes the blend see only the horizontal fill drawn just before it,
        // not whatever lies behind the view.
        int saved = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        canvas.drawRect(0, 0, getWidth(), getHeight(), horizontalPaint);
        verticalPaint.setXfermode(dstAtopXfermode);
        canvas.drawRect(0, 0, getWidth(), getHeight(), verticalPaint);
        // The mode is set just for the second draw and then cleared, so the fill is always drawn
        // first and the mask second.
        verticalPaint.setXfermode(null);
        canvas.restoreToCount(saved);
    }
}
