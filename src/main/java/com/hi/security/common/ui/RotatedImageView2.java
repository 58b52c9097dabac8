package com.hi.security.common.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ad cover that sways gently while it is shown, until the ad is clicked or released.
 */
public class RotatedImageView2 extends ImageView {
    private ObjectAnimator rotation;

    public RotatedImageView2(Context context) {
        super(context);
    }

    public RotatedImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (rotation == null) {
            rotation = ObjectAnimator.ofFloat(this, "rotation", -2f, 2f);
            rotation.setDuration(1500);
            rotation.setRepeatCount(ValueAnimator.INFINITE);
            rotation.setRepeatMode(ValueAnimator.REVERSE);
            rotation.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        boolean swaying = rotation != null && rotation.isStarted();
        stopRotation();
        if (swaying) {
            rotation = null;
        }
        super.onDetachedFromWindow();
    }

    public void stopRotation() {
        if (rotation != null) {
            rotation.cancel();
        }
        setRotation(0f);
    }

    /** Stops the sway and drops the image. */
    public void release() {
        stopRotation();
        rotation = null;
        setImageDrawable(null);
    }
}
