/*
 * Draws four scaled copies of a shadow bitmap that drift across the view while fading in and out,
 * one cycle after another. A layout pass records the view's parent-relative bounds and, unless
 * paused or a cycle is already pending or running, posts a delayed message. FrameHandler turns
 * that message into a startAnimation call one second later. startAnimation picks random sizes,
 * positions and drift offsets, then runs a ten-second alpha animation from 0 up to 255 and back to
 * 0. Each large enough alpha step moves the copies and invalidates their regions for onDraw, and
 * the animation's end posts the next message.
 */
package com.hi.security.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.hi.security.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class WanderingVirusView extends View {

    /**
     * Number of bitmap copies; every per-copy array and the update loop are sized by it.
     */
    private final int VIRUS_COUNT = 4;
    /**
     * Length in ms of one full fade-in and fade-out cycle.
     */
    private final int DURATION = 10000;

    /**
     * Delay in ms between posting a start message and startAnimation running.
     */
    private final int FRAME_TIME = 1000;
    private PaintFlagsDrawFilter drawFilter;
    private int areaWidth;
    private int areaHeight;
    /**
     * Parent-relative left and top from the last layout; random start positions are offset by
     * them, so all rects live in that coordinate space.
     */
    private int originX;
    private int originY;

    private Bitmap shadowBitmap;

    private Paint paint;

    private FrameHandler frameHandler;
    /**
     * Alpha last applied by the update listener; updates closer than 10 to it are skipped, and
     * comparing against it tells a rising alpha from a falling one.
     */
    private int lastAlpha = 0;
    private boolean paused = false;
    private int centerX;
    private int centerY;
    private ValueAnimator alphaAnimator;

    /**
     * Per-copy start position, total drift, and scaled size, each indexed 0 to VIRUS_COUNT - 1 and
     * refilled by layoutRects at every cycle start.
     */
    private int[] startXs;
    private int[] startYs;
    private int[] deltaXs;
    private int[] deltaYs;
    private int[] widths;
    private int[] heights;
    /**
     * boundRects spans each copy's whole drift path, so invalidating it covers every position the
     * copy takes; drawRects holds the current position used by onDraw.
     */
    private Rect[] boundRects;
    private Rect[] drawRects;
    /**
     * Gates onDraw: set once layoutRects has filled the rects, cleared when a cycle ends or when
     * pause cancels an existing animator.
     */
    private boolean ready = false;

    public WanderingVirusView(Context context) {
        super(context);
        init();
    }

    public WanderingVirusView(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        init();
    }

    public WanderingVirusView(Context context, AttributeSet attributeset, int i) {
        super(context, attributeset, i);
        init();
    }

    /**
     * Allocates the arrays and Rect objects once, so later cycles only mutate them instead of
     * allocating during animation.
     */
    private void init() {
        startXs = new int[VIRUS_COUNT];
        startYs = new int[VIRUS_COUNT];
        deltaXs = new int[VIRUS_COUNT];
        deltaYs = new int[VIRUS_COUNT];
        widths = new int[VIRUS_COUNT];
        heights = new int[VIRUS_COUNT];
        boundRects = new Rect[VIRUS_COUNT];
        drawRects = new Rect[VIRUS_COUNT];
        for (int i = 0; i < VIRUS_COUNT; i++) {
            boundRects[i] = new Rect();
            drawRects[i] = new Rect();
        }
        shadowBitmap = loadShadowBitmap(getContext(), R.drawable.ic_shadow);
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        initPaint();
        frameHandler = new FrameHandler(this);
    }

    public boolean isAttached() {
        return getParent() != null;
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
    }

    /**
     * Listeners are stripped before cancelling because cancel fires onAnimationEnd, which would
     * otherwise post a new start message right after removeMessages cleared the queue. Nulling the
     * animator makes a later start build a fresh one.
     */
    public void detach(ViewGroup parent) {
        if (frameHandler != null) {
            frameHandler.removeMessages(0);
        }
        if (alphaAnimator != null) {
            alphaAnimator.removeAllListeners();
            alphaAnimator.removeAllUpdateListeners();
            if (alphaAnimator.isStarted()) {
                alphaAnimator.cancel();
            }
            alphaAnimator = null;
        }
        if (parent != null) {
            parent.removeView(this);
        }
    }

    /**
     * A message still posted, or one posted by onAnimationEnd after this cancel, reaches
     * startAnimation, which returns without doing anything while paused.
     */
    public void pause() {
        paused = true;
        if (alphaAnimator != null) {
            alphaAnimator.cancel();
            ready = false;
        }
    }

    /**
     * Does nothing unless pause was called first, so repeated resume calls do not queue extra
     * cycles.
     */
    public void resume() {
        if (paused) {
            paused = false;
            scheduleFrame();
        }
    }

    /**
     * Fills the parent with a 10 px margin on each side; the layout params are RelativeLayout's,
     * matching the parent type this is written for.
     */
    public void attachTo(ViewGroup parent) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(10, 10, 10, 10);
        setLayoutParams(params);
        parent.addView(this);
        setBackgroundColor(0x00000000);
    }

    /**
     * Randomises each copy's size, start point and drift, then stores the start rect and the rect
     * enclosing the whole path.
     */
    private void layoutRects() {
        int w = shadowBitmap.getWidth();
        int h = shadowBitmap.getHeight();
        for (int i = 0; i < 4; i++) {
            // Math.random() * 7 + 3 lies in [3, 10), so scale lies in [0.3, 1.0); for example 0.5
            // gives 0.65, turning a 100x80 bitmap into 65x52.
            float scale = (float) ((Math.random() * 7 + 3) / 10);
            widths[i] = (int) (w * scale);
            heights[i] = (int) (h * scale);
            // Subtracting the copy's size keeps the start rect inside the area; with areaWidth
            // 500, width 65 and random 0.2 the start is 87 + originX.
            startXs[i] = (int) (Math.random() * (areaWidth - widths[i])) + originX;
            startYs[i] = (int) (Math.random() * (areaHeight - heights[i])) + originY;
            deltaXs[i] = randomOffset(originX, startXs[i], centerX);
            deltaYs[i] = randomOffset(originX, startYs[i], centerY);
            drawRects[i].set(startXs[i], startYs[i], startXs[i] + widths[i], startYs[i] + heights[i]);

            int left, top, right, bottom;
            // The bound stretches from the start toward the drift direction plus the copy size;
            // startX 300, deltaX -40, width 65 gives left 260, right 365.
            if (deltaXs[i] < 0) {
                left = startXs[i] + deltaXs[i];
                right = startXs[i] + widths[i];
            } else {
                left = startXs[i];
                right = startXs[i] + deltaXs[i] + widths[i];
            }
            if (deltaYs[i] < 0) {
                top = startYs[i] + deltaYs[i];
                bottom = startYs[i] + heights[i];
            } else {
                top = startYs[i];
                bottom = startYs[i] + deltaYs[i] + heights[i];
            }
            boundRects[i].set(left, top, right, bottom);
        }
        ready = true;
    }

    /**
     * Magnitude is a random value below left * 9, so a first argument of 0 yields no drift; with
     * 10 it reaches up to 89. The sign is negative when the start lies past the center, so the
     * drift heads toward the center.
     */
    private int randomOffset(int left, int origin, int center) {
        int offset = (int) (Math.random() * left * 9.0);
        if (origin > center) {
            offset = 0 - offset;
        }
        return offset;
    }

    /**
     * The animator and its listeners are built once and reused; every later call only
     * re-randomises the layout and restarts it.
     */
    private void startAnimation() {
        if (!paused) {
            layoutRects();
            if (alphaAnimator == null) {
                alphaAnimator = ValueAnimator.ofInt(0, 255, 0);
                alphaAnimator.setDuration(DURATION);
                alphaAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Clearing ready hides the copies between cycles; the next start is posted
                        // unconditionally and startAnimation itself checks paused.
                        super.onAnimationEnd(animation);
                        ready = false;
                        scheduleFrame();
                    }
                });
                alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (Integer) animation.getAnimatedValue();
                        if (lastAlpha + 10 <= value || lastAlpha - 10 >= value) {
                            // while fading out, keep the movement going forward
                            int progress = value;
                            // Rising values give progress 0..255 and falling values map to
                            // 255..510, so progress / 510 runs from 0 to 1 over the whole cycle;
                            // value 100 while falling gives 410, about 80% of the drift.
                            if (lastAlpha > value) {
                                progress = 510 - value;
                            }
                            lastAlpha = value;
                            paint.setAlpha(value);
                            for (int i = 0; i < VIRUS_COUNT; i++) {
                                // Integer arithmetic truncates toward zero: deltaX -40 at progress
                                // 410 gives -16400 / 510 = -32.
                                int left = startXs[i] + deltaXs[i] * progress / 510;
                                int top = startYs[i] + deltaYs[i] * progress / 510;
                                drawRects[i].set(left, top, left + widths[i], top + heights[i]);
                                // Invalidating only the path rect limits redraw to the region the
                                // copy can occupy.
                                WanderingVirusView.this.invalidate(boundRects[i]);
                            }
                        }
                    }
                });
            }
            alphaAnimator.start();
        }
    }

    /**
     * The message's what value is 0, matching the removeMessages and hasMessages checks elsewhere.
     */
    private void scheduleFrame() {
        Message msg = frameHandler.obtainMessage(0);
        frameHandler.sendMessageDelayed(msg, FRAME_TIME);
    }

    private void scheduleFrameIfRunning() {
        if (!paused) {
            scheduleFrame();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (ready) {
            for (int i = 0; i < VIRUS_COUNT; i++) {
                // A null source rect draws the whole bitmap scaled into drawRects[i], with the
                // alpha set on paint by the update listener.
                canvas.drawBitmap(shadowBitmap, null, drawRects[i], paint);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Geometry is taken from the parent-relative bounds on every layout pass. A pass posts a
        // start only when the view is not paused and no cycle is pending or running.
        originX = left;
        originY = top;
        // Center and area are in the same parent-relative space as startXs and startYs, which
        // randomOffset compares against.
        centerX = (left + right) / 2;
        centerY = (top + bottom) / 2;
        areaWidth = right - left;
        areaHeight = bottom - top;
        if (!frameHandler.hasMessages(0) && (alphaAnimator == null || !alphaAnimator.isStarted())) {
            scheduleFrameIfRunning();
        }
    }

    /**
     * RGB_565 stores no alpha channel and uses half the memory of ARGB_8888; the stream is closed
     * in finally, and a failing close is ignored.
     */
    private Bitmap loadShadowBitmap(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Resources r = context.getResources();
        InputStream is = r.openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is, null, options);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Static with a weak reference so pending delayed messages do not keep the view alive; a
     * collected view makes the message a no-op, and any message starts a cycle.
     */
    static class FrameHandler extends Handler {
        private WeakReference<WanderingVirusView> viewRef;

        public FrameHandler(WanderingVirusView view) {
            viewRef = new WeakReference<WanderingVirusView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            WanderingVirusView view = viewRef.get();
            if (view != null) {
                view.startAnimation();
            }
        }
    }
}
