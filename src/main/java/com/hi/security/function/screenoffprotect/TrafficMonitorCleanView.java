/*
 * Custom view that draws two concentric rings around an animated centre. The centre icon first
 * jumps up from below the outer ring, then flips about its vertical axis while a ring of dots
 * pulses outward and added particles fall inside the inner circle. Animation begins only through
 * startMove, after layout has built the jump animator. When the jump ends it starts the rotation
 * and pulse animators, and the rotation animator's per-frame invalidate drives every redraw from
 * then on. Cancelling rotation through stopAnimations switches the view to a completion state that
 * draws a scaled completion bitmap and notifies the CycleListener; release removes the listeners
 * first, so that switch does not happen.
 */
package com.hi.security.function.screenoffprotect;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.hi.security.R;
import com.hi.security.application.SecurityApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;


import unnamed.DisplayUtil;
import unnamed.Particle;

/**
 * 流量统计完成时，出现动画效果。否则内部点阵动画，中心流量图标动画显示。
 */

public class TrafficMonitorCleanView extends View {
    /**
     * Sizes set once in initFields from dp values. particleSize is the square edge given to every
     * particle drawable.
     */
    private int spacingSmall;
    private int spacingMedium;
    private int particleSize;
    private int spacingTiny;
    private Random random;

    //画笔，画圆环、点阵、粒子等
    private Paint ringPaint;//画圆环
    private Paint pointPaint;//画点阵
    //圆环
    private int outerRingColor;
    private int innerRingColor;
    private int centerX;
    private int centerY;
    private int outerRadius;
    private int innerRadius;
    private int outerStrokeWidth; //圆环线宽
    private int innerStrokeWidth; //圆环线宽
    /**
     * Ring alphas on Paint's 0–255 scale, derived from 0–1 attribute values.
     */
    private int outerAlpha; //圆环透明度 （0~255）
    private int innerAlpha; //圆环透明度 （0~255）

    //中间图标
    private Bitmap centerBitmap;
    /**
     * Inset from attributes (20 dp by default). onLayout scales it with the icon and takes it off
     * each side of dstRect.
     */
    private float bitmapSize;
    private Rect srcRect;
    private Rect dstRect;
    /**
     * Square enclosing the inner ring, recomputed on every layout.
     */
    private RectF bounds;
    /**
     * Circle just inside the inner ring's stroke. The dots, particles and centre icon are clipped
     * to it.
     */
    private Path clipPath;

    //点阵
    private float pointMaxValue;//点阵动画最大值
    private Bitmap pointCircleBitmap;//点阵底图，圆形背景
    private Bitmap pointBitmap;//点阵图标

    //跃起动画
    private boolean scanComplete;
    /**
     * 0 until completion, then scanScale (1.7), the factor applied to completeBitmap.
     */
    private float completeScale;
    private float scanScale;//扫描庆祝动画图标的缩放比例
    private Bitmap completeBitmap;
    private ValueAnimator completeAnimator;
    private Matrix scaleMatrix;

    //开始扫面时，中间icon跳动
    private long moveDuration;//icon跳动的时间
    /**
     * Starts true, so no particles or dots are drawn before the jump has finished.
     */
    private boolean moving;//是否在跳
    /**
     * Until the jump animator starts, the centre icon is not drawn at all.
     */
    private boolean iconStarted;//icon跳动是否已经开始
    private int iconY;//icon到达的位置，即Y轴终点，这里不处理CenterX
    private ValueAnimator moveAnimator;

    //旋转动画
    private float maxRotation;//旋转的最大度数
    private float flipAngle;//图标当前旋转的角度
    private ValueAnimator rotateAnimator;
    private Camera flipCamera;
    private Matrix flipMatrix;

    //上下浮动动画
    private float pointAnimValue;//点阵动画当前值
    /**
     * Its update listener only stores the value and does not invalidate. The dots are redrawn on
     * the frames that the rotation animator invalidates.
     */
    private ValueAnimator pulseAnimator;

    //图标到达顶端时的粒子
    private Drawable defaultIcon;//粒子图标默认值
    /**
     * Created lazily by addParticle. Particle coordinates are relative to the inner square's
     * top-left corner.
     */
    private List<Particle> particles;

    private CycleListener cycleListener;

    public TrafficMonitorCleanView(Context context) {
        super(context);
        init(null, 0);
    }

    public TrafficMonitorCleanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public TrafficMonitorCleanView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * The four-argument super constructor needs API 21. defStyleRes is not passed on to init.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TrafficMonitorCleanView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs, defStyleAttr);
    }

    /**
     * map the attrs
     */
    private void init(AttributeSet attrs, int defStyle) {
        //fields
        initFields();

        //attrs
        readAttributes(attrs, defStyle);

        //animators
        setupAnimators();
    }

    /**
     * Relies on initFields having set maxRotation and pointMaxValue, which init does first. Both
     * animators repeat forever in reverse, so the rotation swings 0→360→0 over 2000 ms per leg and
     * the pulse 0→594→0 over 1500 ms per leg. Neither ends by itself.
     */
    private void setupAnimators() {
        rotateAnimator = ValueAnimator.ofFloat(0f, maxRotation);
        rotateAnimator.setDuration(2000);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setRepeatMode(ValueAnimator.REVERSE);
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                flipAngle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        // Because the rotation repeats forever, this end callback is reached only by cancelling or
        // ending the animator, as stopAnimations does. It switches onDraw to the completion state,
        // then calls onCycleEnd before onCycleReset.
        rotateAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                scanComplete = true;
                completeScale = scanScale;
                invalidate();
                if (cycleListener != null) {
                    cycleListener.onCycleEnd();
                    cycleListener.onCycleReset();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                //到达轮回，粒子下落
                if (particles != null && particles.size() > 0) {
                    for (Particle particle : particles) {
                        //cycle control
                        particle.startTime += moveDuration + 300;
                        particle.endTime += moveDuration + 300;
                    }
                }
            }
        });

        pulseAnimator = ValueAnimator.ofFloat(0f, pointMaxValue);
        pulseAnimator.setDuration(1500);
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
        pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pointAnimValue = (float) animation.getAnimatedValue();
            }
        });
    }

    /**
     * Needs centerY, outerRadius and centerBitmap, so it is called from onLayout. iconY is the
     * bitmap's top edge. It runs from the bottom of the outer ring to where the icon is vertically
     * centred: with centerY 300, outerRadius 287 and a 200 px bitmap, it goes from 587 to 200 in
     * 1000 ms.
     */
    private void setupMoveAnimator() {
        moveAnimator = ValueAnimator.ofInt(centerY + outerRadius, centerY - centerBitmap.getHeight() / 2);
        moveAnimator.setDuration(moveDuration);
        moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                iconY = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        moveAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                iconStarted = true;
                moving = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Clearing moving makes onDraw switch to the flipped icon and start drawing dots
                // and particles. The two looping animators start at the same moment.
                moving = false;
                rotateAnimator.start();
                pulseAnimator.start();
            }
        });
    }

    public void startMove() {
        // Posted on the view, so it runs after the first layout has built moveAnimator (a post on
        // the app's handler from onCreate ran before it, and nothing started).
        post(new Runnable() {
            @Override
            public void run() {
                if (moveAnimator != null) {
                    moveAnimator.start();
                }
            }
        });
    }

    /**
     * Acts only once rotation has started, that is, after the jump has ended. Cancelling rotation
     * fires its end listener, so this call puts the view into the completion state and notifies
     * the listener. The pulse is cancelled as well.
     */
    public void stopAnimations() {
        if (rotateAnimator != null && rotateAnimator.isStarted()) {
            rotateAnimator.cancel();
            pulseAnimator.cancel();
        }
    }

    /**
     * read attrs from xml file
     */
    private void readAttributes(AttributeSet attrs, int defStyle) {
        // Attributes come from the CleanProgressView styleable: its track colour is the inner
        // ring's colour and its progress colour the outer ring's.
        final TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.CleanProgressView, defStyle, 0);

        // With the attribute absent, a colour defaults to 0, which is fully transparent.
        innerRingColor = array.getColor(R.styleable.CleanProgressView_cpaTrackColor, 0);
        outerRingColor = array.getColor(R.styleable.CleanProgressView_cpbProgressColor, 0);
        // Defaults are a 20 dp inset, a 1 dp outer stroke and a 3 dp inner stroke, plus the named
        // drawables for the centre icon and the dot background.
        bitmapSize = array.getDimension(R.styleable.CleanProgressView_cpdIconInset, DisplayUtil.dpToPx(20.0f, getContext()));
        centerBitmap = BitmapFactory.decodeResource(getResources(), array.getResourceId(R.styleable.CleanProgressView_cpcCenterIcon, R.drawable.memory_clean_bkg));
        outerStrokeWidth = (int) array.getDimension(R.styleable.CleanProgressView_cpeOuterStroke, DisplayUtil.dpToPx(1.0f, getContext()));
        innerStrokeWidth = (int) array.getDimension(R.styleable.CleanProgressView_cpfInnerStroke, DisplayUtil.dpToPx(3.0f, getContext()));
        float outerAlphaReal = array.getFloat(R.styleable.CleanProgressView_cpgOuterAlpha, 0.2f);
        float innerAlphaReal = array.getFloat(R.styleable.CleanProgressView_cphInnerAlpha, 0.05f);
        //0~255
        outerAlpha = (int) (outerAlphaReal * 255);
        innerAlpha = (int) (innerAlphaReal * 255);

        pointCircleBitmap = BitmapFactory.decodeResource(getResources(), array.getResourceId(R.styleable.CleanProgressView_cpiPointBackground, R.drawable.bkg_white_point_circle));
        pointBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_white_point);

        // Must come after the last read, because the TypedArray cannot be used once recycled.
        array.recycle();
    }

    private void initFields() {
        //相关常量
        spacingSmall = DisplayUtil.dpToPx(5.0f, SecurityApplication.getAppContext());
        spacingMedium = DisplayUtil.dpToPx(5.0f, SecurityApplication.getAppContext());

        // Every particle drawable is given this 30 dp square.
        particleSize = DisplayUtil.dpToPx(30.0f, SecurityApplication.getAppContext());
        spacingTiny = DisplayUtil.dpToPx(4.0f, SecurityApplication.getAppContext());

        //画笔
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        //跃起庆祝动画
        scaleMatrix = new Matrix();
        completeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_scan_complete);

        //图标
        defaultIcon = getResources().getDrawable(R.drawable.default_icon);

        //扫描完毕动画
        scanComplete = false;
        completeScale = 0;

        // Canvas.clipPath is unsupported on a hardware-accelerated canvas before API 18. onDraw
        // clips every frame, so drawing goes through a software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        //3D旋转
        flipCamera = new Camera();
        flipMatrix = new Matrix();

        // Becomes completeScale on completion, so the completion bitmap is drawn at 1.7 times its
        // size.
        scanScale = 1.7f;
        maxRotation = 360;
        pointMaxValue = maxRotation * 1.65f;

        moving = true;
        iconStarted = false;
        // The jump lasts 1000 ms. The same value feeds the 1300 ms particle shift when rotation
        // starts.
        moveDuration = 1000;

        random = new Random();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        //内外圆环
        outerRadius = (bottom - top) / 2 - outerStrokeWidth - getPaddingTop() - 10;
        // Both radii come from the height alone. With height 600, an outer stroke of 3 and no top
        // padding, outerRadius is 300 - 3 - 0 - 10 = 287, and innerRadius is 13 dp less (248 at 3x
        // density). centerX uses the width, so in a view wider than tall the rings are still sized
        // by its height.
        innerRadius = outerRadius - DisplayUtil.dpToPx(13.0f, getContext());

        centerX = (right - left) / 2;
        centerY = (bottom - top) / 2;

        //保存bounds，icon停止不动的时候要用来显示
        int bl = centerX - innerRadius;
        int bt = centerY - innerRadius;
        int br = centerX + innerRadius;
        int bb = centerY + innerRadius;
        if (bounds == null) {
            bounds = new RectF(bl, bt, br, bb);
        } else {
            bounds.set(bl, bt, br, bb);
        }

        //内部切图，图标与点阵的切制
        if (clipPath == null) {
            clipPath = new Path();
        }
        clipPath.reset();
        // The radius innerRadius - innerStrokeWidth / 2 puts the clip edge on the inner side of
        // the inner ring's stroke. With innerRadius 248 and a 9 px stroke, the clip radius is 244.
        clipPath.addCircle(centerX, centerY, innerRadius - innerStrokeWidth / 2, Path.Direction.CW);

        //初始化矩形src
        if (srcRect == null) {
            srcRect = new Rect(0, 0, centerBitmap.getWidth(), centerBitmap.getHeight());
        } else {
            srcRect.set(0, 0, centerBitmap.getWidth(), centerBitmap.getHeight());
        }

        //中心图标居中显示
        float ratio = 1f;
        // The icon is shrunk only when it is taller than the inner square. A 500 px high bitmap in
        // a 400 px square gives ratio 0.8. With bitmapSize 60 the inset is 48, so a 500 px wide
        // bitmap scales to 400 px and the destination is 304 px wide after both insets.
        if (centerBitmap.getHeight() > bounds.height()) {
            ratio = bounds.height() / (centerBitmap.getHeight());
        }
        int inset = (int) (bitmapSize * ratio);
        int iconWidth = (int) (srcRect.width() * ratio);
        int iconHeight = (int) (centerBitmap.getHeight() * ratio);
        if (dstRect == null) {
            dstRect = new Rect(centerX - iconWidth / 2 + inset, centerY - iconHeight / 2 + inset, centerX + iconWidth / 2 - inset, centerY + iconHeight / 2 - inset);
        } else {
            dstRect.set(centerX - iconWidth / 2 + inset, centerY - iconHeight / 2 + inset, centerX + iconWidth / 2 - inset, centerY + iconHeight / 2 - inset);
        }

        // Rebuilt on layout while either animator is null, so the jump uses the current centre and
        // radius. It must exist before the runnable posted by startMove runs.
        if (moveAnimator == null || completeAnimator == null) {
            setupMoveAnimator();
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The rings are drawn before the clip is applied, so only the dots, particles and centre
        // icon are confined to the inner circle. The completion bitmap is drawn without a clip.
        super.onDraw(canvas);
        //画圆环
        drawRings(canvas);

        //非完成状态，绘制粒子、点阵、中心动画图标
        if (!scanComplete) {
            //限定区域边界，仅仅显示图标与点阵
            canvas.clipPath(clipPath);

            //图标移动完毕 才绘制粒子与点阵
            if (!moving) {
                //绘制降落的图标
                drawParticles(canvas);

                //点阵
                drawPoints(canvas);
            }

            //中心图标
            drawCenterImage(canvas);
        } else {
            //扫描完成后，跳起来的图标
            scaleMatrix.reset();
            scaleMatrix.setScale(completeScale, completeScale);

            // The matrix scales the bitmap about its own top-left corner, and the canvas is
            // translated so the scaled bitmap's centre lands on the view's centre. A 100 px bitmap
            // at 1.7 becomes 170 px wide and starts 85 px left of centerX.
            float left = centerX - completeBitmap.getWidth() * completeScale / 2;
            float top = centerY - completeBitmap.getHeight() * completeScale / 2;
            canvas.save();
            canvas.translate(left, top);
            canvas.drawBitmap(completeBitmap, scaleMatrix, null);
            canvas.restore();
        }
    }

    /**
     * 画降落下来的图标
     */
    private void drawParticles(Canvas canvas) {
        // A particle is drawn only while the current time lies in its window (startTime, endTime],
        // read from System.currentTimeMillis. Outside that window it is skipped but stays in the
        // list.
        if (particles != null) {
            int bl = centerX - innerRadius;
            int bt = centerY - innerRadius;

            long cur = System.currentTimeMillis();
            for (int i = 0, size = particles.size(); i < size; i++) {
                Particle particle = particles.get(i);

                if (cur > particle.startTime && cur <= particle.endTime) {

                    updateParticle(particle, cur);

                    // The alpha is written into the drawable itself, so it persists on that
                    // drawable until the next update.
                    particle.drawable.setAlpha(particle.alpha);

                    int count = canvas.save();

                    // Particle x and y are offsets within the inner square. Adding bl and bt turns
                    // them into view coordinates, and subtracting half of particleSize centres the
                    // drawable on that point. The rotation then turns the drawable about its own
                    // centre.
                    canvas.translate(particle.x + bl - particleSize / 2, particle.y + bt - particleSize / 2);
                    canvas.rotate(particle.rotation, particleSize / 2, particleSize / 2);

                    particle.drawable.draw(canvas);
                    canvas.restoreToCount(count);
                }
            }
        }
    }

    /**
     * 更新降落下来的图标
     */
    private void updateParticle(Particle particle, long cur) {
        //进度
        float process = (cur - particle.startTime) * 1f / (particle.endTime - particle.startTime);

        // Position, alpha and rotation are linearly interpolated by process. The caller's window
        // check guarantees endTime > startTime, so the divisor is positive and process lies in (0,
        // 1]. For a window of 1000–3000 at cur 2000, process is 0.5 and every property sits
        // halfway.
        particle.x = (int) (particle.startX + (particle.endX - particle.startX) * process);
        particle.y = (int) (particle.startY + (particle.endY - particle.startY) * process);
        particle.alpha = (int) (particle.startAlpha + (particle.endAlpha - particle.startAlpha) * process);
        particle.rotation = (int) (particle.startRotation + (particle.endRotation - particle.startRotation) * process);
    }

    /**
     * 中心图标动画，先是跳，然后旋转。
     */
    private void drawCenterImage(Canvas canvas) {
        // Nothing is drawn before the jump starts. During the jump the bitmap is drawn unrotated
        // with its top at iconY. Afterwards it is flipped by flipAngle about its centre, placed at
        // (centerX, centerY).
        if (centerBitmap != null) {

            //3D旋转
            int halfWidth = centerBitmap.getWidth() / 2;
            int halfHeight = centerBitmap.getHeight() / 2;

            if (moving && iconStarted) {
                canvas.drawBitmap(centerBitmap, centerX - halfWidth, iconY, null);

            } else if (!moving && iconStarted) {

                // The camera rotates about the origin. The matrix therefore shifts the bitmap's
                // centre to the origin first, and moves it to (centerX, centerY) after the rotation.
                flipCamera.applyToCanvas(canvas);

                // The save and restore around rotateY leave the camera unrotated, so each frame
                // applies flipAngle from scratch instead of adding to the previous angle.
                flipCamera.save();
                flipCamera.rotateY(flipAngle);
                flipCamera.getMatrix(flipMatrix);
                flipCamera.restore();

                flipMatrix.preTranslate(-halfWidth, -halfHeight);
                flipMatrix.postTranslate(centerX, centerY);

                canvas.drawBitmap(centerBitmap, flipMatrix, null);
            }
        }
    }

    /**
     * 内部点阵动画，上下浮动
     * implement point animation here
     */
    private void drawPoints(Canvas canvas) {
        // Seven dots 51° apart cover 357°. Each loop step rotates the canvas again, so dot i sits
        // at (i + 1) * 51° plus the ring's backward tilt of process * 50°. Its distance from the
        // centre along the rotated x axis is outerRadius times the phase's progress.
        int halfPointWidth = pointBitmap.getWidth() / 2;
        int pointCount = 7;//绘制点阵个数
        int pointStep = 51;//点阵间隔

        //第一圈，消失
        if (pointAnimValue < pointMaxValue * 0.7f) {
            // The first ring is drawn while the pulse value is below 0.7 * 594 = 415.8. Its
            // process is value / 594, so its dots move out to at most 70% of outerRadius and fade
            // in to alpha 178.
            float process = pointAnimValue / pointMaxValue;

            canvas.save();
            canvas.rotate(-(process * 50), centerX, centerY);//点阵稍微转动。
            pointPaint.setAlpha((int) (process * 255));//点阵逐渐显示。
            for (int i = 0; i < pointCount; i++) {
                canvas.rotate(pointStep, centerX, centerY);
                // 点阵向外跳出或向内跳回，及消失的感觉。process:当前点阵旋转百分比。
                // outerRadius 圆环半径
                canvas.drawBitmap(pointBitmap, centerX + outerRadius * process - halfPointWidth, centerY, pointPaint);
            }
            canvas.restore();
        }

        //第二圈
        if (pointAnimValue > pointMaxValue * 0.5f && pointAnimValue < pointMaxValue * 1.0f) {
            // The second ring covers the top half of the range, 297 to 594, with process rescaled
            // to 0–1, so both rings show between 297 and 415.8. At value 356.4 the first ring sits
            // at 0.6 of the radius with alpha 153, and the second at 0.2 with alpha 51.
            float min = pointMaxValue * 0.5f;
            float max = pointMaxValue * 1.0f;
            float process = (pointAnimValue - min) / (max - min);

            canvas.save();
            canvas.rotate(-(process * 50), centerX, centerY);
            pointPaint.setAlpha((int) (process * 255));
            for (int i = 0; i < pointCount; i++) {
                canvas.rotate(pointStep, centerX, centerY);
                canvas.drawBitmap(pointBitmap, centerX + outerRadius * process - halfPointWidth, centerY, pointPaint);
            }
            canvas.restore();
        }

        //第一圈，显示
        if (pointAnimValue <= pointMaxValue * 0.3f) {
            // The third ring is drawn up to 0.3 * 594 = 178.2. Its dots stay at 30% of the radius
            // with half alpha (127), and only the tilt follows process.
            float max = pointMaxValue * 0.3f;
            float process = pointAnimValue / max;

            canvas.save();
            canvas.rotate(-(process * 50), centerX, centerY);
            pointPaint.setAlpha((int) (0.5f * 255));

            for (int i = 0; i < pointCount; i++) {
                canvas.rotate(pointStep, centerX, centerY);
                canvas.drawBitmap(pointBitmap, centerX + outerRadius * 0.3f - halfPointWidth, centerY, pointPaint);
            }
            canvas.restore();
        }
    }

    /**
     * 画圆环
     */
    private void drawRings(Canvas canvas) {
        //最大外圈
        ringPaint.setStrokeWidth(outerStrokeWidth);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(innerRingColor);
        // setColor replaces the paint's alpha with the colour's own alpha, so each setAlpha must
        // come after its setColor.
        ringPaint.setAlpha(innerAlpha);
        // The outermost circle is drawn with innerRingColor at innerAlpha and the outer stroke
        // width.
        canvas.drawCircle(centerX, centerY, outerRadius, ringPaint);

        //中间圈
        ringPaint.setStrokeWidth(innerStrokeWidth);
        ringPaint.setColor(innerRingColor);
        ringPaint.setAlpha(outerAlpha);
        canvas.drawCircle(centerX, centerY, innerRadius, ringPaint);

        //内圈
        ringPaint.setAlpha(255);
        // This last pass uses the same radius and stroke width as the middle one at full opacity,
        // so it is drawn over it in outerRingColor.
        ringPaint.setColor(outerRingColor);
        canvas.drawCircle(centerX, centerY, innerRadius, ringPaint);
    }

    /**
     * 延展接口，用于添加图标导致的粒子。
     *
     * @param drawable 为null则使用默认图标
     */
    public void addParticle(Drawable drawable) {
        // Before the first layout innerRadius is 0, so every coordinate handed to the particle
        // collapses to zero.
        if (particles == null) {
            particles = new ArrayList<Particle>();
        }
        drawable = drawable != null ? drawable : defaultIcon;
        // setBounds changes the drawable passed in, or the shared defaultIcon, to a particleSize
        // square at the origin. drawParticles then places it by translating the canvas.
        drawable.setBounds(0, 0, particleSize, particleSize);

        // 计算X轴坐标：把内圆直径分成4等分，随机取(1~4)份，再减去图标宽度的一半
        int left = (random.nextInt(4) + 1) * innerRadius * 2 / 4 - particleSize / 2;

        // 计算Y轴坐标
        int top = -particleSize;

        //随机角度 (0 ~360)
        int degree = random.nextInt(360);
        //点阵落下去的位置
        double sin = Math.sin(degree) * innerRadius;
        // Math.sin and Math.cos take the random integer as radians. Multiplied by innerRadius,
        // they give an offset of at most innerRadius on each axis.
        double cos = Math.cos(degree) * innerRadius;

        //内部界面移动坐标默认是   (centerX - innerRadius)，因此加上半径，以及弧度sin之后恢复默认值。
        Particle particle = Particle.create(drawable, innerRadius, innerRadius, innerRadius + (int) sin, innerRadius + (int) cos);
        // Particle.create receives the inner-square centre (innerRadius, innerRadius) and that
        // centre shifted by the sin and cos offsets. All of these are relative to the inner
        // square's top-left corner.
        particles.add(particle);
    }

    /**
     * Listeners are removed before cancel, so releasing does not fire the completion callbacks.
     * The jump, rotation and pulse animators are all stopped here.
     */
    public void release() {
        if (rotateAnimator != null) {
            rotateAnimator.removeAllUpdateListeners();
            rotateAnimator.removeAllListeners();
            rotateAnimator.cancel();
        }

        if (moveAnimator != null) {
            moveAnimator.removeAllUpdateListeners();
            moveAnimator.removeAllListeners();
            moveAnimator.cancel();
        }

        if (pulseAnimator != null) {
            pulseAnimator.removeAllUpdateListeners();
            pulseAnimator.cancel();
        }

        // Particles are cleared, so nothing added before release is drawn again.
        if (particles != null) {
            particles.clear();
        }

        // With the listener dropped, no later callback reaches the caller after release.
        cycleListener = null;
    }

    /**
     * Only one listener is held. A later call replaces it, and release sets it back to null.
     */
    public void setListener(CycleListener listener) {
        this.cycleListener = listener;
    }

    /**
     * Both methods are called together when the rotation animator ends, onCycleEnd first. Neither
     * is called after release.
     */
    public interface CycleListener {

        /**
         * 旋转结束，重新开始。
         */
        void onCycleReset();

        /**
         * 到达一次轮回
         */
        void onCycleEnd();

    }

}
