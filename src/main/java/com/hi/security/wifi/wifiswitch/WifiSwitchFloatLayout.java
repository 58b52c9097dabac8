/*
 * Hosts a floating Wi-Fi check panel whose child views are bound by id in onFinishInflate and then
 * driven from outside through getters and short animation helpers. While scanning it shows a
 * spinning loader, a blinking icon, a status text and a progress bar. One of the showScanned
 * methods then removes that panel and fades in a result panel (scanned, no encryption or no
 * internet) together with the stop text. Most helpers start a new animator on each call and attach
 * the caller's listener when it is not null, which is how callers learn when a step ends. Fading
 * the whole layout goes through the animAlpha property, which draw applies as a layer alpha.
 */
package com.hi.security.wifi.wifiswitch;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hi.security.R;

import unnamed.DisplayUtil;

public class WifiSwitchFloatLayout extends LinearLayout {

    /**
     * Opacity for the whole layout, 0 to 255. At 255 draw takes the plain path; below it the
     * layout is drawn through an alpha layer. It is set through setAnimAlpha, which fadeOutView
     * drives by property name.
     */
    private int animAlpha = 255;

    /**
     * Half the current width and height, refreshed in onSizeChanged.
     */
    private final PointF center = new PointF();
    private final PointF anchorPoint = new PointF();
    /**
     * Pixel sizes converted from dp in onFinishInflate, and 0 until inflation finishes.
     * slideDistance is the start offset used by slideContentIn.
     */
    private int minHeight = 0;
    private int slideDistance = 0;
    private int maxHeight = 0;

    /**
     * Each of the three constructors sets this through initContext, and constructors run before
     * onFinishInflate needs it for dp conversion.
     */
    private Context context;

    private View contentLayout;

    private View scanningLayout;
    private ImageView alphaView;
    private ImageView iconLoading;
    private TextView wifiName;
    private TextView txWifiSecurity;
    private ImageView ivWifiSecurity;
    private TextView tvStatus;
    private ProgressBar progressBar;
    /**
     * Kept so setProgressAnim can cancel a running progress animation before it starts the next
     * one.
     */
    private ValueAnimator progressAnimator;

    private View scannedLayout;
    private ImageView scanIcon;
    private TextView tvTitle;
    private TextView tvSpeed;
    private TextView tvIsApps;
    private TextView tvClean;

    private View noEncryptLayout;
    private TextView noEncryptText;
    private View noInternetLayout;
    private TextView noInternetText;
    private TextView confirmButton;
    private TextView tvStop;

    private ViewGroup adHolder;

    public WifiSwitchFloatLayout(Context context) {
        super(context);
        initContext(context);
    }

    public WifiSwitchFloatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    @SuppressLint("NewApi")
    public WifiSwitchFloatLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initContext(context);
    }

    public ViewGroup getAdHolder() {
        return adHolder;
    }

    public TextView getTvTitle() {
        return tvTitle;
    }

    public TextView getWifiName() {
        return wifiName;
    }

    public TextView getNoEncryptText() {
        return noEncryptText;
    }

    public TextView getNoInternetText() {
        return noInternetText;
    }

    public TextView getTxWifiSecurity() {
        return txWifiSecurity;
    }

    public ImageView getIvWifiSecurity() {
        return ivWifiSecurity;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Children exist only once inflation finishes, so views are looked up here and not in the
        // constructors; every getter returns null before this runs.
        contentLayout = findViewById(R.id.ly_wifi_switch_content);

        //加载中视图相关
        scanningLayout = findViewById(R.id.ly_wifi_switch_scanning);
        alphaView = (ImageView) findViewById(R.id.lv_scanning_view_wifi);
        iconLoading = (ImageView) findViewById(R.id.lv_scanning_view_process);
        wifiName = (TextView) findViewById(R.id.wifi_name);
        txWifiSecurity = (TextView) findViewById(R.id.wifi_security);
        ivWifiSecurity = (ImageView) findViewById(R.id.wifi_security_img);
        tvStatus = (TextView) findViewById(R.id.wifi_scan_security_or_speed);
        progressBar = (ProgressBar) findViewById(R.id.pg_scanning_percent);

        //扫描完成视图相关
        scannedLayout = findViewById(R.id.ly_wifi_switch_scanned);
        scanIcon = (ImageView) findViewById(R.id.iv_wifiswitch_scan_icon);
        tvTitle = (TextView) findViewById(R.id.tv_wifiswitch_title);
        tvSpeed = (TextView) findViewById(R.id.tv_wifiswitch_speed);
        tvIsApps = (TextView) findViewById(R.id.tv_wifi_switch_scan_no_app);
        tvClean = (TextView) findViewById(R.id.tv_wifi_switch_scan_app_clean);

        noEncryptLayout = findViewById(R.id.ly_wifi_switch_no_encrypt);
        noEncryptText = (TextView) findViewById(R.id.wifi_switch_no_encrypt_text);
        noInternetLayout = findViewById(R.id.ly_wifi_switch_no_internet);
        noInternetText = (TextView) findViewById(R.id.wifi_switch_no_internet_text);
        confirmButton = (TextView) findViewById(R.id.wifi_switch_no_internet_confirm);

        //通用
        tvStop = (TextView) findViewById(R.id.tv_wifiswitch_stop);

        adHolder = (ViewGroup) findViewById(R.id.ly_wifiswitch_ad_holder); //AD ViewGroup

        // 216 dp, 72 dp and 100 dp become device pixels through DisplayUtil, using the context
        // stored by the constructor.
        maxHeight = DisplayUtil.dpToPx(216.0f, context);
        minHeight = DisplayUtil.dpToPx(72.0f, context);
        slideDistance = DisplayUtil.dpToPx(100.0f, context);
    }

    @Override
    public void draw(Canvas canvas) {
        // Below full opacity the whole view, scroll offset included, is drawn into one offscreen
        // layer that is blended at animAlpha, so the children fade as a single image.
        // restoreToCount pops exactly that layer.
        if (this.animAlpha < 255) {
            int count = canvas.saveLayerAlpha(this.getScrollX(), this.getScrollY(),
                    this.getScrollX() + this.getWidth(), this.getScrollY() + this.getHeight(),
                    this.animAlpha, Canvas.ALL_SAVE_FLAG);
            super.draw(canvas);
            canvas.restoreToCount(count);
        } else {
            super.draw(canvas);
        }
    }

    public TextView getTvStatus() {
        return tvStatus;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer halves, for example 301x100 gives (150, 50).
        center.set(w / 2, h / 2);
    }

    public void setAnimAlpha(int animAlpha) {
        // invalidate makes draw run again with the new layer alpha; ObjectAnimator calls this
        // setter on every frame of fadeOutView.
        this.animAlpha = animAlpha;
        invalidate();
    }

    private void initContext(Context context) {
        this.context = context;
    }

    public void showStatusText(int text, Animator.AnimatorListener animatorListener) {
        // text is a string resource id. The fade always starts from 0, whatever the view's current
        // alpha, and lasts 300 ms.
        tvStatus.setText(text);
        ObjectAnimator textAnimator = ObjectAnimator.ofFloat(tvStatus, "alpha", 0, 1);
        textAnimator.setDuration(300);
        if (animatorListener != null) textAnimator.addListener(animatorListener);
        textAnimator.start();
    }

    public void hideStatusText(Animator.AnimatorListener animatorListener) {
        ObjectAnimator textAnimator = ObjectAnimator.ofFloat(tvStatus, "alpha", 1, 0);
        // Waits 300 ms and then fades over 300 ms, so the text is gone 600 ms after the call,
        // which is when the listener's end callback fires.
        textAnimator.setDuration(300).setStartDelay(300);
        if (animatorListener != null) textAnimator.addListener(animatorListener);
        textAnimator.start();
    }

    public void startLoadingRotation(Animator.AnimatorListener animatorListener) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(iconLoading, "rotation", 0, 360);
        // An INFINITE repeat with a linear interpolator gives a steady two turns per second with
        // no easing at each restart. The animator never ends on its own and is not stored here;
        // its listener callbacks receive the animator.
        anim.setRepeatCount(ObjectAnimator.INFINITE);
        anim.setDuration(500);
        anim.setInterpolator(new LinearInterpolator());
        if (animatorListener != null) anim.addListener(animatorListener);
        anim.start();
    }

    public ImageView getIconLoading() {
        return iconLoading;
    }

    public void pulseScanWifi(Animator.AnimatorListener animatorListener) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(alphaView, "alpha", 1, 0);
        // A repeat count of 4 means five runs of 500 ms, 2.5 s in all. Each run restarts at full
        // opacity and ends transparent, so the icon blinks and is left at alpha 0.
        anim.setRepeatCount(4);
        anim.setDuration(500);
        anim.setInterpolator(new LinearInterpolator());
        if (animatorListener != null) anim.addListener(animatorListener);
        anim.start();
    }

    public ImageView getAlphaView() {
        return alphaView;
    }

    public void slideContentIn(Animator.AnimatorListener animatorListener) {
        // Starts the content slideDistance pixels (100 dp) above its laid-out place and moves it
        // down into place over 400 ms.
        ObjectAnimator anim = ObjectAnimator.ofFloat(contentLayout,
                "translationY", -slideDistance, 0);
        anim.setDuration(400);
        if (animatorListener != null) anim.addListener(animatorListener);
        anim.start();
    }

    public TextView getConfirmButton() {
        return confirmButton;
    }

    public void showConfirmButton() {
        // Made visible first, because animating alpha alone does not show a GONE or INVISIBLE
        // view.
        confirmButton.setVisibility(View.VISIBLE);
        fadeInView(confirmButton, 400, null);
    }

    public TextView getTvSpeed() {
        return tvSpeed;
    }

    public TextView getTvIsApps() {
        return tvIsApps;
    }

    public TextView getTvClean() {
        return tvClean;
    }

    public TextView getTvStop() {
        return tvStop;
    }

    public void fadeInView(View view, int duration, Animator.AnimatorListener animatorListener) {
        // Animates the standard View alpha from 0 to 1 and leaves visibility unchanged, so callers
        // set VISIBLE first, as the showScanned methods do.
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
        anim.setDuration(duration);
        if (animatorListener != null) anim.addListener(animatorListener);
        anim.start();
    }

    public void fadeOutView(View view, int duration, Animator.AnimatorListener animatorListener) {
        // Unlike fadeInView, this animates the animAlpha property, so ObjectAnimator looks up a
        // setAnimAlpha(int) method on the target. Passing this layout moves its layer alpha in
        // draw from 255 to 0.
        ObjectAnimator anim = ObjectAnimator.ofInt(view, "animAlpha", 0xff, 0x00);
        anim.setDuration(duration);
        if (animatorListener != null) anim.addListener(animatorListener);
        anim.start();
    }

    public void setProgressAnim(int dottedLine, int shadowLine, long animTime) {
        // Cancelling first stops two animators from writing to the progress bar at the same time.
        if (progressAnimator != null) progressAnimator.cancel();
        // The percentage is truncated: 3 of 8 gives 37.5, stored as 37. A shadowLine of 0 gives a
        // float infinity or NaN; the cast turns a positive dottedLine into Integer.MAX_VALUE and 0
        // over 0 into 0.
        int end = (int) (((float) dottedLine / (float) shadowLine) * 100);
        // Starting from the bar's current progress lets a new target continue from wherever the
        // previous animation was cancelled.
        progressAnimator = ValueAnimator.ofInt(progressBar.getProgress(), end);
        progressAnimator.setDuration(animTime);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofInt yields boxed Integer values, which the cast unboxes.
                int integer = (int) animation.getAnimatedValue();
                progressBar.setProgress(integer);
            }
        });
        progressAnimator.start();
    }

    /**
     * Animates the content height linearly from fromHeight to toHeight. The same LayoutParams
     * object is mutated on every frame.
     */
    public void animateContentHeight(int duration, int fromHeight, int toHeight, Animator.AnimatorListener animatorListener) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(fromHeight, toHeight);
        valueAnimator.setInterpolator(new LinearInterpolator());
        // Fetched once before the start, and every frame writes into this same object, so
        // contentLayout must already hold layout params from its parent.
        final ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
        if (animatorListener != null) valueAnimator.addListener(animatorListener);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int integer = (int) animator.getAnimatedValue();
                // The first frame sets fromHeight even if the current height differs. For example,
                // 200 to 600 pixels over 400 ms passes 400 at 200 ms, because the interpolator is
                // linear.
                layoutParams.height = integer;
                contentLayout.setLayoutParams(layoutParams);
                contentLayout.requestLayout();
            }
        });
        valueAnimator.setDuration(duration);
        valueAnimator.start();
    }

    public void showScannedSecurity() {
        // GONE removes the scanning panel from layout, rather than only hiding it, so the result
        // panel takes its space. The result panel and the stop text then fade in together over 600
        // ms.
        scanningLayout.setVisibility(GONE);
        scannedLayout.setVisibility(VISIBLE);
        tvStop.setVisibility(VISIBLE);
        fadeInView(scannedLayout, 600, null);
        fadeInView(tvStop, 600, null);
    }

    /**
     * Same swap as showScannedSecurity, but shows the no-encryption panel.
     */
    public void showScannedNoEncrypt() {
        scanningLayout.setVisibility(GONE);
        noEncryptLayout.setVisibility(VISIBLE);
        tvStop.setVisibility(VISIBLE);
        fadeInView(noEncryptLayout, 600, null);
        fadeInView(tvStop, 600, null);
    }

    public void showScannedNoInternet() {
        // Same swap as showScannedSecurity, but it reveals the no-internet panel.
        scanningLayout.setVisibility(GONE);
        noInternetLayout.setVisibility(VISIBLE);
        tvStop.setVisibility(VISIBLE);
        fadeInView(noInternetLayout, 600, null);
        fadeInView(tvStop, 600, null);
    }

}
