/*
 * Shows a timed, non-touchable full-screen overlay with an animated finger once the
 * com.android.vending package is detected. start() launches waitVendingTimer, which polls
 * AppUtils.isPlayStoreRunning for up to 20 s. vendingListener reacts to a PackageEvent for that
 * package, and whichever of the two comes first starts dismissTimer, with vendingStarted stopping
 * a second start. dismissTimer shows the overlay after 2 s and, from 5 s on, finishes the guide
 * and records a RateDialogCounter entry if the store is running. The event-bus registration made
 * in the constructor is removed when either timer finishes.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hi.security.R;
import com.hi.security.application.SecurityApplication;

public class MarkGuide implements View.OnKeyListener {

    private GuideOverlay overlay;
    /**
     * Set once the overlay has been shown, or by a back key press, so dismissTimer never shows it
     * again.
     */
    private boolean markShown;
    /**
     * Set by finishGuide; once true, the 5 s check in dismissTimer stops calling it.
     */
    private boolean guideFinished;
    /**
     * Guards dismissTimer so the polling timer and the package event cannot both start it.
     */
    private boolean vendingStarted;
    private Context context;

    public MarkGuide(Context context) {
        super();
        this.context = context;
        this.overlay = new GuideOverlay();
        ScreenUtils.init(SecurityApplication.getAppContext());
        // The listener is registered right away, so a PackageEvent can start dismissTimer even
        // before start() is called.
        SecurityApplication.getEventBus().register(vendingListener);
    }

    private void showMark() {
        overlay.show();
        markShown = true;
    }

    private void finishGuide(boolean fromButton) {
        // Only the timer path passes true; a back key finishes the guide without recording to
        // RateDialogCounter.
        if (fromButton) {
            RateDialogCounter.recordDialogShown();
        }
        guideFinished = true;
    }

    public void start() {
        waitVendingTimer.start();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back also sets markShown, so a back press before the 2 s mark keeps the overlay from
            // ever being shown.
            if (!markShown) {
                markShown = true;
            }

            if (!guideFinished) {
                finishGuide(false);
            }
        }

        // Returns true for every key, consuming it whether or not it is back.
        return true;
    }

    /**
     * Owns the overlay window: show adds it and fades the background in, which chains into two
     * finger animations and then a background fade-out that ends in hide.
     */
    class GuideOverlay {

        private LayoutInflater inflater;
        private WindowManager windowManager;
        private WindowManager.LayoutParams layoutParams;
        private View overlayView;
        private ImageView fingerView;

        private boolean added;

        public GuideOverlay() {
            this.inflater = LayoutInflater.from(context);
            this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            this.initLayoutParams();
            this.initViews();
        }

        private void initLayoutParams() {
            // Full-screen TYPE_PHONE window with FLAG_NOT_TOUCHABLE, so touches pass through to
            // whatever is underneath while the guide is visible.
            layoutParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.RGBA_8888);
        }

        private void initViews() {
            overlayView = inflater.inflate(R.layout.gp_mark_guide_layout, null);
            fingerView = (ImageView) overlayView.findViewById(R.id.finger);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fingerView.getLayoutParams();
            // Places the finger a quarter of the screen height above the bottom, e.g. 480 px on a
            // 1920 px tall screen.
            params.bottomMargin = ScreenUtils.screenHeight / 4;
            fingerView.setLayoutParams(params);
        }

        private void show() {
            // added keeps addView from being called twice for the same view.
            if (!added) {
                windowManager.addView(overlayView, layoutParams);
                animateBackground(true);
                added = true;
            }
        }

        private void hide() {
            if (added) {
                // Removal is posted to the view's message queue, while added is cleared at once.
                overlayView.post(new Runnable() {
                    @Override
                    public void run() {
                        windowManager.removeView(overlayView);
                    }
                });

                added = false;
            }
        }

        private void fadeOut(final boolean lastTime) {
            // The finger rises by 40% of the screen height, e.g. 768 px for 1920 px, while fading
            // from opaque to transparent over 600 ms.
            TranslateAnimation translateAnim = new TranslateAnimation(0f, 0f, 0f,
                    -(ScreenUtils.screenHeight * 0.4f));
            AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
            AnimationSet as = new AnimationSet(context, null);
            as.setDuration(600);
            as.addAnimation(alphaAnim);
            as.addAnimation(translateAnim);
            // Fill-after keeps the finger invisible at its end position once a run finishes.
            as.setFillAfter(true);
            as.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The first pass waits 500 ms and replays the same animation with lastTime
                    // true; the second pass fades the background out, which ends by removing the
                    // overlay.
                    if (lastTime) {
                        animateBackground(false);
                    } else {
                        SecurityApplication.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fadeOut(true);
                            }
                        }, 500);
                    }
                }
            });
            fingerView.startAnimation(as);
        }

        private void animateBackground(final boolean show) {
            ValueAnimator va = null;
            if (show) {
                // The background alpha runs from 0x00 up to 0x88 when showing, and back down when
                // hiding.
                va = ValueAnimator.ofInt(new int[]{0x00, 0x88});
            } else {
                va = ValueAnimator.ofInt(new int[]{0x88, 0x00});
            }

            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int value = (int) valueAnimator.getAnimatedValue();
                    // Multiplying by 0x01000000 moves the value into the alpha byte with RGB left
                    // at zero, so 0x88 becomes 0x88000000, a translucent black.
                    int alpha = value * 0x01000000;
                    overlayView.setBackgroundColor(alpha);
                }
            });
            va.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The fade-in leads into the finger animation, and the fade-out leads into
                    // hide.
                    if (show) {
                        fadeOut(false);
                    } else {
                        hide();
                    }
                }
            });
            va.setDuration(300L);
            va.start();
        }
    }

    /**
     * Runs for 10 s with 200 ms ticks once the store is detected, driving the show and finish
     * steps by elapsed time.
     */
    private CountDownTimer dismissTimer = new CountDownTimer(10000, 200) {

        @Override
        public void onTick(long l) {
            // Elapsed time since start: with l = 7800 remaining, tick is 2200, which is past the 2
            // s threshold for showing the mark.
            long tick = 10000 - l;
            if (!markShown && tick >= 2000) {
                showMark();
            }

            // From 5 s on, every tick checks again until the store is seen running; if it never
            // is, the guide stays unfinished.
            if (!guideFinished && tick >= 5000) {
                if (AppUtils.isPlayStoreRunning(context)) {
                    finishGuide(true);
                }
            }
        }

        @Override
        public void onFinish() {
            // Once this timer runs, the listener stays registered until it finishes.
            if (SecurityApplication.getEventBus().isRegistered(vendingListener)) {
                SecurityApplication.getEventBus().unregister(vendingListener);
            }
        }
    };

    /**
     * Polls every 200 ms, for up to 20 s, until the store process is running.
     */
    private CountDownTimer waitVendingTimer = new CountDownTimer(20000L, 200) {
        @Override
        public void onTick(long l) {
            // 正在运行了再开
            if (AppUtils.isPlayStoreRunning(context)) {
                if (!vendingStarted) {
                    dismissTimer.start();
                    vendingStarted = true;
                }

                // cancel() stops this timer without calling onFinish, so on this path the listener
                // stays registered until dismissTimer ends.
                cancel();
            }
        }

        @Override
        public void onFinish() {
            // Unregisters only when neither path started dismissTimer; otherwise dismissTimer's
            // onFinish does it.
            if (!vendingStarted && SecurityApplication.getEventBus().isRegistered(vendingListener)) {
                SecurityApplication.getEventBus().unregister(vendingListener);
            }
        }
    };

    private EventSubscriber<PackageEvent> vendingListener = new EventSubscriber<PackageEvent>() {
        @Override
        public void onEventMainThread(PackageEvent event) {
            String pkgName = event.getPackageName();
            // Matches only that exact package name, and only before dismissTimer has been started.
            if (!TextUtils.isEmpty(pkgName) && "com.android.vending".equals(pkgName) && !vendingStarted) {
                dismissTimer.start();
                vendingStarted = true;
            }
        }
    };
}
