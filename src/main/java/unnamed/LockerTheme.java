/*
 * Supplies the lock screen's password panels with two line paints, made once in the constructor,
 * and with drawables and a text colour looked up from the context's resources on each call. The
 * context is kept so LockerThemeManager can tell when the theme belongs to an older application
 * context.
 */
package unnamed;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.hi.security.R;

/**
 * Drawables, paints and colours of the lock screen's password panels.
 */
public class LockerTheme {
    private final Context context;
    private final Paint correctPaint;
    private final Paint wrongPaint;

    public LockerTheme(Context context) {
        this.context = context;
        // The stroke is six density-independent pixels: on a screen of density 2.0 it is 12 pixels
        // wide.
        float width = 6 * context.getResources().getDisplayMetrics().density;
        correctPaint = createPaint(context.getResources().getColor(R.color.locker_path_correct), width);
        wrongPaint = createPaint(context.getResources().getColor(R.color.locker_path_wrong), width);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Both paints share anti-aliasing, round caps and a fill-and-stroke style; only the colour
     * differs between correct and wrong.
     */
    private static Paint createPaint(int color, float width) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        return paint;
    }

    private Drawable drawable(int resId) {
        // Each getter looks the resource up at the time of the call; nothing is cached here.
        return context.getResources().getDrawable(resId);
    }

    public Drawable getCellNormalDrawable() {
        return drawable(R.drawable.locker_cell_normal);
    }

    public Drawable getCellCheckedDrawable() {
        return drawable(R.drawable.locker_cell_checked);
    }

    public Drawable getCellErrorDrawable() {
        return drawable(R.drawable.locker_cell_error);
    }

    public Drawable getCellBackground() {
        return drawable(R.drawable.locker_cell_bg);
    }

    public Paint getCorrectPaint() {
        return correctPaint;
    }

    public Paint getWrongPaint() {
        return wrongPaint;
    }

    public boolean isCellAnimationEnabled() {
        // Returns true, so cell animation is never turned off through this theme.
        return true;
    }

    public Drawable getNormalDrawable() {
        return drawable(R.drawable.locker_number_normal);
    }

    public Drawable getPressedDrawable() {
        return drawable(R.drawable.locker_number_pressed);
    }

    public Drawable getFocusDrawable() {
        return drawable(R.drawable.locker_number_focus);
    }

    public int getTextColor() {
        return context.getResources().getColor(R.color.locker_number_text);
    }
}
