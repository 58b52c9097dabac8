/*
 * Draws a scanning indicator: a ring with a sweep gradient that rotates around a centre placed
 * centerOffset below the horizontal middle, a wifi bitmap at that centre whose alpha pulses, and a
 * filled circle that grows and fades. onMeasure derives the centre and creates the shader, and
 * onDraw draws nothing until a shader exists. startAnim starts the endless rotation and alpha
 * loops, and each time the rotation repeats it restarts the short pulse. Detaching cancels and
 * drops all three animators, and startAnim builds them again.
 */
package com.hi.security.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.hi.security.R;

public class ProgressView extends View{
	
	private ValueAnimator rotateAnimator;
	private ValueAnimator alphaAnimator;
	private ValueAnimator pulseAnimator;
	
	/**
	 * Sweep from transparent to white around the centre; it is null until the first measure and
	 * again whenever the measured width changes.
	 */
	private Shader sweepShader;
	private Paint ringPaint;
	private Paint bitmapPaint;
	private Paint centerPaint;
	
	private Bitmap wifiIcon;
	
	/**
	 * Zero until measured, and rotation updates are ignored while it is zero because the centre is
	 * not yet known.
	 */
	private int viewWidth = 0;
	private float centerX;
	private float centerY;
	private float centerOffset;
	private float ringWidth;
	private float ringMargin;
	
	/**
	 * Rotation about the centre that is applied only to the ring and is updated by the rotation
	 * animator.
	 */
	private Matrix rotateMatrix = new Matrix();
	private int pulseWidth = 0;
	
	public ProgressView(Context context) {
		super(context);
		initAttrs(null, 0);
	}

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttrs(attrs, 0);
	}

	public ProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttrs(attrs, defStyle);
	}
	
	private void initAttrs(AttributeSet attrs , int defStyle){
		// Attributes are read from the ProgressView styleable. getDimension returns pixels, so the
		// defaults are raw pixels. The array must be recycled.
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs , R.styleable.ProgressView , defStyle , 0);
		centerOffset = typedArray.getDimension(R.styleable.ProgressView_centerOffset , 240.0f);
		ringWidth = typedArray.getDimension(R.styleable.ProgressView_ringWidth , 20.0f);
		ringMargin = typedArray.getDimension(R.styleable.ProgressView_ringMargin , 200.0f);
		typedArray.recycle();
		
		initPaints();
		setBackgroundColor(Color.TRANSPARENT);
		
		loadWifiIcon();
		initPulse();
	}
	
	private void initPaints(){
		ringPaint = new Paint();
		ringPaint.setStrokeWidth(ringWidth);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setAntiAlias(true);
		
		bitmapPaint = new Paint();
		
		centerPaint = new Paint();
		centerPaint.setAntiAlias(true);
		centerPaint.setColor(Color.WHITE);
	}
	
	private void loadWifiIcon(){
		wifiIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_wifi);
	}
	
	/**
	 * 开启旋转动画
	 */
	public void startAnim(){
		// initPulse comes first because onDetachedFromWindow nulls the pulse animator, and the
		// rotation listener only restarts a pulse animator that exists.
		initPulse();
		startRotate();
		startAlphaPulse();
	}
	
	/**
	 * 停止旋转
	 */
	public void stopAnim(){
		// The pulse is not cancelled here; no new pulse begins after rotation stops, because only
		// rotation repeats start it.
		stopRotate();
		stopAlphaPulse();
	}
	
	/**
	 * 启动扇形旋转
	 */
	private void startRotate() {
		if(rotateAnimator == null){
			// One full turn every two seconds, repeated without end, and each repeat fires
			// onAnimationRepeat, which restarts the pulse.
			rotateAnimator = ValueAnimator.ofInt(0, 360);
			rotateAnimator.setInterpolator(new LinearInterpolator());
			rotateAnimator.setDuration(2000);
			rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animator) {
					int rotateAngle = (Integer) animator.getAnimatedValue();
					if(viewWidth != 0){
						rotateMatrix.setRotate(rotateAngle, centerX, centerY);
						invalidate();
					}
				}
			});
			rotateAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationRepeat(Animator animation) {
					if(pulseAnimator != null){
						pulseAnimator.start();
					}
				};
			});
			rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
		}
		rotateAnimator.start();
	}
	
	/**
	 * Stop rotate animation
	 */
	private void stopRotate() {
		if(rotateAnimator != null && rotateAnimator.isStarted()){
			rotateAnimator.cancel();
		}
	}
	
	/**
	 * Start alpha pulse animation
	 */
	private void startAlphaPulse() {
		if(alphaAnimator == null){
			// Fades the icon from opaque to invisible and back over three seconds, repeating.
			alphaAnimator = ValueAnimator.ofInt(255, 0 , 255);
			alphaAnimator.setInterpolator(new LinearInterpolator());
			alphaAnimator.setDuration(3000);
			alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				
				@Override
				public void onAnimationUpdate(ValueAnimator animator) {
					int alpha = (Integer) animator.getAnimatedValue();
					bitmapPaint.setAlpha(alpha);
					invalidate();
				}
			});
			alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
		}
		alphaAnimator.start();
	}
	
	/**
	 * Stop alpha pulse animation
	 */
	private void stopAlphaPulse() {
		if(alphaAnimator != null && alphaAnimator.isStarted()){
			alphaAnimator.cancel();
		}
	}
	
	private void initPulse(){
		if(pulseAnimator == null){
			// Alpha falls from 60 to 0 over half a second while the radius grows: pulseWidth =
			// (255 - alpha*4)*3 gives 45 at alpha 60 and 765 at alpha 0.
			pulseAnimator = ValueAnimator.ofInt(60, 0);
			pulseAnimator.setInterpolator(new LinearInterpolator());
			pulseAnimator.setDuration(500);
			pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				
				@Override
				public void onAnimationUpdate(ValueAnimator animator) {
					int alpha = (Integer) animator.getAnimatedValue();
					centerPaint.setAlpha(alpha);
					pulseWidth = (255 - alpha * 4) * 3;
					centerPaint.setStrokeWidth(pulseWidth/4);
					invalidate();
				}
			});
		}
	}
	
	private void initShader(){
		if(sweepShader == null){
			// Created from the centre of the latest measure. It is rebuilt when the measured width
			// changes.
			sweepShader = new SweepGradient(centerX, centerY, Color.TRANSPARENT, Color.WHITE);
		}
	}
	
    @Override   
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    	super.onLayout(changed, left, top, right, bottom);
    }
    
    @Override   
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	// A width change drops the shader so that initShader builds a new one around the new
    	// centre.
    	if(viewWidth != getMeasuredWidth()){
    		sweepShader = null;
    	}
    	viewWidth = getMeasuredWidth();
        // With the default attributes and a 1000 px width, the centre is at (500, 740).
        centerX = viewWidth>>1;
        centerY = centerX + centerOffset;
        
        initShader();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);
    }
    
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(sweepShader != null){
			// save and restore confine the rotation to the ring, so the icon and the pulse are
			// drawn unrotated.
			canvas.save();
			
			ringPaint.setShader(sweepShader);
			canvas.concat(rotateMatrix);
			// The ring radius is half the width minus ringWidth and ringMargin; with the defaults
			// and a 1000 px width that is 500 - 20 - 200 = 280.
			canvas.drawCircle(centerX, centerY, centerX - ringWidth - ringMargin, ringPaint);
			
			canvas.restore();
			
			if(wifiIcon != null){
				int bw = wifiIcon.getWidth()/2;
				int bh = wifiIcon.getHeight()/2;
				// Offsetting by half the bitmap size centres the icon on the centre point.
				canvas.drawBitmap(wifiIcon , centerX - bw  , centerY - bh , bitmapPaint);
			}
			
			canvas.drawCircle(centerX, centerY, pulseWidth, centerPaint);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The animators are cancelled and released here. A later startAnim creates them again
		// together with their listeners.
		if(rotateAnimator != null){
			rotateAnimator.cancel();
			rotateAnimator.removeAllListeners();
			rotateAnimator.removeAllUpdateListeners();
			rotateAnimator = null;
		}
		
		if(alphaAnimator != null){
			alphaAnimator.cancel();
			alphaAnimator.removeAllUpdateListeners();
			alphaAnimator = null;
		}
		
		if(pulseAnimator != null){
			pulseAnimator.cancel();
			pulseAnimator.removeAllUpdateListeners();
			pulseAnimator = null;
		}
	}
}
