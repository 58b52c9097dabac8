/*
 * Draws a circular cleaning animation: two rings, falling streaks, drifting app icons and a
 * shaking center image, all clipped inside the inner ring, then a completion image that scales up
 * once scanning ends. onLayout derives the radii, center, clip circle and icon rectangles from the
 * view size and builds the streaks once, and onDraw reads that shared geometry on every frame.
 * Motion is worked out from System.currentTimeMillis inside the draw methods, while the scan
 * animator's updates only change the shake offset and request redraws. Callers start the scan with
 * startScan, add icons with addIcon and end it with stopScan. When the scan animator ends it sets
 * finished, starts the fade-in and notifies the listener, whose second callback fires when the
 * fade-in ends.
 */
package com.test.memory;

import com.hi.security.application.SecurityApplication;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.hi.security.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;


import unnamed.DisplayUtil;
import unnamed.Particle;

/**
 * 清理进度View
 */
public class CleanProgressView extends View {

    /**
     * 扫描时下落的线条
     */
    class Streak {
        /**
         * x and y are in pixels from the top-left corner of the inner circle's bounding square,
         * because drawStreaks moves the canvas there; y is the top end of the line and length is
         * its height.
         */
        int x;
        int y;
        /**
         * alpha is recomputed from maxAlpha on every frame; startTime is a wall-clock time in
         * milliseconds, and speed is in pixels per second of elapsed time.
         */
        int maxAlpha;
        int alpha;
        float speed;
        long startTime;
        int length;

        private Streak() {}
    }

    /**
     * 线条生成器
     */
    class StreakFactory {
        /**
         * Base streak length, 40dp converted with the application context; each streak adds up to
         * half of this again.
         */
        private int baseLength = DisplayUtil.dpToPx(40.0F, SecurityApplication.getAppContext());

        private StreakFactory() {}

        /**
         * 构造一条线条
         * @param index 序号
         * @return 线条
         */
        public CleanProgressView.Streak createStreak(int index) {
            CleanProgressView.Streak streak = new CleanProgressView.Streak();
            // The length falls in [baseLength, 1.5 * baseLength); with baseLength 120 px that is
            // 120 to 179.
            streak.length = this.baseLength + CleanProgressView.this.random.nextInt(this.baseLength / 2);
            // Spreads streaks across the inner diameter in sixths: with innerRadius 120, indices 0
            // to 4 give x = 40, 80, 120, 160, 200. It reads innerRadius, so it must run after
            // onLayout has set it.
            streak.x = CleanProgressView.this.innerRadius * 2 * (index + 1) / 6;
            // Starts fully above the box and outside the clip, so the streak slides in from the
            // top.
            streak.y = -(streak.length + CleanProgressView.this.outerStrokeWidth);
            // The speed falls in [streakSpeedBase, 2 * streakSpeedBase) pixels per second.
            streak.speed = CleanProgressView.this.streakSpeedBase + CleanProgressView.this.random.nextInt(CleanProgressView.this.streakSpeedBase);
            // Staggers the starts by up to 400 ms; drawStreaks skips a streak until now passes its
            // startTime.
            streak.startTime = System.currentTimeMillis() + CleanProgressView.this.random.nextInt(400);
            // maxAlpha falls in 100 to 254.
            streak.maxAlpha = CleanProgressView.this.random.nextInt(155) + 100;
            streak.alpha = streak.maxAlpha;
            return streak;
        }

        public List<CleanProgressView.Streak> createDefaultStreaks() {
            // Five streaks, one for each position from 1/6 to 5/6 of the diameter.
            return this.createStreaks(5);
        }

        public List<CleanProgressView.Streak> createStreaks(int count) {
            List<CleanProgressView.Streak> streakList = new LinkedList();

            for(int i = 0; i < count; ++i) {
                streakList.add(this.createStreak(i));
            }
            return streakList;
        }
    }

    /**
     * 监听进度条动画
     */
    public interface ProgressListener {

        // 扫描动画结束
        void onScanEnd();

        // 结束动画播放完毕
        void onFinishAnimationEnd();
    }

    /**
     * Built once, on the first onLayout; reset clears it.
     */
    private List<CleanProgressView.Streak> streaks;
    /**
     * Null until the first addIcon; only particles whose time window contains the current time are
     * drawn.
     */
    private List<Particle> icons;
    /**
     * streakSpeedBase, shakeRange and iconSize are pixel sizes that every constructor sets from dp
     * before init.
     */
    private int streakSpeedBase;
    private int shakeRange;
    private int innerStrokeWidth;
    private int trackColor;
    private int progressColor;
    private int outerStrokeWidth;
    /**
     * Alphas from 0 to 255, derived from the ratio attributes.
     */
    private int trackAlpha;
    private int progressAlpha;
    /**
     * Radii and center are recomputed on each onLayout and read by every draw method.
     */
    private int outerRadius;
    private int innerRadius;
    private Paint paint;
    private RectF bounds;
    private Rect iconSrcRect;
    private Rect iconDstRect;
    private Bitmap icon;
    private Bitmap completeBitmap;
    private int centerX;
    private int centerY;
    /**
     * A circle just inside the inner ring's inner edge; onDraw clips the streaks, icons and center
     * icon to it.
     */
    private Path clipPath;
    private ValueAnimator scanAnimator;
    private ValueAnimator fadeAnimator;
    private float scanFraction;
    private Matrix matrix;
    /**
     * Scale of the completion image, driven from 0 to 1 by fadeAnimator.
     */
    private float completeScale;
    /**
     * Switches onDraw from the scanning scene to the completion image; set when the scan animator
     * ends.
     */
    private boolean finished;
    private float iconPadding;
    /**
     * Offset of the center icon, re-randomized on every scan frame.
     */
    private int shakeX;
    private int shakeY;
    private int iconSize;
    private CleanProgressView.ProgressListener listener;
    private Random random;
    private Drawable defaultIcon;

    /**
     * Each constructor sets the dp-based sizes and the Random before init; random is used later by
     * onLayout's StreakFactory and by addIcon.
     */
    public CleanProgressView(Context context) {
        super(context);
        this.streakSpeedBase = DisplayUtil.dpToPx(5.0F, SecurityApplication.getAppContext());
        this.shakeRange = DisplayUtil.dpToPx(5.0F, SecurityApplication.getAppContext());
        this.iconSize = DisplayUtil.dpToPx(30.0F, SecurityApplication.getAppContext());
        this.random = new Random();
        this.init(null, 0);
    }

    public CleanProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.streakSpeedBase = DisplayUtil.dpToPx(5.0F, SecurityApplication.getAppContext());
        this.shakeRange = DisplayUtil.dpToPx(5.0F, SecurityApplication.getAppContext());
        this.iconSize = DisplayUtil.dpToPx(30.0F, SecurityApplication.getAppContext());
        this.random = new Random();
        this.init(attrs, 0);
    }

    public CleanProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.streakSpeedBase = DisplayUtil.dpToPx(5.0F, SecurityApplication.getAppContext());
        this.shakeRange = DisplayUtil.dpToPx(5.0F, SecurityApplication.getAppContext());
        this.iconSize = DisplayUtil.dpToPx(30.0F, SecurityApplication.getAppContext());
        this.random = new Random();
        this.init(attrs, defStyleAttr);
    }

    /**
     * The four-argument View constructor exists only from API 21.
     */
    @TargetApi(21)
    public CleanProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.streakSpeedBase = DisplayUtil.dpToPx(5.0F, SecurityApplication.getAppContext());
        this.shakeRange = DisplayUtil.dpToPx(5.0F, SecurityApplication.getAppContext());
        this.iconSize = DisplayUtil.dpToPx(30.0F, SecurityApplication.getAppContext());
        this.random = new Random();
        this.init(attrs, defStyleAttr);
    }

    /**
     * Runs from every constructor, so the paint, the icon bitmaps and the animators exist before
     * the first onLayout and onDraw read them.
     */
    private void init(AttributeSet attrs, int defStyleAttr) {
        this.initPaint();
        this.readAttributes(attrs, defStyleAttr);
        this.initAnimators();
    }

    // 动画及监听器
    private void initAnimators() {
        /** 扫描动画 */
        this.scanAnimator = ValueAnimator.ofInt(centerY - innerRadius, centerY + innerRadius);
        // Five minutes: the scene keeps animating until this time passes or stopScan cancels the
        // animator.
        this.scanAnimator.setDuration(300000L);
        this.scanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                CleanProgressView.this.scanFraction = animator.getAnimatedFraction();
                // Every frame re-randomizes the shake and calls invalidate, which is what redraws
                // the streaks and icons during the scan.
                CleanProgressView.this.randomizeShake();
                CleanProgressView.this.invalidate();
            }
        });
        this.scanAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                // Runs both on a natural end and after stopScan, because ValueAnimator.cancel also
                // dispatches onAnimationEnd. finished is set before the fade so that the next draw
                // shows the completion image.
                CleanProgressView.this.finished = true;
                CleanProgressView.this.startFadeIn(0);
                if(CleanProgressView.this.listener != null) {
                    CleanProgressView.this.listener.onScanEnd();
                }
            }
        });

        /** 结束时的动画 */
        this.fadeAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
        this.fadeAnimator.setDuration(500L);
        this.fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // completeScale goes from 0 to 1 over 500 ms; onDraw uses it only once finished is
                // true.
                CleanProgressView.this.completeScale = (Float)animator.getAnimatedValue();
                CleanProgressView.this.invalidate();
            }
        });
        this.fadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                // Fires after the completion image reaches full size; reset removes this listener
                // first, so a view that has been reset never calls it.
                if(CleanProgressView.this.listener != null) {
                    CleanProgressView.this.listener.onFinishAnimationEnd();
                }

            }
        });
    }

    // 构造随机抖动
    private void randomizeShake() {
        // Gives a value in [-shakeRange, shakeRange - 1]; with shakeRange 15 that is -15 to 14.
        this.shakeX = -this.shakeRange + this.random.nextInt(this.shakeRange * 2);
        this.shakeY = -this.shakeRange + this.random.nextInt(this.shakeRange * 2);
    }

    // 开启扫描动画
    public void startScan() {
        // The isStarted guard makes repeated calls harmless while the scan runs.
        if(this.scanAnimator != null && !this.scanAnimator.isStarted()) {
            this.scanAnimator.start();
        }
    }

    // 停止扫描动画
    public void stopScan() {
        if(this.scanAnimator != null && this.scanAnimator.isStarted()) {
            // cancel triggers the end listener, which moves the view to the completion stage.
            this.scanAnimator.cancel();
        }
    }

    // 开启结束动画
    public void startFadeIn(int delay) {
        // isStarted is already true during the start delay, so a second call cannot restart a
        // pending or running fade.
        if(!this.fadeAnimator.isStarted()) {
            this.fadeAnimator.setStartDelay((long)delay);
            this.fadeAnimator.start();
        }
    }

    // 读取xml属性
    private void readAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray array = this.getContext().obtainStyledAttributes(attrs, R.styleable.CleanProgressView, defStyleAttr, 0);
        this.trackColor = array.getColor(R.styleable.CleanProgressView_cpaTrackColor, 0);
        this.progressColor = array.getColor(R.styleable.CleanProgressView_cpbProgressColor, 0);
        // Inset taken off every side of the center icon's destination rectangle; 20dp by default.
        this.iconPadding = array.getDimension(R.styleable.CleanProgressView_cpdIconInset, DisplayUtil.dpToPx(20.0F, this.getContext()));
        // The center icon bitmap is decoded once here; onLayout sizes iconSrcRect from it.
        int iconRes = array.getResourceId(R.styleable.CleanProgressView_cpcCenterIcon, R.drawable.memory_clean_bkg);
        this.icon = BitmapFactory.decodeResource(this.getResources(), iconRes);
        this.outerStrokeWidth = (int)array.getDimension(R.styleable.CleanProgressView_cpeOuterStroke, DisplayUtil.dpToPx(1.0F, this.getContext()));
        this.innerStrokeWidth = (int)array.getDimension(R.styleable.CleanProgressView_cpfInnerStroke, DisplayUtil.dpToPx(3.0F, this.getContext()));
        float progressAlphaRatio = array.getFloat(R.styleable.CleanProgressView_cpgOuterAlpha, 0.2F);
        float trackAlphaRatio = array.getFloat(R.styleable.CleanProgressView_cphInnerAlpha, 0.05F);
        // The ratios become 0 to 255 alphas: the defaults 0.2 and 0.05 give 51 and 12.
        this.progressAlpha = (int)(progressAlphaRatio * 255.0F);
        this.trackAlpha = (int)(trackAlphaRatio * 255.0F);
        array.recycle();
    }

    // 初始化画笔
    private void initPaint() {
        this.paint = new Paint(1);
        this.matrix = new Matrix();
        this.completeBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_scan_complete);
        // Used by addIcon when it receives a null drawable.
        this.defaultIcon = this.getResources().getDrawable(R.drawable.default_icon);
        this.finished = false;
        this.completeScale = 0.0F;
        // A software layer is used, so the circular clipPath in onDraw is honoured even
        // where the hardware renderer cannot clip to a path.
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Leaves room for the stroke, the top padding and 10 px: a 600 px tall view with a 3 px
        // stroke and no padding gives 300 - 3 - 0 - 10 = 287.
        this.outerRadius = (bottom - top) / 2 - this.outerStrokeWidth - this.getPaddingTop() - 10;
        // The inner ring sits 13dp inside the outer one; at 3 px per dp that is 287 - 39 = 248.
        this.innerRadius = this.outerRadius - DisplayUtil.dpToPx(13.0F, this.getContext());
        this.centerX = (right - left) / 2;
        this.centerY = (bottom - top) / 2;
        // bounds is the square around the inner circle; streak and icon coordinates are measured
        // from its top-left corner.
        int boundsLeft = this.centerX - this.innerRadius;
        int boundsTop = this.centerY - this.innerRadius;
        int boundsRight = this.centerX + this.innerRadius;
        int boundsBottom = this.centerY + this.innerRadius;
        if(this.bounds == null) {
            this.bounds = new RectF((float)boundsLeft, (float)boundsTop, (float)boundsRight, (float)boundsBottom);
        } else {
            this.bounds.set((float)boundsLeft, (float)boundsTop, (float)boundsRight, (float)boundsBottom);
        }

        if(this.clipPath == null) {
            this.clipPath = new Path();
        }

        this.clipPath.reset();
        // Subtracting half the inner stroke keeps the clipped content off the ring's stroke.
        this.clipPath.addCircle((float)this.centerX, (float)this.centerY, (float)(this.innerRadius - this.innerStrokeWidth / 2), Path.Direction.CW);
        if(this.iconSrcRect == null) {
            int bitmapWidth = this.icon.getWidth();
            int bitmapHeight = this.icon.getHeight();
            this.iconSrcRect = new Rect(0, 0, bitmapWidth, bitmapHeight);
        } else {
            this.iconSrcRect.set(0, 0, this.icon.getWidth(), this.icon.getHeight());
        }

        float scale = 1.0F;
        // This only shrinks the icon, never enlarges it: a 600 px tall icon in a 496 px square
        // gets a scale of about 0.83, and the inset is scaled with it.
        if((float)this.icon.getHeight() > this.bounds.height()) {
            scale = this.bounds.height() / (float)this.icon.getHeight();
        }

        int padding = (int)(this.iconPadding * scale);
        int dstWidth = (int)((float)this.iconSrcRect.width() * scale);
        int dstHeight = (int)((float)this.icon.getHeight() * scale);
        if(this.iconDstRect == null) {
            // Centers the scaled icon and insets each side by padding, so the drawn size is the
            // scaled size minus 2 * padding.
            int dstLeft = this.centerX - dstWidth / 2 + padding;
            int dstTop = this.centerY - dstHeight / 2 + padding;
            int dstRight = this.centerX + dstWidth / 2 - padding;
            int dstBottom = this.centerY + dstHeight / 2 - padding;
            this.iconDstRect = new Rect(dstLeft, dstTop, dstRight, dstBottom);
        } else {
            this.iconDstRect.set(this.centerX - dstWidth / 2 + padding, this.centerY - dstHeight / 2 + padding, this.centerX + dstWidth / 2 - padding, this.centerY + dstHeight / 2 - padding);
        }

        // Streaks are made only on the first layout, once innerRadius is known; later size changes
        // keep their original x.
        if(this.streaks == null) {
            this.streaks = (new CleanProgressView.StreakFactory()).createDefaultStreaks();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The rings are drawn first and leave the paint in stroke style with progressColor, which
        // drawStreaks reuses for its lines.
        this.drawRings(canvas);
        if(!this.finished) {
            // The clip applies only to what follows; the rings are already drawn and stay
            // unclipped.
            canvas.clipPath(this.clipPath);
            this.drawStreaks(canvas);
            this.drawIcons(canvas);
            this.drawCenterIcon(canvas);
        } else {
            this.matrix.reset();
            // Scaling through the matrix grows the bitmap from its top-left corner, so left and
            // top subtract half the scaled size to keep it centered: a 100 px bitmap at scale 0.5
            // with centerX 200 gets left 175.
            this.matrix.setScale(this.completeScale, this.completeScale);
            float left = (float)this.centerX - (float)this.completeBitmap.getWidth() * this.completeScale / 2.0F;
            float top = (float)this.centerY - (float)this.completeBitmap.getHeight() * this.completeScale / 2.0F;
            canvas.save();
            canvas.translate(left, top);
            canvas.drawBitmap(this.completeBitmap, this.matrix, null);
            canvas.restore();
        }

    }

    private void drawIcons(Canvas canvas) {
        if(this.icons != null) {
            int offsetX = this.centerX - this.innerRadius;
            int offsetY = this.centerY - this.innerRadius;
            long now = System.currentTimeMillis();
            int size = this.icons.size();

            for(int i = 0; i < size; ++i) {
                Particle particle = this.icons.get(i);
                // Particles outside their time window are neither updated nor drawn, and they stay
                // in the list.
                if(now > particle.startTime && now <= particle.endTime) {
                    this.updateIcon(particle, now);
                    canvas.save();
                    particle.drawable.setAlpha(particle.alpha);
                    // Offsets into the inner box and shifts back by half of iconSize, so the
                    // particle's x and y mark the icon's center; the rotation turns about that
                    // center.
                    canvas.translate((float)(particle.x + offsetX - this.iconSize / 2), (float)(particle.y + offsetY - this.iconSize / 2));
                    canvas.rotate((float) particle.rotation, (float)(this.iconSize / 2), (float)(this.iconSize / 2));
                    particle.drawable.draw(canvas);
                    canvas.restore();
                }
            }
        }

    }

    // 更新图标
    private void updateIcon(Particle particle, long now) {
        // Linear interpolation by the elapsed share of the window: halfway through, a start x of 0
        // and an end x of 100 give 50. drawIcons checks the window first, so progress is above 0
        // and at most 1.
        float progress = (float)(now - particle.startTime) * 1.0F / (float)(particle.endTime - particle.startTime);
        particle.x = (int)((float)particle.startX + (float)(particle.endX - particle.startX) * progress);
        particle.y = (int)((float)particle.startY + (float)(particle.endY - particle.startY) * progress);
        particle.alpha = (int)((float)particle.startAlpha + (float)(particle.endAlpha - particle.startAlpha) * progress);
        particle.rotation = (int)((float) particle.startRotation + (float)(particle.endRotation - particle.startRotation) * progress);
    }

    private void drawStreaks(Canvas canvas) {
        int offsetX = this.centerX - this.innerRadius;
        int offsetY = this.centerY - this.innerRadius;
        // Streak coordinates are relative to the box, so the canvas is moved to the box corner
        // here and moved back at the end.
        canvas.translate((float)offsetX, (float)offsetY);
        long now = System.currentTimeMillis();
        this.paint.setStrokeWidth(2.0F);
        int size = this.streaks.size();

        for(int i = 0; i < size; ++i) {
            CleanProgressView.Streak streak = this.streaks.get(i);
            // Skips streaks whose staggered start is still in the future.
            if(now > streak.startTime && streak.startTime != 0) {
                this.updateStreak(streak, now);
                this.paint.setAlpha(streak.alpha);
                canvas.drawLine((float) streak.x, (float) streak.y, (float) streak.x, (float)(streak.y + streak.length), this.paint);
            }
        }

        canvas.translate((float)(-offsetX), (float)(-offsetY));
    }

    private void updateStreak(CleanProgressView.Streak streak, long now) {
        // elapsed counts from startTime, not from the previous frame, so each frame's step of
        // speed * seconds grows and the streak speeds up as it falls.
        long elapsed = now - streak.startTime;
        // Once the top passes the box bottom at 2 * innerRadius, the streak restarts above the box
        // at full alpha; elapsed was taken before this reset, so this frame still steps by the old
        // time.
        if(streak.y > this.innerRadius * 2) {
            streak.startTime = System.currentTimeMillis();
            streak.y = -streak.length;
            streak.alpha = streak.maxAlpha;
        }

        float seconds = (float)elapsed / 1000.0F;
        streak.y = (int)((float) streak.y + streak.speed * seconds);
        float maxAlpha = (float) streak.maxAlpha;
        // Alpha fades linearly to 0 at 1 s and then grows again, because the absolute value is
        // used; at 0.25 s it is 75% of maxAlpha.
        streak.alpha = (int)(maxAlpha * Math.abs(1.0F - seconds));
    }

    private void drawCenterIcon(Canvas canvas) {
        // The shake offset is applied and then undone around the bitmap, so later drawing is not
        // shifted.
        canvas.translate((float)this.shakeX, (float)this.shakeY);
        canvas.drawBitmap(this.icon, this.iconSrcRect, this.iconDstRect, null);
        canvas.translate((float)(-this.shakeX), (float)(-this.shakeY));
    }

    private void drawRings(Canvas canvas) {
        this.paint.setStrokeWidth((float)this.outerStrokeWidth);
        this.paint.setStyle(Paint.Style.STROKE);
        // setColor replaces the paint's alpha, so setAlpha has to follow it each time.
        this.paint.setColor(this.trackColor);
        this.paint.setAlpha(this.trackAlpha);
        canvas.drawCircle((float)this.centerX, (float)this.centerY, (float)this.outerRadius, this.paint);
        this.paint.setStrokeWidth((float)this.innerStrokeWidth);
        this.paint.setColor(this.trackColor);
        this.paint.setAlpha(this.progressAlpha);
        // The inner ring is drawn twice at the same radius and width: first in the track color at
        // progressAlpha, then in progressColor over it.
        canvas.drawCircle((float)this.centerX, (float)this.centerY, (float)this.innerRadius, this.paint);
        this.paint.setAlpha(255);
        this.paint.setColor(this.progressColor);
        canvas.drawCircle((float)this.centerX, (float)this.centerY, (float)this.innerRadius, this.paint);
    }

    // 添加一个图标
    public void addIcon(Drawable drawable) {
        if(this.icons == null) {
            this.icons = new ArrayList<Particle>();
        }

        if(drawable == null) {
            drawable = this.defaultIcon;
        }

        // Every drawable gets the same iconSize square bounds, which drawIcons rotates about their
        // center.
        drawable.setBounds(0, 0, this.iconSize, this.iconSize);
        // Picks one of four lanes at 1/4 to 4/4 of the inner diameter, minus half an icon:
        // innerRadius 120, iconSize 90 and lane 2 give 120 - 45 = 75.
        int startX = (this.random.nextInt(4) + 1) * this.innerRadius * 2 / 4 - this.iconSize / 2;
        Particle particle = Particle.create(drawable, startX, -this.iconSize, startX, this.innerRadius * 2);
        this.icons.add(particle);
    }

    // 复位
    public void reset() {
        if(this.scanAnimator != null) {
            // The listeners are removed before cancel, so cancelling here does not set finished,
            // start the fade-in or call the listener.
            this.scanAnimator.removeAllUpdateListeners();
            this.scanAnimator.removeAllListeners();
            this.scanAnimator.cancel();
        }

        if(this.fadeAnimator != null) {
            this.fadeAnimator.removeAllUpdateListeners();
            this.fadeAnimator.removeAllListeners();
            this.fadeAnimator.cancel();
        }

        if(this.icons != null) {
            this.icons.clear();
        }

        if(this.streaks != null) {
            // The list is cleared rather than set to null, so onLayout does not build new streaks
            // afterward.
            this.streaks.clear();
        }

        this.listener = null;
    }

    public void setListener(CleanProgressView.ProgressListener listener) {
        // May be null; both animator listeners check for null before calling it.
        this.listener = listener;
    }
}
