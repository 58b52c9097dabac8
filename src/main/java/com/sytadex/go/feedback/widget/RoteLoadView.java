/*
 * An image that spins around its centre, one full turn every two seconds at constant speed,
 * repeating without end. It animates only while visible.
 */
package com.sytadex.go.feedback.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import unnamed.ResourceLoader;

public class RoteLoadView extends ImageView {
	private RotateAnimation rotateAnimation;
	
	public RoteLoadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, 
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(2000);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setRepeatMode(Animation.RESTART);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		setImageDrawable(ResourceLoader.getDrawable("go_progressbar_green1.png"));
		// It starts at once if the view is created visible.
		if (getVisibility() == View.VISIBLE) {
			startAnimation(rotateAnimation);
		}
	}
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// VISIBLE restarts the turn from zero, while INVISIBLE or GONE clears the animation.
		if (visibility == View.VISIBLE) {
			startAnimation(rotateAnimation);
		} else {
			this.clearAnimation();
		}
	}
}
