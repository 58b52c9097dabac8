/*
 * Draws three copies of a dot bitmap in a row whose opacities pulse out of phase, as a loading
 * indicator. init decodes the bitmap and starts three identical linear animators that run from 0
 * to 1 and back forever. They are staggered by a quarter and a half of the 1500 ms duration, and
 * each update stores its alpha and redraws. Measurement fits the view to three dots plus spacing
 * and padding unless the parent fixes the size. Attaching restarts the animators and detaching
 * cancels them.
 */
package com.hi.security.function.permissionalarm.view;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.hi.security.R;

import unnamed.DisplayUtil;

public class AdLoadingView extends View {
    /**
     * Decoded once per view; measuring and drawing use its size directly.
     */
    private Bitmap dotBitmap;
    /**
     * 12 dp in pixels, for example 24 px at density 2.
     */
    private int dotSpacing;
    private Paint paint;

    private ValueAnimator firstAnimator;
    private ValueAnimator secondAnimator;
    private ValueAnimator thirdAnimator;

    /**
     * Opacity of each dot from 0 to 1, written by its animator and read in onDraw.
     */
    private float firstAlpha;
    private float secondAlpha;
    private float thirdAlpha;

    public AdLoadingView(Context context) {
        super(context);
        init();
    }

    public AdLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21) public AdLoadingView(Context context, AttributeSet attrs, int defStyleAttr,
                                        int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        dotBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_blue_point);
        dotSpacing = DisplayUtil.dpToPx(12, getContext());

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        firstAnimator = ValueAnimator.ofFloat(0f, 1f);
        firstAnimator.setDuration(1500);
        firstAnimator.setInterpolator(new LinearInterpolator());
        firstAnimator.setRepeatMode(ValueAnimator.REVERSE);
        firstAnimator.setRepeatCount(ValueAnimator.INFINITE);

        // Cloned before any listener is added because a clone copies listeners; cloning later
        // would make the copies update firstAlpha too.
        secondAnimator = firstAnimator.clone();
        thirdAnimator = firstAnimator.clone();

        firstAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator animation) {
                firstAlpha = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        secondAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator animation) {
                secondAlpha = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        thirdAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator animation) {
                thirdAlpha = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        firstAnimator.start();
        // 1500 / 4 = 375 ms and 1500 / 2 = 750 ms, so the three dots peak one after another.
        secondAnimator.setStartDelay(firstAnimator.getDuration() / 4L);
        thirdAnimator.setStartDelay(firstAnimator.getDuration() / 2L);

        secondAnimator.start();
        thirdAnimator.start();
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The animators are canceled on detach; re-attaching restarts all three with the same
        // start delays, so the offsets remain.
        if (!firstAnimator.isStarted()) {
            firstAnimator.start();
            secondAnimator.start();
            thirdAnimator.start();
        }
    }

    @Override protected void onDetachedFromWindow() {
        firstAnimator.cancel();
        secondAnimator.cancel();
        thirdAnimator.cancel();
        super.onDetachedFromWindow();
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    private int measureWidth(int widthMeasureSpec) {
        // Example: 20 px dots and 24 px spacing give 20*3 + 24*2 = 108 px plus padding; both
        // AT_MOST and UNSPECIFIED use this content width.
        int result = dotBitmap.getWidth() * 3 + dotSpacing * 2 + getPaddingLeft() + getPaddingRight();
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int size = MeasureSpec.getSize(widthMeasureSpec);

        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        }

        return result;
    }

    private int measureHeight(int heightMeasureSpec) {
        // Same rule for height: one dot tall plus the vertical padding.
        int result = dotBitmap.getHeight() + getPaddingTop() + getPaddingBottom();
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int size = MeasureSpec.getSize(heightMeasureSpec);

        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        }

        return result;
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        for (int i = 0; i < 3; i++) {
            // Maps 0..1 to 0..255; for example, 0.5 becomes 127 after truncation.
            int alpha = (int) (alphaAt(i) * 255);
            paint.setAlpha(alpha);
            // Dot i starts at paddingLeft + i * (dot width + spacing), and all dots are
            // top-aligned at the top padding.
            canvas.drawBitmap(dotBitmap, paddingLeft + i * dotBitmap.getWidth() + i * dotSpacing, paddingTop, paint);
        }
    }

    private float alphaAt(int index) {
        if (index == 0) {
            return firstAlpha;
        } else if (index == 1) {
            return secondAlpha;
        } else if (index == 2) {
            return thirdAlpha;
        }
        // Any index past 2 is drawn fully opaque.
        return 1f;
    }
}
