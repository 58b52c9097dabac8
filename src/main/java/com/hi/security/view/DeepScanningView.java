/*
 * Draws a white ring and a radius line from its centre, turned by an angle that an endless
 * animator advances and redraws on every frame. startScanAnimation always replaces any running
 * animator, stopScanAnimation cancels and drops it, and detaching from the window calls
 * stopScanAnimation, so a detached view is no longer invalidated.
 */
package com.hi.security.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The radar of the deep scan screen: a ring with a beam turning once every 2 s while scanning.
 */
public class DeepScanningView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float angle;

    public DeepScanningView(Context context) {
        super(context);
    }

    public DeepScanningView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startScanAnimation() {
        // An earlier animator is cancelled first, so two animators never update the angle at once.
        stopScanAnimation();
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(2000L);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The angle is in degrees from 0 to 360 at constant speed, so 500 ms into a turn
                // it is 90.
                angle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopScanAnimation() {
        if (animator != null) {
            animator.cancel();
            // Cleared so that stopping twice does nothing and a later start builds a fresh
            // animator.
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopScanAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The 4 px inset keeps the 4 px stroke inside the view: a 200x100 view gives cx 100, cy 50
        // and radius 46.
        float radius = Math.min(cx, cy) - 4;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, radius, paint);
        double rad = Math.toRadians(angle);
        // Angle 0 points right, and because screen y grows downward the line turns clockwise, so
        // 90 degrees points straight down.
        canvas.drawLine(cx, cy, cx + (float) (radius * Math.cos(rad)), cy + (float) (radius * Math.sin(rad)), paint);
    }
}
