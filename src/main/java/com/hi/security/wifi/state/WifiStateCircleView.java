/*
 * Shows a wifi status circle: either a no-wifi icon or the network name, a repeating small-icon
 * animation that sets off a radial ripple, and a shrink on press. Initial state and name come from
 * styled attributes read in initViews. On attach, the gradient view is looked up and made the
 * rotation target, and the icon cycle starts. onLayout then centres the ripple on that view and
 * onDraw paints it, which relies on attach coming before layout. Detach cancels the animators and
 * ends the icon chain.
 */
package com.hi.security.wifi.state;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hi.security.R;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import unnamed.RadialPulseEffect;
import unnamed.ViewFinder;

public class WifiStateCircleView extends RelativeLayout {
    private ImageView noWifiIcon;
    private LinearLayout hasWifiLayout;
    private TextView wifiNameText;
    private ImageView smallIcon;

    private View gradientView;
    private ObjectAnimator rotateAnimator;

    /**
     * Drawn by this view itself in onDraw, not as a child.
     */
    private RadialPulseEffect ripple;

    private int[] gradientColors;
    private float[] gradientPositions;
    /**
     * Current press scale; each new touch animation starts from it.
     */
    private float scale = 1f;
    private ValueAnimator touchAnimator;
    private ObjectAnimator smallIconAnimator;

    public WifiStateCircleView(Context context) {
        this(context, null);
    }

    public WifiStateCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WifiStateCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs, defStyle, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WifiStateCircleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initViews(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        inflate(getContext(), R.layout.layout_wifi_state_circle, this);

        noWifiIcon = ViewFinder.find(this, R.id.iv_wifi_state_circle_no_wifi);
        hasWifiLayout = ViewFinder.find(this, R.id.ll_wifi_state_circle_has_wifi);
        wifiNameText = ViewFinder.find(this, R.id.tv_wifi_state_circle_wifi_name);
        smallIcon = ViewFinder.find(this, R.id.v_wifi_state_circle_small);

        // Styled attributes are resolved with the given default style and resource.
        TypedArray array = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.WifiStateCircleView,
                defStyle, defStyleRes);
        // The state text is read and discarded. The TypedArray must not be used after recycle.
        int state = array.getInt(R.styleable.WifiStateCircleView_wifiState, 0);
        array.getText(R.styleable.WifiStateCircleView_wifiStateText);
        CharSequence wifiName = array.getText(R.styleable.WifiStateCircleView_wifiName);
        array.recycle();

        // Attribute value 0, also the default, passes true, which shows noWifiIcon and hides the
        // name layout.
        setWifiState(state == 0);
        wifiNameText.setText(wifiName);

        // gradientView is still null here; setupGradient sets the real target on attach.
        rotateAnimator = ObjectAnimator.ofFloat(gradientView, "rotation", 0, 360);
        rotateAnimator.setDuration(8000);
        // The Animation constants have the same values as ValueAnimator's; with a linear
        // interpolator the view turns at one constant speed, a full turn every 8000 ms.
        rotateAnimator.setRepeatCount(Animation.INFINITE);
        rotateAnimator.setRepeatMode(Animation.RESTART);
        rotateAnimator.setInterpolator(new LinearInterpolator());


        ripple = new RadialPulseEffect(this);
        // The ripple decelerates and starts at 0.8 of its full size.
        ripple.setInterpolator(new DecelerateInterpolator(1.5f));
        ripple.setStartScale(0.8f);

        // ViewGroups skip onDraw by default, and the ripple is painted only there.
        setWillNotDraw(false);

        // Transparent white to faint white at 0.95 of the radius and back to transparent at the
        // edge, so only a thin ring shows.
        gradientColors = new int[] { 0x00FFFFFF, 0x1EFFFFFF, 0x00FFFFFF };
        gradientPositions = new float[] { 0.7f, 0.95f, 1f };
    }

    /**
     * Each cycle grows the icon over 1350 ms, pulses the ripple for 800 ms, then schedules the
     * next cycle after 3000 ms. The chain stops when the view is detached.
     */
    private void startSmallIconAnimation(long delay){
        ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(smallIcon, "scaleX", 0, 1f);
        // Stored so the end listener and onDetachedFromWindow know which animator is current.
        smallIconAnimator = scaleAnimator;
        scaleAnimator.setDuration(810 + 540);
        scaleAnimator.setStartDelay(delay);
        scaleAnimator.setInterpolator(new AccelerateInterpolator());
        scaleAnimator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        smallIcon.setScaleY(value);
                        // scaleY follows scaleX, and alpha peaks at half, so the icon grows to
                        // full size while fading in to 0.5.
                        smallIcon.setAlpha(value / 2);
                    }
                });
        scaleAnimator.addListener(new AnimatorListenerAdapter(){
            @Override
            public void onAnimationEnd(Animator animation) {
                // cancel also triggers onAnimationEnd; onDetachedFromWindow nulls the field first,
                // so a cancelled animator fails this test and starts no new cycle.
                if (animation != smallIconAnimator) {
                    return;
                }
                ripple.startWithDuration(800);
                startSmallIconAnimation(3000);
            }
        });
        scaleAnimator.start();

    }

    public void setWifiName(int resId) {
        wifiNameText.setText(resId);
    }

    public void setWifiName(String name) {
        wifiNameText.setText(name);
    }

    public void setWifiState(boolean isConnected){
        if (isConnected){
            noWifiIcon.setVisibility(VISIBLE);
            hasWifiLayout.setVisibility(GONE);
        } else {
            noWifiIcon.setVisibility(GONE);
            hasWifiLayout.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        setupGradient();
        // The first cycle waits 500 ms after attach.
        startSmallIconAnimation(500);
    }

    private void setupGradient() {
        gradientView = ViewFinder.find(this, R.id.v_wifi_state_circle_gradient);
        rotateAnimator.setTarget(gradientView);
        // INVISIBLE still takes part in layout, so its width stays available to onLayout.
        gradientView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (rotateAnimator != null && rotateAnimator.isRunning()) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }

        if (smallIconAnimator != null) {
            ObjectAnimator current = smallIconAnimator;
            // Cleared before cancel so the end listener sees no current animator.
            smallIconAnimator = null;
            current.cancel();
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Press shrinks the circle and release or cancel restores it; the result still comes from
        // the superclass.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                animateTouchScale(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                animateTouchScale(false);
                break;
        }

        return super.onTouchEvent(event);
    }

    private void animateTouchScale(boolean touched) {
        if (touchAnimator != null) {
            // Cancelling first and starting from scale means a release midway, at 0.95, animates
            // from 0.95 back to 1.
            touchAnimator.cancel();
        }

        final float targetScale = touched ? 0.9f : 1f;
        touchAnimator = ValueAnimator.ofFloat(scale, targetScale);
        touchAnimator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        scale = (float) animation.getAnimatedValue();
                        WifiStateCircleView.this.setScaleX(scale);
                        WifiStateCircleView.this.setScaleY(scale);
                    }
                });
        touchAnimator.setDuration(100);
        touchAnimator.start();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // The ripple is a square as wide as the gradient view, centred in this view: a 400 by 300
        // view with size 200 gives left 100, top 50, right 300, bottom 250.
        int size = gradientView.getWidth();
        int top = (b - t) / 2 - size / 2;
        int left = (r - l) / 2 - size / 2;

        ripple.layout(left, top, left + size, top + size);
        ripple.setGradientColors(gradientColors, gradientPositions);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ripple.draw(canvas);
    }
}
