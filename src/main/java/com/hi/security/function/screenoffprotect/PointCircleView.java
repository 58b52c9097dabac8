/*
 * Draws three rings of seven white dots that rotate and spread out from a center point, clipped to
 * a circle. A reversing, endlessly repeating animator sweeps `progress` between 0 and
 * `maxProgress`, and each frame `drawPoints` uses it to choose which rings to show and how far out
 * and how opaque they are. `setData` must run before the first draw because it builds the clip
 * path that `onDraw` uses.
 */
package com.hi.security.function.screenoffprotect;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.hi.security.R;

public class PointCircleView extends View {
    private Path clipPath;

    private Bitmap pointBitmap;
    private Paint paint;
    /**
     * Current animator value in the range 0 to maxProgress, read by drawPoints on each frame.
     */
    private float progress;
    private ValueAnimator animator;
    private float maxProgress;
    private long centerX;
    private long centerY;
    /**
     * Largest outward offset of the moving rings from the center, reached when a ring's ratio hits
     * 1.
     */
    private long spread;
    private long radius;

    public PointCircleView(Context context) {
        super(context);
        init();
    }

    public PointCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PointCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PointCircleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Fields must be set first because initAnimator reads maxProgress when it builds its value
        // range.
        initFields();
        initAnimator();
    }

    private void initFields() {
        pointBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_white_point);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Matrix matrix = new Matrix();
        matrix.postScale(0.5f, 0.5f);
        // Replaces the decoded bitmap with a copy scaled to half size; the filter flag smooths the
        // scaling.
        pointBitmap = Bitmap.createBitmap(pointBitmap, 0, 0, pointBitmap.getWidth(), pointBitmap.getHeight(), matrix, true);
        maxProgress = 594;
    }

    private void initAnimator() {
        animator = ValueAnimator.ofFloat(0, maxProgress);
        animator.setDuration(1500L);
        // Infinite reverse mode sweeps up to maxProgress and back down, so the rings spread and
        // then collapse.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    public void start() {
        // The isStarted guard makes repeated start calls harmless instead of restarting the sweep.
        if (animator != null && !animator.isStarted()) {
            animator.start();
        }
    }

    public void stop() {
        if (animator != null && animator.isStarted()) {
            animator.cancel();
        }
    }

    public void setData(long cx, long cy, long spread, long radius) {
        this.centerX = cx;
        this.centerY = cy;
        this.spread = spread;
        this.radius = radius;

        if (clipPath == null) {
            clipPath = new Path();
        }
        // Unlike the icon view, the path is reset and rebuilt on every call, so a new center or
        // radius takes effect.
        clipPath.reset();
        clipPath.addCircle(this.centerX, this.centerY, this.radius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.clipPath(clipPath);
        drawPoints(canvas);
    }

    private void drawPoints(Canvas canvas) {
        int half = pointBitmap.getWidth() / 2;
        // The first ring shows for the first 70% of the range, moving out and fading in with the
        // overall fraction; at progress 297 the ratio is 0.5, so the offset is half the spread and
        // alpha is 127.
        if (progress < maxProgress * 0.7F) {
            float ratio = progress / maxProgress;
            canvas.save();
            // The ring is first turned back by up to 50 degrees, then each dot adds 51 degrees, so
            // the first dot lands at 51 − 50·ratio degrees and seven dots span 357 degrees.
            canvas.rotate(-(ratio * 50), centerX, centerY);
            paint.setAlpha((int) (ratio * 255));
            for (int i = 0; i < 7; i++) {
                canvas.rotate(51, centerX, centerY);
                // Subtracting half the bitmap width centers each dot horizontally on its radial
                // position.
                canvas.drawBitmap(pointBitmap, centerX + spread * ratio - half, centerY, paint);
            }
            // Restore undoes this ring's accumulated rotations so the next ring starts from an
            // unrotated canvas.
            canvas.restore();
        }

        // The second ring covers the upper half, with ratio remapped to 0–1 over that half; at
        // progress 445.5 the ratio is 0.5.
        if (progress > maxProgress * 0.5F && progress < maxProgress * 1.0F) {
            float start = maxProgress * 0.5F;
            float percent = maxProgress * 1.0F - maxProgress * 0.5F;
            float ratio = (progress - start) / percent;
            canvas.save();
            canvas.rotate(-(ratio * 50), centerX, centerY);
            paint.setAlpha((int) (ratio * 255));
            for (int i = 0; i < 7; i++) {
                canvas.rotate(51, centerX, centerY);
                canvas.drawBitmap(pointBitmap, centerX + spread * ratio - half, centerY, paint);
            }
            canvas.restore();
        }

        // The third ring shows only in the first 30%, at a fixed distance of 0.3·spread and half
        // alpha, and only its rotation follows the progress.
        if (progress <= maxProgress * 0.3F) {
            float ratio = progress / (maxProgress * 0.3F);
            canvas.save();
            canvas.rotate(-(ratio * 50), centerX, centerY);
            paint.setAlpha(127);
            for (int i = 0; i < 7; i++) {
                canvas.rotate(51, centerX, centerY);
                canvas.drawBitmap(pointBitmap, centerX + spread * 0.3F - half, centerY, paint);
            }
            canvas.restore();
        }
    }
}
