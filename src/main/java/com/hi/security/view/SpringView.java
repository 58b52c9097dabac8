/*
 * Draws two circles joined by a filled bridge whose sides curve in toward the midpoint of their
 * centres, plus a fixed joint circle near the right edge. Sizes are read from styleable attributes
 * at construction, while circle positions, radii and colours live in the two SpringCircle objects.
 * Each onDraw rebuilds the bridge path from those circles before painting it, and the bridge is
 * painted only when both radii are non-zero.
 */
package com.hi.security.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.hi.security.R;

import unnamed.SpringCircle;

public class SpringView extends View {

    private float springLength;
    private SpringCircle startCircle;
    private SpringCircle endCircle;
    private float jointRadius;
    private float minRadius;
    private float jointInset;
    private float jointY;
    private Path path;
    private Paint paint;

    public SpringView(Context context) {
        super(context);
        readAttributes(null, 0);
    }

    public SpringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs, 0);
    }

    public SpringView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs, defStyleAttr);
    }

    private void readAttributes(AttributeSet attrs, int defStyle) {
        Context context = getContext();
        // Dimensions are read from the SpringView styleable, in pixels. Each defaults to
        // 1 when unset.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SpringView, defStyle, 0);
        jointRadius = typedArray.getDimension(R.styleable.SpringView_jointRadius, 1);
        minRadius = typedArray.getDimension(R.styleable.SpringView_minRadius, 1);
        jointInset = typedArray.getDimension(R.styleable.SpringView_jointInset, 1);
        jointY = typedArray.getDimension(R.styleable.SpringView_jointY, 1);
        springLength = typedArray.getDimension(R.styleable.SpringView_springLength, 1);
        typedArray.recycle();

        initDrawing();
    }

    private void initDrawing() {
        startCircle = new SpringCircle();
        // Only startCircle gets a resource colour here; endCircle keeps whatever colour
        // SpringCircle starts with.
        startCircle.setColor(getResources().getColor(R.color.sv_bg_color));
        endCircle = new SpringCircle();

        path = new Path();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        buildConnectorPath();
        // Both moving circles and the bridge use endCircle's colour, and startCircle's colour is
        // applied only to the joint circle afterwards.
        paint.setColor(endCircle.getColor());
        if (endCircle.getRadius() != 0 && startCircle.getRadius() != 0) {
            canvas.drawPath(path, paint);
        }
        canvas.drawCircle(endCircle.getX(), endCircle.getY(),
                endCircle.getRadius(), paint);
        canvas.drawCircle(startCircle.getX(), startCircle.getY(),
                startCircle.getRadius(), paint);

        paint.setColor(startCircle.getColor());
        // The joint circle sits jointInset in from the measured right edge, at height jointY.
        canvas.drawCircle(getMeasuredWidth() - jointInset, jointY,
                jointRadius, paint);
    }

    private void buildConnectorPath() {
        // angle is the direction of the line between the centres. If x is equal and y differs, the
        // float division gives ±infinity and atan gives ±π/2, a vertical line.
        double angle = Math.atan((endCircle.getY()
                - startCircle.getY())
                / (endCircle.getX()
                - startCircle.getX()));
        float sin = (float) (startCircle.getRadius() * Math.sin(angle));
        float cos = (float) (startCircle.getRadius() * Math.cos(angle));
        float sin2 = (float) (endCircle.getRadius() * Math.sin(angle));
        float cos2 = (float) (endCircle.getRadius() * Math.cos(angle));
        // Offsetting each centre by r·(-sin, cos) and r·(sin, -cos) gives the two points where its
        // circle meets the perpendicular through its centre. For start (0,0) r 10 and end (100,0)
        // r 5, the points are (0,±10) and (100,±5).
        float pointx1 = startCircle.getX() - sin;
        float pointy1 = startCircle.getY() + cos;
        float pointx2 = startCircle.getX() + sin;
        float pointy2 = startCircle.getY() - cos;
        float pointx3 = endCircle.getX() - sin2;
        float pointy3 = endCircle.getY() + cos2;
        float pointx4 = endCircle.getX() + sin2;
        float pointy4 = endCircle.getY() - cos2;
        float commonx = (endCircle.getX() + startCircle.getX()) / 2;
        float commony = (endCircle.getY() + startCircle.getY()) / 2;
        path.reset();
        path.moveTo(pointx1, pointy1);
        // Both sides are quadratic curves with the centres' midpoint as control point, so the
        // bridge narrows toward the middle; in the example, both sides bend toward (50,0).
        path.quadTo(commonx, commony, pointx3, pointy3);
        path.lineTo(pointx4, pointy4);
        path.quadTo(commonx, commony, pointx2, pointy2);
        path.lineTo(pointx1, pointy1);
    }
}
