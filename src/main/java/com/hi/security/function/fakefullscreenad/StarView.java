/*
 * Draws five dots in equal slots across the width, filling the first ones according to the rounded
 * score. setScore clamps the score to the range 0 to 5 and redraws.
 */
package com.hi.security.function.fakefullscreenad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Five rating dots; as many are filled as the score (0 to 5) says.
 */
public class StarView extends View {
    private final Paint on = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint off = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float score;

    public StarView(Context context) {
        this(context, null);
    }

    public StarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        on.setColor(0xFFFFC107);
        off.setColor(0xFFBDBDBD);
    }

    public void setScore(float score) {
        this.score = Math.max(0f, Math.min(5f, score));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = getWidth() / 5f;
        // Each dot takes 80% of its slot width or of the height, whichever is smaller; at 200 by
        // 50 pixels the slots are 40 wide and the radius is 16.
        float r = Math.min(size, getHeight()) / 2f * 0.8f;
        for (int i = 0; i < 5; i++) {
            // The score is rounded, so 3.4 fills three dots and 3.5 fills four.
            canvas.drawCircle(size * i + size / 2f, getHeight() / 2f, r, i < Math.round(score) ? on : off);
        }
    }
}
