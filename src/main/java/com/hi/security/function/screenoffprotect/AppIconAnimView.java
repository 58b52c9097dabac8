/*
 * Plays a short animation of app icons inside a circle. Each icon becomes a particle whose
 * position, alpha and rotation move linearly from start to end values while it shrinks. `setData`
 * or `addIcon` fills the particle list, `start` gives each particle a staggered time window, and
 * `onDraw` keeps redrawing, clipped to the circle, while `running` is true.
 */
package com.hi.security.function.screenoffprotect;

import com.hi.security.application.SecurityApplication;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.hi.security.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import unnamed.DisplayUtil;
import unnamed.Particle;

public class AppIconAnimView extends View {

    /**
     * Drawn in place of any null drawable passed to `addIcon`.
     */
    private Drawable defaultIcon;
    /**
     * Created lazily by the first `addIcon`, so it stays null until an icon is added.
     */
    private List<Particle> icons;
    private int iconSize;
    private Random random;
    private boolean running;
    private int radius;
    private int centerX;
    private int centerY;
    /**
     * Built only on the first `setData` call, so later calls with a new center or radius still
     * clip to the first circle.
     */
    private Path clipPath;

    public AppIconAnimView(Context context) {
        super(context);
        init();
    }


    public AppIconAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public AppIconAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AppIconAnimView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        initFields();
        initExtra();

    }

    public void setData(List<Drawable> data, int centerX, int centerY, int radius) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = radius;
        for (Drawable drawable : data) {
            addIcon(drawable);
        }
        // The null check keeps the first clip path, even if later calls pass another center or
        // radius.
        if (clipPath == null) {
            clipPath = new Path();
            clipPath.reset();
            clipPath.addCircle(this.centerX, this.centerY, radius, Path.Direction.CW);
        }
    }

    /**
     * Each icon starts 150 ms after the previous one and lasts 1000 ms; the third icon (index 2)
     * runs from now+300 to now+1300.
     */
    public void start() {
        this.running = true;
        int index = 0;
        for (Particle icon : icons) {
            icon.startTime = System.currentTimeMillis() + index * 150;
            icon.endTime = icon.startTime + 1000;
            index++;
        }
    }

    public void stop() {
        this.running = false;
    }

    private void initFields() {
        running = false;
        iconSize = DisplayUtil.dpToPx(30.0F, SecurityApplication.getAppContext());
        defaultIcon = getResources().getDrawable(R.drawable.default_icon);
        random = new Random();

    }

    private void initExtra() {

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (running) {
            canvas.clipPath(clipPath);
            drawIcons(canvas);
        }
        // Invalidating on every frame, even when stopped, keeps onDraw called continuously so
        // time-based positions advance without a separate animator.
        invalidate();
    }

    private void drawIcons(Canvas canvas) {
        if (icons == null) return;
        // Particle coordinates are relative to the square that bounds the circle, so they are
        // shifted by its top-left corner.
        int left = centerX - radius;
        int top = centerY - radius;
        long now = System.currentTimeMillis();
        for (int i = 0, count = icons.size(); i < count; i++) {
            Particle icon = icons.get(i);
            // Only icons inside their time window are drawn; before start() every window is zero,
            // so nothing shows.
            if (now > icon.startTime && now <= icon.endTime) {
                updateIcon(icon, now);

                icon.drawable.setAlpha(icon.alpha);
                int style = canvas.save();

                // Subtracting half the icon size centers the drawable on the particle's point, and
                // rotation and scale pivot on the icon's center.
                canvas.translate(icon.x + left - iconSize / 2, icon.y + top - iconSize / 2);
                canvas.rotate(icon.rotation, iconSize / 2, iconSize / 2);
                canvas.scale(icon.scale, icon.scale, iconSize / 2, iconSize / 2);

                icon.drawable.draw(canvas);

                // Restoring to the saved count undoes this icon's translate, rotate and scale
                // before the next icon is drawn.
                canvas.restoreToCount(style);
            }
        }
    }

    private void updateIcon(Particle icon, long now) {
        // The fraction of the window elapsed runs from 0 to 1; at 500 ms of a 1000 ms window it is
        // 0.5, giving midway values and scale 0.5.
        float xy = (now - icon.startTime) * 1.0F / (icon.endTime - icon.startTime);
        icon.x = (int) (icon.startX + (icon.endX - icon.startX) * xy);
        icon.y = (int) (icon.startY + (icon.endY - icon.startY) * xy);
        icon.alpha = (int) (icon.startAlpha + (icon.endAlpha - icon.startAlpha) * xy);
        icon.rotation = (int) (icon.startRotation + (icon.endRotation - icon.startRotation) * xy);
        // Scale falls from 1 to 0, so each icon shrinks away as its window ends.
        icon.scale = 1 - xy;
    }

    public void addIcon(Drawable drawable) {
        if (icons == null) {
            icons = new ArrayList<>();
        }
        if (drawable == null) {
            drawable = defaultIcon;
        }
        drawable.setBounds(0, 0, iconSize, iconSize);

        // Bounds are set before this point because drawIcons positions the canvas but relies on
        // bounds for the drawable's size.
        int startX = (random.nextInt(4) + 1) * radius * 2 / 4 - iconSize / 2;
        int startY = -iconSize;

        int angle = random.nextInt(360);
        int x = (int) (Math.sin(angle) * radius);
        int y = (int) (Math.cos(angle) * radius);
        // The points passed are the square's center (radius, radius) and a point at distance
        // radius from it, both in square-local coordinates.
        Particle icon = Particle.create(drawable, radius, radius, x + radius, y + radius);
        icons.add(icon);
    }
}
