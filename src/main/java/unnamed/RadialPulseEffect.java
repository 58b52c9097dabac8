/*
 * Draws a soft glowing ring that grows from startScale to full size while fading in and then out.
 * layout fixes the center, radius and radial gradient on the paint; startWithDuration runs an
 * animator whose updates store scale and invalidate the container view, and draw scales the canvas
 * around the center and derives the alpha from scale. layout must run before draw so the paint has
 * its shader.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * 径向脉冲效果（发光效果）
 * 
 */
public class RadialPulseEffect implements Layoutable {

    private float startScale = 0.52f;
    private Paint paint;

    private View view; // 容器View
    private float radius; // 发光半径
    private ObjectAnimator pulseAnimator; // 动画

    private int centerX;
    private int centerY;

    // 大小范围控制
    private float scale;
    private Interpolator interpolator = new DecelerateInterpolator(2.0F);

    // 自定义颜色值，为null时使用默认值
    private int[] gradientColors;
    private float[] gradientStops;

    /**
     * @param view 容器View
     */
    public RadialPulseEffect(View view) {
        this.view = view;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * 设置初始scale
     */
    public void setStartScale(float startScale) {
        // Takes effect on the next startWithDuration, and also moves the fade-in range used in
        // draw.
        this.startScale = startScale;
    }

    /**
     * 绘制
     */
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.scale(scale, scale, centerX, centerY);
        // Alpha ramps from 0 to 1 between startScale and 0.62, holds at 1 up to 0.85, then falls
        // to 0 at 1.0; with startScale 0.52, scale 0.57 gives 0.5 and 0.925 gives 0.5.
        float alpha = 1.0f;

        if (scale <= 0.62f) {
            alpha = (scale - startScale) / (0.62f - startScale);
        } else if (scale >= 0.85f) {
            alpha = 1.0f - ((scale - 0.85f) / (1.0f - 0.85f));
        }
        paint.setAlpha((int) (alpha * 255));
        canvas.drawCircle(centerX, centerY, radius, paint);
        canvas.restore();
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        centerX = (l + r) / 2;
        centerY = (t + b) / 2;

        // (b - t) / 2 is integer division before the 1.5 factor: a height of 101 gives 50 * 1.5 =
        // 75, so the glow reaches past the layout box.
        radius = (b - t) / 2 * 1.5f;
        // A zero-height box falls back to DisplayUtil's default radius.
        if (radius <= 0) {
            radius = DisplayUtil.getDefaultRadius();
        }

        // Custom colors from setGradientColors win; otherwise a built-in three-stop gradient is
        // used.
        int mScanPulseColors[] = gradientColors != null ? gradientColors
                : new int[] { 0x00FFFFFF, 0x0AFFFFFF, 0x00FFFFFF };
        float mScanPulseStops[] = gradientStops != null ? gradientStops
                : new float[] { 0.7f, 0.95f, 1.0f };

        RadialGradient gradient = new RadialGradient(centerX, centerY, radius,
                mScanPulseColors, mScanPulseStops, Shader.TileMode.CLAMP);
        paint.setShader(gradient);
    }

    /**
     * 设置加速器, 默认DecelerateInterpolator(2.0)
     */
    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    /**
     * 设置绘制点颜色值
     * 
     * @param ints 颜色值列表
     * @param floats 百分比列表 [0,1]，用于和颜色值对应
     */
    public void setGradientColors(int[] ints, float[] floats) {
        // layout未执行时不设置
        if (paint != null && centerX > 0) {
            // A call before layout is ignored. A later layout keeps these colors.
            gradientColors = ints;
            gradientStops = floats;
            RadialGradient gradient = new RadialGradient(centerX, centerY, radius, ints,
                    floats, Shader.TileMode.CLAMP);
            paint.setShader(gradient);
        }
    }

    public void start() {
        startWithDuration(1600);
    }

    /**
     * 开始动画
     */
    public void startWithDuration(long duration) {
        // The animator is built once; duration, interpolator and startScale are applied on
        // every start.
        if (pulseAnimator == null) {
            // Built only once; the update listener below is what writes scale.
            pulseAnimator = ObjectAnimator.ofFloat(this, "scale", startScale, 1);
            pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    scale = (Float) valueAnimator.getAnimatedValue();
                    if (scale <= 1) {
                        view.invalidate();
                    }
                }
            });
        }
        pulseAnimator.setFloatValues(startScale, 1);
        pulseAnimator.setDuration(duration);
        pulseAnimator.setInterpolator(interpolator);
        pulseAnimator.start();
    }
}
