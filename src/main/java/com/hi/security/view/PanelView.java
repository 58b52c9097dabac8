/*
 * Draws a circular scan button and drives the ring animation that replaces it. Layout places all
 * five painters in one centered square computed from the view height and fixed dp insets. onDraw
 * scales the label, background and pulse layers by pressScale times exitScale, and the ring by
 * enterProgress. A quick tap on the label, or a call to beginStep, asks the PanelListener to
 * confirm a step and runs startExit, whose enter animation ends by starting either the open-ended
 * sweep or the one-second fill. Ring progress moves through 0–280, 280–320 and 320–360 in separate
 * animators, each reporting its end to the listener through onStep, and reset stops them and
 * returns to state 0.
 */
package com.hi.security.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.hi.security.R;

import unnamed.BackgroundView;
import unnamed.CenterAnchor;
import unnamed.DisplayUtil;
import unnamed.Layoutable;
import unnamed.ScanStateManager;
import unnamed.RadialPulseEffect;
import unnamed.ScanProgressPainter;
import unnamed.Statistics101Bean;
import unnamed.StatisticsUploader;
import unnamed.TitledCirclePanel;

public class PanelView extends View {
    /**
     * Circular label panel; its center anchors the scaling in onDraw, and its isInside test
     * decides which touches count as presses.
     */
    private TitledCirclePanel labelView;
    // 0: idle, 2: scanning, 3: label hidden, ring shown.
    private int state;
    /**
     * Uptime in ms of an ACTION_DOWN that landed on the label, or -1 when the down landed outside,
     * so the matching up only releases the press scale.
     */
    private long pressTime;
    private PanelListener listener;
    private BackgroundView backgroundView;
    private ScanProgressPainter ringView;
    private RadialPulseEffect pulseView;
    private Layoutable dotView;
    /**
     * Animated from 1 to 0 by startExit; once it reaches 0, onDraw skips the label, background and
     * pulse layers entirely.
     */
    private float exitScale = 1.0f;
    /**
     * Press feedback scale: 0.9 while held and 1.0 at rest. It is multiplied with exitScale, so
     * both effects combine on the same layers.
     */
    private float pressScale = 1.0f;
    /**
     * Animated from 0 to 1 by startExit. While it is 0 the ring is not drawn at all, and it also
     * serves as the ring's scale factor.
     */
    private float enterProgress = 0.0f;

    private ValueAnimator pulseAnimator;
    private ValueAnimator exitAnimator;
    private ValueAnimator enterAnimator;

    /**
     * Replaced on each animatePress call, so only the latest press direction is running.
     */
    private ValueAnimator scaleAnimator;

    public PanelView(Context context) {
        super(context);
        initAttributes(null, 0);
    }

    public PanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public PanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs, defStyle);
    }

    private void initAttributes(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.PanelView, defStyle, 0);

        // Both dimensions default to 20 px when the attribute is missing and are passed to the
        // label panel.
        final float textHeight = a.getDimension(R.styleable.PanelView_textHeight, 20);
        final float labelTextSize = a.getDimension(R.styleable.PanelView_labelTextSize, 20);

        // The typed array must be recycled after reading; the floats already extracted stay valid.
        a.recycle();

        String title = getContext().getResources().getString(R.string.scan);
        String subtitle = getContext().getResources().getString(R.string.system);
        labelView = new TitledCirclePanel(
                getContext(), title, subtitle, textHeight, labelTextSize);

        backgroundView = new BackgroundView(getContext(), Color.WHITE);
        // The ring painter is given this view as its host; its progress is set only by the sweep,
        // fill, hold and finish animators below.
        ringView = new ScanProgressPainter(getContext(), this);
        dotView = new CenterAnchor();
        pulseView = new RadialPulseEffect(this);

        // Starts idle so onTouchEvent accepts presses from the first touch.
        state = 0;
    }

    public void setTextColor(int color) {
        if (labelView != null) {
        }
    }

    public void setListener(PanelListener l) {
        listener = l;
    }

    @Override
    public boolean hasOverlappingRendering() {
        // Returning false lets the framework apply view alpha directly, without an offscreen
        // buffer.
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Both helpers receive the view height as their size argument. Example at 1 px per dp, 800
        // px tall, on a 360 px screen: w = min(290, 288, 528) = 288 and t = (800-62-140-288-70)/2
        // + 62 = 182, giving a 288 px square centered horizontally.
        int w = computeWidth(getContext(), bottom - top);
        int t = computeTop(getContext(), bottom - top);

        int ptLeft = (right - left) / 2 - w / 2;
        int ptRight = ptLeft + w;
        int ptBottom = t + w;
        labelView.layout(ptLeft, t, ptRight, ptBottom);
        backgroundView.layout(ptLeft, t, ptRight, ptBottom);
        ringView.layout(ptLeft, t, ptRight, ptBottom);
        dotView.layout(ptLeft, t, ptRight, ptBottom);
        pulseView.layout(ptLeft, t, ptRight, ptBottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draw circle content view.
        if (state != 3 && exitScale > 0) {
            canvas.save();
            // Press and exit scales multiply, e.g. 0.9 × 0.5 = 0.45 mid-exit while pressed.
            // Scaling is around the label's center, so the layers shrink in place.
            float scaleAll = pressScale * exitScale;
            canvas.scale(scaleAll, scaleAll, labelView.getCenterX(), labelView.getCenterY());
            labelView.draw(canvas);
            backgroundView.draw(canvas);
            pulseView.draw(canvas);
            canvas.restore();
        }

        // Draw ring view while it is entering or shown.
        if (enterProgress > 0) {
            canvas.save();
            // Scaling by the enter fraction grows the ring from a point at the label center to
            // full size.
            canvas.scale(enterProgress, enterProgress,
                    labelView.getCenterX(), labelView.getCenterY());
            ringView.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Renders into a hardware layer while attached; detach switches back to no layer.
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setLayerType(LAYER_TYPE_NONE, null);

        // Unregister listeners.
        if (scaleAnimator != null) {
            scaleAnimator.removeAllUpdateListeners();
        }
        if (sweepAnimator != null) {
            sweepAnimator.removeAllListeners();
            sweepAnimator.removeAllUpdateListeners();
        }
        if (sweepEndAnimator != null) {
            sweepEndAnimator.removeAllListeners();
            sweepEndAnimator.removeAllUpdateListeners();
        }
        if (fillAnimator != null) {
            fillAnimator.removeAllListeners();
            fillAnimator.removeAllUpdateListeners();
            // Nulling these three makes startFill, startHold and startFinish build fresh animators
            // with new listeners on their next use.
            fillAnimator = null;
        }
        if (holdAnimator != null) {
            holdAnimator.removeAllListeners();
            holdAnimator.removeAllUpdateListeners();
            holdAnimator = null;
        }
        if (finishAnimator != null) {
            finishAnimator.removeAllListeners();
            finishAnimator.removeAllUpdateListeners();
            finishAnimator = null;
        }
        if (enterAnimator != null) {
            enterAnimator.removeAllListeners();
            enterAnimator.removeAllUpdateListeners();
        }
        if (exitAnimator != null) {
            exitAnimator.removeAllListeners();
            exitAnimator.removeAllUpdateListeners();
        }
        if (pulseAnimator != null) {
            pulseAnimator.removeAllListeners();
            pulseAnimator.removeAllUpdateListeners();
        }
    }

    /**
     * Runs one breath: after 2200 ms the scale eases from 1.0 to 1.04 over 600 ms and back over
     * another 600 ms, applied to the background and label. The repeat callback fires at the peak
     * and starts the radial pulse. The end callback calls startPulse again, so a cycle follows
     * every 3400 ms until stopPulse.
     */
    public void startPulse() {
        pulseAnimator = ValueAnimator.ofFloat(1.0f, 1.04f);
        pulseAnimator.setDuration(600);
        pulseAnimator.setStartDelay(2200);
        pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
        pulseAnimator.setInterpolator(new AccelerateInterpolator());
        pulseAnimator.setRepeatCount(1);
        pulseAnimator.start();

        pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float) animation.getAnimatedValue();

                backgroundView.setScale(scale);
                labelView.setScale(scale);

                invalidate();
            }
        });
        pulseAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                startPulse();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                pulseView.start();
            }
        });
    }

    public void stopPulse() {
        // Listeners go before cancel because cancel also delivers onAnimationEnd, which would
        // otherwise call startPulse and restart the loop.
        if (pulseAnimator != null) {
            pulseAnimator.removeAllUpdateListeners();
            pulseAnimator.removeAllListeners();
            pulseAnimator.cancel();
            pulseAnimator = null;
        }
    }

    // Press and scanning effect begin {@

    private void animatePress(boolean isPressed) {
        // Cancelling leaves pressScale at its current value, which becomes the new start, so a
        // quick release reverses smoothly from wherever the shrink had reached.
        if (scaleAnimator != null) {
            scaleAnimator.cancel();
        }

        // Pressed targets 0.9 and release targets 1.0; each run takes 200 ms however short the
        // remaining distance.
        float target = isPressed ? 0.9f : 1.0f;
        scaleAnimator = ValueAnimator.ofFloat(pressScale, target);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float) animation.getAnimatedValue();
                pressScale = scale;
                invalidate();
            }
        });
        scaleAnimator.setDuration(200);
        scaleAnimator.start();
    }

    /**
     * Jumps to the resting scale with no animation, so the next draw after reset shows the panel
     * at full size.
     */
    private void resetPress() {
        if (scaleAnimator != null
                && (scaleAnimator.isStarted() || scaleAnimator.isRunning())) {
            scaleAnimator.cancel();
        }
        pressScale = 1.0f;
    }

    /**
     * A tap asks the listener to confirm step 1. True leads the exit into the sweep and false into
     * the fill; with no listener it counts as true.
     */
    private void startTapFlow() {
        boolean allowed = confirmStep(1);
        startExit(allowed);
    }

    private void clearHold() {
    }

    //@ ring sweep phase

    private ValueAnimator sweepAnimator;
    /**
     * Drives progress from wherever the sweep stopped up to 280, then reports step 1.
     */
    private ValueAnimator sweepEndAnimator;

    /**
     * Cancels any earlier sweep run. Then, unless the finish phase is running, it restarts
     * progress at 0 and ticks it upward with no fixed end.
     */
    private void startSweep() {
        if (sweepAnimator != null) {
            sweepAnimator.removeAllUpdateListeners();
            sweepAnimator.removeAllListeners();
            sweepAnimator.cancel();
        }
        if (sweepEndAnimator != null) {
            sweepEndAnimator.removeAllUpdateListeners();
            sweepEndAnimator.cancel();
        }
        // While the finish phase runs, the sweep is not restarted and ring progress is left
        // untouched.
        if (finishAnimator != null && (finishAnimator.isStarted() || finishAnimator.isRunning())) {
            return;
        }

        ringView.setProgress(0f);

        // The 0–100 value is never read; the animator is only a per-frame ticker. Its 60 s
        // duration and infinite restarts keep it from ending by itself.
        sweepAnimator = ValueAnimator.ofInt(0, 100);
        sweepAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        sweepAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame adds to the current progress rather than mapping elapsed time to
                // progress, so the overall speed follows the frame rate.
                float value = ringView.getProgress();
                float delta = 0.6f;

                // Above 135 the step shrinks with the square of the distance left to 280, so
                // progress slows toward 280 without reaching it. Example at 200: (80/145)² ≈
                // 0.304, giving a step of about 0.18 instead of 0.6.
                if (value > 135) {
                    // Slow down as the sweep nears its end.
                    float avail = 280f - value;
                    float percentOfSpeed = avail / (280f - 135f) * 1f;
                    delta *= percentOfSpeed * percentOfSpeed;
                }

                ringView.setProgress(value + delta);
                invalidate();
            }
        });
        sweepAnimator.setDuration(60 * 1000);
        sweepAnimator.setRepeatCount(ValueAnimator.INFINITE);
        sweepAnimator.setRepeatMode(ValueAnimator.RESTART);
        sweepAnimator.start();
    }

    /**
     * Replaces the open-ended sweep with a finite run to 280, after which the listener receives
     * step 1.
     */
    public void sweepToEnd() {
        if (sweepEndAnimator != null) {
            sweepEndAnimator.removeAllUpdateListeners();
            sweepEndAnimator.removeAllListeners();
            sweepEndAnimator.cancel();
        }
        if (sweepAnimator != null) {
            sweepAnimator.removeAllUpdateListeners();
            sweepAnimator.removeAllListeners();
            sweepAnimator.cancel();
        }

        sweepEndAnimator = ValueAnimator.ofFloat(ringView.getProgress(), 280);
        sweepEndAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        sweepEndAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();

                ringView.setProgress(value);
                invalidate();
            }
        });
        sweepEndAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                notifyStep(1);
            }
        });

        // Duration scales with the distance left. At progress 140, 1 - 140/280 = 0.5, so the run
        // takes 2500 ms; at 280 it takes 0 ms.
        long duration = 5 * 1000;
        float percent = (1.0f - ringView.getProgress() / 280f);
        sweepEndAnimator.setDuration((long) (duration * percent));
        sweepEndAnimator.start();
    }

    /**
     * Listeners are removed before cancel so a cancelled sweepToEnd does not report step 1.
     * Progress then goes back to 0 whichever animators existed.
     */
    private void stopSweeps() {
        if (sweepAnimator != null) {
            sweepAnimator.removeAllUpdateListeners();
            sweepAnimator.removeAllListeners();
            sweepAnimator.cancel();
            invalidate();
        }
        if (sweepEndAnimator != null) {
            sweepEndAnimator.removeAllUpdateListeners();
            sweepEndAnimator.removeAllListeners();
            sweepEndAnimator.cancel();
            invalidate();
        }
        ringView.setProgress(0f);
    }

    //@ ring fill phase

    private ValueAnimator fillAnimator;

    /**
     * Created on first use and reused until detach, so the listeners are attached only once per
     * instance. The duration is set again
     * on every start. Ring progress goes 0 to 280 here, 280 to 320 in hold and 320 to 360 in
     * finish.
     */
    private void startFill() {
        if (fillAnimator == null) {
            fillAnimator = ValueAnimator.ofInt(0, 280);
            fillAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    ringView.setProgress(value);
                    invalidate();
                }
            });
            fillAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    notifyStep(4);
                }
            });
        }
        int duration = 1000;
        fillAnimator.setDuration(duration);
        fillAnimator.start();
    }

    /**
     * Only a started fill is cancelled. The animator keeps its listeners for reuse, and progress
     * is not reset here.
     */
    private void stopFill() {
        if (fillAnimator != null && fillAnimator.isStarted()) {
            fillAnimator.cancel();
            invalidate();
        }
    }

    //@ Ring hold phase

    private ValueAnimator holdAnimator;

    /**
     * Moves progress from 280 to 320 over durationFor(2), which is 2000 ms, then reports step 2.
     * The animator is built once and reused, with only its duration updated on each call.
     */
    public void startHold() {
        if (holdAnimator == null) {
            holdAnimator = ValueAnimator.ofInt(280, 320);
            holdAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    ringView.setProgress(value);
                    invalidate();
                }
            });
            holdAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    notifyStep(2);
                }
            });
        }
        int duration = durationFor(2);
        holdAnimator.setDuration(duration);
        holdAnimator.start();
    }

    /**
     * Progress is reset to 0 only when a hold was in progress; an idle hold animator leaves the
     * ring as it is.
     */
    private void stopHold() {
        if (holdAnimator != null) {
            if (holdAnimator.isStarted() || holdAnimator.isRunning()) {
                holdAnimator.cancel();
                ringView.setProgress(0f);
                invalidate();
            }
        }
    }

    private ValueAnimator finishAnimator;

    /**
     * Final 320 to 360 segment, lasting durationFor(3), which is 2000 ms, and reporting step 3 at
     * its end. startSweep checks this animator and does not restart while it runs.
     */
    public void startFinish() {
        if (finishAnimator == null) {
            finishAnimator = ValueAnimator.ofInt(320, 360);
            finishAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    ringView.setProgress(value);
                    invalidate();
                }
            });
            finishAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    notifyStep(3);
                }
            });
        }
        int duration = durationFor(3);
        finishAnimator.setDuration(duration);
        finishAnimator.start();
    }

    /**
     * Cancels without touching ring progress.
     */
    private void stopFinish() {
        if (finishAnimator != null
                && (finishAnimator.isStarted() || finishAnimator.isRunning())) {
            finishAnimator.cancel();
            invalidate();
        }
    }

    /**
     * Starts nothing in this view; it hands the listener to ringView's startFadeAnimation.
     */
    public void setAnimationListener(AnimatorListenerAdapter listener) {
        ringView.startFadeAnimation(listener);
    }

    /**
     * Runs two overlapping animations. The round panel shrinks from 1 to 0 over 350 ms while the
     * ring, after a 200 ms delay, grows from 0 to 1 over 350 ms, so the whole swap takes 550 ms.
     * Only the enter animator carries the end listener.
     */
    public void startExit(final boolean scanningDone) {
        AnimatorListenerAdapter listenerAdapter;

        // scanningDone picks what follows the swap: true starts the open-ended sweep and false the
        // one-second fill. Either way state becomes 3, so the panel is no longer drawn, and the
        // flag is passed on to onStateChanged.
        if (scanningDone) {
            listenerAdapter = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    state = 3;
                    startSweep();
                    notifyFinished(scanningDone);
                }
            };
        } else {
            listenerAdapter = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    state = 3;
                    startFill();
                    notifyFinished(scanningDone);
                }
            };
        }

        // Enter
        enterAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        enterAnimator.setInterpolator(new DecelerateInterpolator());
        enterAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                enterProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        enterAnimator.setDuration(350);
        enterAnimator.setStartDelay(200);
        enterAnimator.addListener(listenerAdapter);

        // Exit
        exitAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        exitAnimator.setInterpolator(new DecelerateInterpolator());
        exitAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                exitScale = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        exitAnimator.setDuration(350);

        // Both start together; the enter animator's start delay creates the overlap.
        enterAnimator.start();
        exitAnimator.start();
    }

    /**
     * Listeners come off before cancel because cancel delivers onAnimationEnd, which would
     * otherwise set state 3 and start a sweep or fill during reset. Both scales then return to
     * rest, so the panel is drawn in full and the ring not at all.
     */
    private void resetEnterExit() {
        if (enterAnimator != null) {
            enterAnimator.removeAllUpdateListeners();
            enterAnimator.removeAllListeners();
            enterAnimator.cancel();
        }
        if (exitAnimator != null) {
            exitAnimator.removeAllUpdateListeners();
            exitAnimator.removeAllListeners();
            exitAnimator.cancel();
        }
        enterProgress = 0.0f;
        exitScale = 1f;
    }

    // @} end.

    public void beginStep(int step) {
        // Setting state 2 first stops touch handling at once, before the listener is asked to
        // confirm the given step and the exit runs with its answer.
        state = 2;

        boolean scanning = confirmStep(step);
        startExit(scanning);
    }

    public boolean onTouchEvent(MotionEvent event) {
        // The superclass result is kept for normal click handling. It is overridden to true for a
        // down on the label, so the later up reaches this method.
        boolean ret = super.onTouchEvent(event);

        // Presses are tracked only while idle; in states 2 and 3 the superclass result is returned
        // unchanged.
        if (state == 0) {
            if (labelView != null) {
                float x = event.getX();
                float y = event.getY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (labelView.isInside(x, y)) {
                            pressTime = SystemClock.elapsedRealtime();
                            animatePress(true);
                            ret = true;
                        } else {
                            pressTime = -1;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    // Cancel is handled like up: the scale always springs back, and the tap rules
                    // below apply to both.
                    case MotionEvent.ACTION_UP:
                        animatePress(false);
                        if (pressTime >= 0) {
                            boolean hit = labelView.isInside(x, y);
                            // A tap counts only if the press started and ended on the label, the
                            // listener allows clicks, and it lasted under 400 ms. A 500 ms hold
                            // just releases the press scale.
                            if (hit && listener != null && listener.canClick()
                                    && SystemClock.elapsedRealtime() - pressTime < 400) {
                                // For stats.
                                Statistics101Bean event1 = Statistics101Bean.create();
                                event1.operateId = "c000_home_che_cli";
                                // The tab value is the scan state manager's current state plus
                                // one.
                                event1.tab = String.valueOf(ScanStateManager.getInstance().getState()+1);
                                StatisticsUploader.upload101(event1, true);
                                // Trigger scanning event.
                                startTapFlow();
                                // Once state is 2, further touches are ignored, so this tap cannot
                                // retrigger while the exit runs.
                                state = 2;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return ret;
    }

    /**
     * Stops the press, enter/exit, sweep, fill, hold and finish animations, and clears ring
     * progress through stopSweeps and ringView.reset. It then returns to idle so taps work again.
     */
    public void reset() {
        resetPress();
        clearHold();
        resetEnterExit();
        stopSweeps();
        stopFill();
        stopHold();
        stopFinish();

        if (ringView != null) {
            ringView.reset();
        }

        state = 0;
        invalidate();
    }

    private void notifyFinished(boolean finished) {
        if (listener != null) {
            listener.onStateChanged(finished);
        }
    }

    /**
     * With no listener every step is confirmed, so the flow takes the sweep path.
     */
    private boolean confirmStep(int step) {
        if (listener != null) {
            return listener.confirmStep(step);
        } else {
            return true;
        }
    }

    private void notifyStep(int step) {
        if (listener != null) {
            listener.onStep(step);
        }
    }

    /**
     * Step 1 lets the listener supply the duration, with 10 s when there is none; any other step
     * gets 2000 ms. In this class it is called only with 2 and 3.
     */
    private int durationFor(int step) {
        int duration = 0;

        switch (step) {
            case 1:
                duration = 10 * 1000;
                if (listener != null) {
                    duration = listener.startPrivacyIfNeeded();
                }
                break;
            default:
                duration = 2 * 1000;
                break;
        }
        return duration;
    }

    /**
     * Updates text labels.
     */
    public void updateLabels() {
        // Rereads both strings from resources and resets the label panel so it draws with the
        // current text.
        if (labelView != null) {
            labelView.setTitle(getContext().getResources().getString(R.string.scan));
            labelView.setSubtitle(getContext().getResources().getString(R.string.system));
            labelView.reset();
        }
    }

    /**
     * Side of the square: the smaller of 290 dp and 80% of the screen width, capped by the size
     * left after subtracting all three insets.
     */
    public static int computeWidth(Context context, int width) {
        int avail = width - getSideInset(context) - getTopInset(context) - getBottomInset(context);

        return Math.min((int) Math.min(DisplayUtil.dpToPx(290, context), DisplayUtil.getScreenWidth() * 0.8f), avail);
    }

    /**
     * Splits the space left after the insets and the square evenly, then adds the side inset to
     * get the top edge.
     */
    public static int computeTop(Context context, int width) {
        int w = computeWidth(context, width);
        int avail = width - getSideInset(context) - getBottomInset(context) - w - getTopInset(context);

        return avail / 2 + getSideInset(context);
    }

    /**
     * Insets are fixed dp values converted to pixels for the given context.
     */
    public static int getSideInset(Context context) {
        return DisplayUtil.dpToPx(62, context);
    }

    public static int getTopInset(Context context) {
        return DisplayUtil.dpToPx(70, context);
    }

    public static int getBottomInset(Context context) {
        return DisplayUtil.dpToPx(140, context);
    }

    /**
     * canClick gates taps, and confirmStep's answer chooses sweep (true) or fill (false).
     * onStateChanged receives that answer when the ring has fully entered. onStep reports 1 after
     * sweepToEnd, 2 after hold, 3 after finish and 4 after fill. startPrivacyIfNeeded supplies the
     * step 1 duration in durationFor.
     */
    public interface PanelListener {
        public boolean canClick();
        public boolean confirmStep(int step);
        public void onStateChanged(boolean finished);
        public void onStep(int step);
        public int startPrivacyIfNeeded();
    }
}
