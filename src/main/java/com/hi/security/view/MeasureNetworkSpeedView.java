/*
 * Draws a faint full ring and a bright 90-degree arc over it, whose start angle an endless
 * animator moves so the arc chases round the ring. startMeasure creates the animator only once,
 * and later calls do nothing while it exists. onDetachedFromWindow cancels the animator and clears
 * it, so a startMeasure after that builds a new one. Both paints are set up once in the
 * constructor and reused on every draw.
 */
package com.hi.security.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Speed gauge shown while the download test runs: a ring with an arc that sweeps round it until
 * the view is detached.
 */
public class MeasureNetworkSpeedView extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private ValueAnimator sweepAnimator;
    private float startAngle;

    public MeasureNetworkSpeedView(Context context) {
        this(context, null);
    }

    public MeasureNetworkSpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(6);
        // ARGB white with a low alpha byte, so the ring shows faintly under the opaque arc.
        ringPaint.setColor(0x33FFFFFF);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(6);
        arcPaint.setColor(Color.WHITE);
    }

    /**
     * Starts the endless sweep, one turn every 1.2 s.
     */
    public void startMeasure() {
        // A running sweep is kept as it is rather than restarted.
        if (sweepAnimator != null) {
            return;
        }
        sweepAnimator = ValueAnimator.ofFloat(0f, 360f);
        sweepAnimator.setDuration(1200);
        sweepAnimator.setRepeatCount(ValueAnimator.INFINITE);
        sweepAnimator.setInterpolator(new LinearInterpolator());
        sweepAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The start angle in degrees, 0 to 360 once per turn.
                startAngle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        sweepAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (sweepAnimator != null) {
            sweepAnimator.cancel();
            sweepAnimator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Taking 12 px off the shorter side leaves room for the 6 px stroke: a 300x200 view gives
        // size 188, left 56 and top 6.
        float size = Math.min(getWidth(), getHeight()) - 12;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        bounds.set(left, top, left + size, top + size);
        canvas.drawOval(bounds, ringPaint);
        // The arc spans 90 degrees clockwise from startAngle, measured from the 3 o'clock
        // position, and useCenter false draws only the curve, not a wedge.
        canvas.drawArc(bounds, startAngle, 90, false, arcPaint);
    }
}
