/*
 * Draws a translucent white diagonal band that sweeps across the view without end, as a scanning
 * shimmer. onSizeChanged builds the gradient bitmap for the current size and restarts the animator
 * that moves it. Each frame stores the offset in a translation matrix and invalidates, and onDraw
 * paints the bitmap through that matrix. On every repeat the flipped flag toggles, so the next
 * sweep is drawn rotated 180 degrees. Detaching from the window cancels the animator.
 */
package com.hi.security.wifi.wifiswitch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Wi-Fi 扫描光效
 */
public class WifiSwitchScanView extends View {

    private ValueAnimator shimmerAnimator;
    private Matrix shaderMatrix;
    private Paint paint;

    /**
     * White at alpha 0, 70 and 150 from left to right, so the band is brightest at its right edge.
     */
    private int colorStart, colorMid, colorEnd;

    /**
     * Current horizontal offset of the band, copied into shaderMatrix on each frame.
     */
    private int translateX;
    private int viewWidth, viewHeight;

    private Bitmap gradientBitmap;
    /**
     * Toggled on every repeat. When true, onDraw rotates the canvas 180 degrees about the centre,
     * which reverses both the direction of the sweep and the gradient.
     */
    private boolean flipped = false;
    private boolean animating = true;

    public WifiSwitchScanView(Context context) {
        super(context);
        initDrawing();
    }

    public WifiSwitchScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawing();
    }

    public WifiSwitchScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrawing();
    }

    private void initDrawing() {
        paint = new Paint();
        shaderMatrix = new Matrix();
        colorStart = Color.argb(0, 255, 255, 255);
        colorMid = Color.argb(70, 255, 255, 255);
        colorEnd = Color.argb(150, 255, 255, 255);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bitmap.createBitmap rejects a zero width or height, so zero sizes are skipped and the
        // previous bitmap and animator are kept.
        if (w == 0 || h == 0) return;
        viewWidth = w; viewHeight = h;

        // The band is two thirds of the width: w=300 gives widthPer 100 and bitmapWidth 200.
        int widthPer = w / 3; int bitmapWidth = widthPer * 2;

        Paint maskPaint = new Paint();
        maskPaint.setShader(new LinearGradient(0, 0, bitmapWidth, h, new int[]{
                        colorStart, colorMid, colorEnd},
                new float[]{0, 0.6f, 1}, Shader.TileMode.CLAMP));
        gradientBitmap = Bitmap.createBitmap(bitmapWidth, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(gradientBitmap);
        canvas.drawRect(0, 0, bitmapWidth, h, maskPaint);

        // The old animator is cancelled first, so a resize does not leave two sweeps running.
        if (shimmerAnimator != null) shimmerAnimator.cancel();
        // The offset runs from fully off the left edge to past the right edge, -200 to 500 for
        // w=300, so each 2 s sweep starts and ends with the band out of sight.
        shimmerAnimator = ValueAnimator.ofInt(-bitmapWidth, w + bitmapWidth);
        shimmerAnimator.setDuration(2000);
        shimmerAnimator.setRepeatMode(ValueAnimator.RESTART);
        shimmerAnimator.setRepeatCount(ValueAnimator.INFINITE);
        shimmerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                translateX = (int) animation.getAnimatedValue();
                shaderMatrix.setTranslate(translateX, 0);
                invalidate();
            }
        });
        shimmerAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                flipped = !flipped;
            }
        });
        if (animating && !shimmerAnimator.isStarted()) shimmerAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animating) {
            // There is nothing to draw until onSizeChanged has built the bitmap.
            if (gradientBitmap == null || viewWidth == 0 && viewHeight == 0) return;
            int numberAxisX =  viewWidth / 2;
            int numberAxisY = viewHeight / 2;
            // save and restore keep the rotation inside this draw call.
            canvas.save();
            if (flipped) canvas.rotate(180, numberAxisX, numberAxisY);
            canvas.drawBitmap(gradientBitmap, shaderMatrix, paint);
            canvas.restore();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (shimmerAnimator != null) {
            shimmerAnimator.cancel();
        }
    }

}
