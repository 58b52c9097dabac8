package com.hi.security.function.screenoffprotect;

import com.hi.security.application.SecurityApplication;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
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

import java.util.List;
import java.util.Random;


import unnamed.DisplayUtil;
import unnamed.Particle;

/**
 * A view that rotates a centered bitmap while icons fly inside a circle,
 * and shows a complete icon once the animation has ended
 */
public class TrafficMonitorImCleanView extends View {

   /**
    * A class that describes as callback of the animation
    */
   public interface AnimationCallback {

      /**
       * Called first when the animation has ended.
       */
      void onResultReady();

      /**
       * Called after {@link #onResultReady()} when the animation has ended.
       */
      void onAnimationComplete();
   }

   private int centerX, centerY; //center point on the view

   private int outerRadius, innerRadius; //radii of the circles around the center

   private int iconSize = DisplayUtil.dpToPx(30, SecurityApplication.getAppContext()); //size of a flying icon

   private int iconGap = DisplayUtil.dpToPx(4, SecurityApplication.getAppContext()); //gap between icons

   private int arcStrokeWidth; //thickness of the arc

   private int topOffset; //offset subtracted from the outer radius

   private Paint paint; //object used to apply paintings on canvas

   private RectF bounds; //bounds of the inner circle

   private Rect sourceRect, destRect; //source and destination of the centered bitmap

   private Bitmap backgroundBitmap; //bitmap showing on center

   private Bitmap completeBitmap;  //bitmap showing on complete

   private float bitmapInset; //inset on the bitmap

   private Path clipPath; //clipping to apply in the circle

   private ValueAnimator rotateAnimator; //objects used for the animations

   private Matrix matrix; //used to draw on canvas

   private boolean scanComplete; //complete scan.

   private float completeScale; //scalar for completed scan.


   private Drawable defaultIcon;

   //the callback of the animation
   private AnimationCallback listener;

   public TrafficMonitorImCleanView(Context context) {
      super(context);
      init(null, 0);
   }

   public TrafficMonitorImCleanView(Context context, AttributeSet attrs) {
      super(context, attrs);
      init(attrs, 0);
   }

   public TrafficMonitorImCleanView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      init(attrs, defStyle);
   }

   private void init(AttributeSet attrs, int defStyle) {
      initPaints();
      readAttributes(attrs, defStyle);
      setupAnimator();
   }

   private List<Particle> particles;

   private Random random = new Random();

   /**
    * Swings the center bitmap between -30 and 30 degrees, 400 ms per sweep, reversing forever.
    * With an infinite repeat count the end listener runs only when the animator is ended or
    * cancelled from outside, never by running out.
    */
   private void setupAnimator() {
      rotateAnimator = ValueAnimator.ofFloat(-30f, 30f);
      rotateAnimator.setDuration(400);
      rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
      rotateAnimator.setRepeatMode(ValueAnimator.REVERSE);
      rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
         @Override
         public void onAnimationUpdate(ValueAnimator animation) {
            // Every animated frame redraws the whole view, which also moves the particles, because
            // their positions are computed from the wall clock in onDraw.
            invalidate();
         }
      });
      rotateAnimator.addListener(new AnimatorListenerAdapter() {
         @Override
         public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // Set before the callbacks, so a redraw they trigger already shows the complete bitmap
            // instead of the clipped scene.
            scanComplete = true;
            completeScale = 1f;

            if (null != listener) {
               listener.onResultReady();
               listener.onAnimationComplete();
            }
         }
      });
   }

   /**
    * Reads the CleanProgressView style. When a value is absent the defaults are a 20dp
    * inset, a 1dp top offset, a 3dp stroke and the memory_clean_bkg drawable. Top offset and
    * stroke are truncated to whole pixels.
    */
   private void readAttributes(AttributeSet attrs, int defStyle) {
      TypedArray a = getContext().obtainStyledAttributes(attrs,
         R.styleable.CleanProgressView, defStyle, 0);

      bitmapInset = a.getDimension(R.styleable.CleanProgressView_cpdIconInset,
         DisplayUtil.dpToPx(20, getContext()));

      int backgroundId = a.getResourceId(R.styleable.CleanProgressView_cpcCenterIcon, R.drawable.memory_clean_bkg);
      backgroundBitmap = BitmapFactory
         .decodeResource(getResources(), backgroundId);

      topOffset = (int) (a.getDimension(R.styleable.CleanProgressView_cpeOuterStroke,
         DisplayUtil.dpToPx(1, getContext())));

      arcStrokeWidth = (int) (a.getDimension(R.styleable.CleanProgressView_cpfInnerStroke,
         DisplayUtil.dpToPx(3, getContext())));
      // The TypedArray is recycled once every value is read, so nothing may be read from it after
      // this.
      a.recycle();
   }

   /**
    * This method initializes all the paints in the view
    */
   private void initPaints() {
      paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      matrix = new Matrix();
      completeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_scan_complete);
      defaultIcon = getResources().getDrawable(R.drawable.default_icon);
      scanComplete = false;
      completeScale = 0f;

      // Software layer so the circular clipPath in onDraw is honoured, since hardware rendering on
      // older platform versions cannot clip to a non-rectangular path.
      setLayerType(View.LAYER_TYPE_SOFTWARE, null);
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
   }

   @Override
   protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
      super.onLayout(changed, left, top, right, bottom);

      // The radius comes from the height only, and the width is ignored. Example: height 400, top
      // offset 3 and top padding 8 give 200 - 3 - 8 - 10 = 179 px.
      outerRadius = ((bottom - top) / 2) - topOffset - getPaddingTop()-10;
      innerRadius = outerRadius - DisplayUtil.dpToPx(13, getContext());
      // The center is relative to the view, matching the canvas coordinates used in onDraw.
      centerX = (right - left) / 2;
      centerY = (bottom - top) / 2;

      //creates the bounds of the inner circle
      if (null == bounds)
         bounds = new RectF(
            centerX - innerRadius,
            centerY - innerRadius,
            centerX + innerRadius,
            centerY + innerRadius
         );
      else bounds.set(
         centerX - innerRadius,
         centerY - innerRadius,
         centerX + innerRadius,
         centerY + innerRadius
      );

      if (null == clipPath)
         clipPath = new Path();

      // The clip radius is half a stroke inside innerRadius. For example, a 6 px stroke gives
      // innerRadius - 3, so clipped content ends at the inner edge of an arc of that width
      // centered on the inner circle.
      clipPath.reset();
      clipPath.addCircle(
         centerX,
         centerY,
         innerRadius - (arcStrokeWidth / 2),
         Path.Direction.CW);

      float sizeFactor = 1f;

      // Existing rects are reused on later layouts instead of being allocated again.
      if (null == sourceRect) {
         sourceRect = new Rect(
            0, 0,
            backgroundBitmap.getWidth(),
            backgroundBitmap.getHeight()
         );
      } else sourceRect.set(
         0, 0,
         backgroundBitmap.getWidth(),
         backgroundBitmap.getHeight()
      );

      // This only shrinks: a bitmap shorter than the inner circle keeps factor 1. Example: a 300
      // px tall bitmap with 200 px bounds gives about 0.667.
      if (backgroundBitmap.getHeight() > bounds.height()) {
         sizeFactor = bounds.height() / backgroundBitmap.getHeight();
      }

      int height, width;

      // The inset is scaled with the bitmap and taken off each side, so the rect is width - 2 *
      // inset wide. For example, width 200 and inset 20 give 160.
      int inset = (int) (bitmapInset * sizeFactor);
      width = (int) (sourceRect.width() * sizeFactor);
      height = (int) (backgroundBitmap.getHeight() * sizeFactor);

      if (null == destRect)
         destRect = new Rect(
            centerX - width / 2 + inset,
            centerY - height / 2 + inset,
            centerX + width / 2 - inset,
            centerY + height / 2 - inset
         );
      else destRect.set(
         centerX - width / 2 + inset,
         centerY - height / 2 + inset,
         centerX + width / 2 - inset,
         centerY + height / 2 - inset
      );
   }

   @Override
   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);

      // The clip is not saved and restored, so it limits both the particles and the center bitmap
      // for the rest of this draw.
      if (!scanComplete) {
         canvas.clipPath(clipPath);

         //draw the particles
         drawParticles(canvas);

         drawCenterBitmap(canvas);
      } else {
         matrix.reset();
         // The scale goes into the matrix and the centering into a translate: x = centerX - scale
         // * width / 2. For example, centerX 200, width 100 and scale 1 give 150.
         matrix.setScale(completeScale, completeScale);
         float x = centerX - ((completeScale * completeBitmap.getWidth()) / 2),
            y = centerY - ((completeScale * completeBitmap.getHeight()) / 2);
         canvas.save();
         canvas.translate(x, y);
         canvas.drawBitmap(completeBitmap, matrix, null);
         canvas.restore();
      }
   }

   /**
    * Particle coordinates are relative to the top-left corner of the inner circle's bounding
    * square. A particle is drawn only while start time < now <= end time, and nothing is drawn
    * when the list is null.
    */
   private void drawParticles(Canvas canvas) {
      if (particles != null) {
         int left = centerX - innerRadius;
         int top = centerY - innerRadius;
         long time = System.currentTimeMillis();
         Particle particle;
         for (int index = 0, size = particles.size(); index < size; index++) {
            particle = particles.get(index);
            if (time > particle.startTime && time <= particle.endTime) {

               updateParticle(particle, time);
               //save count
               canvas.save();

               //set alpha
               particle.drawable.setAlpha(particle.alpha);

               //set translate
               canvas.translate(particle.x + left - iconSize / 2, particle.y + top - iconSize / 2);
               // Shifting by half the icon size centers the icon on its point, and the rotation
               // pivots around that center.
               canvas.rotate(particle.rotation, iconSize / 2, iconSize / 2);

               //draw the icon
               particle.drawable.draw(canvas);

               //restore
               canvas.restore();
            }
         }
      }
   }

   /**
    * Linear interpolation of position, alpha and rotation. The draw guard keeps the fraction in
    * (0, 1] and the divisor positive. Example: start 1000, end 2000 and now 1500 give 0.5, so
    * startX 0 and endX 100 place the icon at 50. Results are truncated to int.
    */
   private void updateParticle(Particle particle, long time) {
      float scale = (time - particle.startTime) * 1f / (particle.endTime - particle.startTime);
      particle.x = (int) (particle.startX + (particle.endX - particle.startX) * scale);
      particle.y = (int) (particle.startY + (particle.endY - particle.startY) * scale);
      particle.alpha = (int) (particle.startAlpha + (particle.endAlpha - particle.startAlpha) * scale);
      particle.rotation = (int) (particle.startRotation + (particle.endRotation - particle.startRotation) * scale);
   }

   /**
    * Drawn at the bitmap's own size, centered, and rotated about the view center by the animator's
    * current angle.
    */
   private void drawCenterBitmap(Canvas canvas) {
      if (null != backgroundBitmap) {
         int halfWidth = backgroundBitmap.getWidth() / 2,
            halfHeight = backgroundBitmap.getHeight() / 2;

         canvas.save();
         canvas.rotate((Float) rotateAnimator.getAnimatedValue(), centerX, centerY);
         canvas.drawBitmap(backgroundBitmap, centerX - halfWidth, centerY - halfHeight, null);
         canvas.restore();
      }
   }


   /**
    * Starts the swinging; the callbacks run once stop() ends it.
    */
   public void start() {
      scanComplete = false;
      rotateAnimator.start();
   }

   public void stop() {
      rotateAnimator.end();
   }

   /**
    * Only one callback is kept, and passing null stops notifications.
    */
   public void setListener(AnimationCallback callback) {
      this.listener = callback;
   }
}
