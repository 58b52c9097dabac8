/*
 * Paints a circular scan indicator: a translucent disc, a faint full ring, a rotating drawable and
 * a white progress arc starting at twelve o'clock, plus a percent label once setProgress has been
 * called. layout derives the center, ring radius, drawable bounds and arc rectangle from the view
 * bounds, and must run before draw because arcBounds is created there. Each draw call advances the
 * spinner angle, so rotation speed follows the frame rate; startFadeAnimation fades the spinner
 * drawable and invalidates the view.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.View;

import com.hi.security.R;

/**
 * 扫描进度
 * 1. 圆形进度条
 * 2. 旋转进度球
 * <p/>
 */
public class ScanProgressPainter implements Layoutable {

    private View view;

    // 圆形进度条--------------
    private Paint paint;

    /**
     * Square of side 2 * radius around the center; both the track and the progress arc use it.
     */
    private RectF arcBounds; // 圆形进度条边界
    private Typeface typeface;

    private float strokeWidth;
    private float textSize;
    private int textColor = 0xFFFFFFFF;
    private float startAngle = -90f; // 起始于12点钟方向
    private float sweepAngle = 0f; // 总共画过的角度：0~360之间

    // 垂直水平中心坐标
    private int centerX;
    private int centerY;

    // 圆形进度条--------------------

    private float spinSpeed = 4f;
    private float spinAngle = 0f;
    private Drawable spinDrawable;
    private int spinRadius;
    private int ringPadding;
    private boolean showProgress = false; // 是否显示进度
    private TextPaint textPaint;
    private float radius; // 圆环半径
    //显示用
    private String percentText;

    public ScanProgressPainter(Context context, View view) {
        this.view = view;
        initPaints(context);

        spinDrawable = context.getResources().getDrawable(R.drawable.scan_rotate_round);
        spinRadius = DisplayUtil.dpToPx(25, context);
        ringPadding = DisplayUtil.dpToPx(15, context);
    }

    /**
     * 初始化画笔
     */
    private void initPaints(Context context) {
        strokeWidth = DisplayUtil.dpToPx(8, context);
        textSize = context.getResources().getDimension(R.dimen.scan_process_text_size);

        paint = new Paint();
        textPaint = new TextPaint();
        typeface = FontManager.getInstance().loadTypeface(context, 2, Typeface.NORMAL);
    }

    private void updateArcBounds() {
        if (arcBounds == null) {
            arcBounds = new RectF();
        }
        
        // Before a usable layout the rectangle stays empty or keeps its previous bounds.
        if (centerX == 0 || centerY == 0 || radius == 0) {
            return;
        }

        float left = centerX - radius;
        float top = centerY - radius;
        float right = centerX + radius;
        float bottom = centerY + radius;
        arcBounds.set(left, top, right, bottom);
    }

    public void draw(Canvas canvas) {
        paint.setAntiAlias(true);
        drawTrack(canvas);
        drawSpinner(canvas);
        drawProgress(canvas);

        if (showProgress) {
            drawPercent(canvas);
        }
    }

    /**
     * 绘制跑道
     */
    private void drawTrack(Canvas canvas) {
        // 圆心阴影
        paint.setColor(0x16FFFFFF);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(centerX, centerY, radius + ringPadding, paint);

        // 圆形背景框
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(0x0C000000);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawArc(arcBounds, 0, 360, false, paint);
    }

    /**
     * 绘制进度圆球
     */
    private void drawSpinner(Canvas canvas) {
        canvas.save();
        canvas.rotate(spinAngle, centerX, centerY);
        spinDrawable.draw(canvas);
        canvas.restore();
        // Speed grows by 0.02 degrees per frame until it reaches 9; from the initial 4 that takes
        // about 250 frames, and after reset sets it to 0 about 450.
        spinAngle += spinSpeed;

        if (spinSpeed < 9) {
            spinSpeed += 0.02f;
        }
    }

    /**
     * 绘制进度条
     */
    private void drawProgress(Canvas canvas) {
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, paint);
    }

    /**
     * 绘制当前进度文字
     */
    private void drawPercent(Canvas canvas) {
        if (percentText != null) {
            textPaint.setStrokeWidth(0);
            textPaint.setTypeface(typeface);
            textPaint.setAntiAlias(true);
            textPaint.setTextSize(textSize);
            textPaint.setColor(textColor);

            // 绘制数字
            Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
            // Centers the text vertically in arcBounds: the baseline sits below the middle by half
            // the font's extent (top is negative), e.g. an arc from 100 to 300 with top -30 and
            // bottom 8 gives (400 - 8 + 30) / 2 = 211.
            int textY = (int) (arcBounds.bottom + arcBounds.top - fontMetricsInt.bottom - fontMetricsInt.top) / 2;
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(percentText, centerX, textY, textPaint);

            // 绘制百分号
            int width = measureTextWidth(percentText, textPaint);
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTypeface(Typeface.DEFAULT);
            textPaint.setTextSize(textSize / 2.33f);
            canvas.drawText("%", centerX + width / 2, textY, textPaint);
        }
    }

    /**
     * 设置进度
     */
    public void setProgress(float value) {
        // Value is an angle in degrees capped at 360; the label is its floor percentage, e.g. 180
        // gives "50" and 359 gives "99".
        sweepAngle = Math.min(value, 360);
        showProgress = true;
        percentText = String.valueOf((int) Math.floor(sweepAngle * 100f / 360));
    }

    /**
     * 获取进度
     */
    public float getProgress() {
        return sweepAngle;
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        this.centerX = (l + r) / 2;
        this.centerY = (b + t) / 2;
        // Ring radius is 30% of the width minus half the stroke, so the stroke's outer edge sits
        // at 30%; width 400 with a 24 px stroke gives 108.
        this.radius = (r - l) * 0.3f - strokeWidth / 2;

        // The spinner drawable extends this far from the center each way, past the stroke's outer
        // edge by spinRadius: 108 + 12 + 75 = 195 for a 75 px spinRadius.
        int spinDiameter = (int) (radius + strokeWidth / 2 + spinRadius);
        spinDrawable.setBounds(centerX - spinDiameter, centerY - spinDiameter,
                centerX + spinDiameter, centerY + spinDiameter);

        updateArcBounds();
    }

    private int measureTextWidth(String text, Paint paint) {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.left + rect.width();
    }

    public void reset() {
        sweepAngle = 0;
        showProgress = false;
        percentText = null;
        // Zero speed stops the spinner; drawSpinner then speeds it back up gradually.
        spinSpeed = 0;
        spinDrawable.setAlpha(255);
    }

    /**
     * 开始淡出动画
     */
    public void startFadeAnimation(Animator.AnimatorListener animatorListener) {
        // Runs 255 to -100 so values below zero clamp to 0 and the drawable stays fully
        // transparent for the last part of the 400 ms, after a 300 ms delay.
        ValueAnimator animator = ValueAnimator.ofInt(255, -100);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                if (value < 0) {
                    value = 0;
                }
                spinDrawable.setAlpha(value);
                view.invalidate();
            }
        });
        animator.setDuration(400);
        animator.setStartDelay(300);
        animator.start();
        animator.addListener(animatorListener);
    }
}
