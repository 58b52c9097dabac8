/*
 * Draws a cover drawable centered in the layout box with a bold title and a subtitle stacked at
 * its center. layout sets the center, the circle radius and the drawable bounds, which draw and
 * isInside then rely on; setScale enlarges or shrinks only the drawable, while the text stays at
 * full size. Title and subtitle strings can be swapped at any time and show on the next draw.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import com.hi.security.R;

/**
 * 居中圆形板（附加标题和副标题）：居中圆球 + 上下两行文字。
 *
 */
public class TitledCirclePanel implements Layoutable {

    private Drawable coverDrawable;
    private TextPaint textPaint;
    private Paint paint;
    // 标题 副标题
    private String title;
    private String subtitle;
    private float titleSize = 20;
    private float subtitleSize = 20;

    private int gap;

    private PaintFlagsDrawFilter drawFilter;
    private int textColor = 0xFFFFFFFF;
    private Typeface typeface;

    private int radius; // 圆形半径
    private int padding; // 圆形外部填充
    private float scale = 1.0f; // 缩放比例

    // 圆心坐标
    private int centerX;
    private int centerY;


    public TitledCirclePanel(Context context, String title, String subTitle, float titleSize, float subTitleSize) {
        this.title = title;
        this.subtitle = subTitle;
        this.titleSize = titleSize;
        this.subtitleSize = subTitleSize;
        this.padding = DisplayUtil.dpToPx(10, context);
        this.gap = DisplayUtil.dpToPx(1, context);

        // Applied in draw to add anti-aliasing and bitmap filtering to everything drawn, including
        // the scaled cover drawable.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        initPaints(context);
    }

    private void initPaints(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);

        textPaint = new TextPaint();
        textPaint.setStrokeWidth(1);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(textColor);

        coverDrawable = context.getResources().getDrawable(R.drawable.panel_view_cover);
        typeface = FontManager.getInstance().loadTypeface(context, 2, Typeface.NORMAL);
    }

    /**
     * 绘制圆形板和文字
     */
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.setDrawFilter(drawFilter);

        canvas.save();
        canvas.scale(scale, scale, centerX, centerY);
        coverDrawable.draw(canvas);
        canvas.restore();

        // Moves the origin to the circle's top-left corner so drawText can place text at (radius,
        // radius), the circle center.
        canvas.translate(centerX - radius, centerY - radius);
        drawText(canvas);
        canvas.restore();
    }

    /**
     * 画标题和副标题文字
     */
    public void drawText(Canvas canvas) {
        textPaint.setTypeface(typeface);
        textPaint.setTextSize(titleSize);
        textPaint.setTypeface(Typeface.create(typeface, Typeface.BOLD));
        // Title baseline is at the circle center, so the title sits just above the middle.
        canvas.drawText(title, radius, radius, textPaint);

        textPaint.setTypeface(typeface);
        textPaint.setTextSize(subtitleSize);
        // Subtitle baseline lies half of each text size plus gap below the title's: sizes 40 and
        // 20 with a 3 px gap put it 33 px lower.
        canvas.drawText(subtitle, radius, radius + titleSize / 2 + subtitleSize / 2 + gap, textPaint);
    }

    /**
     * 执行大小变换
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        centerX = (l + r) / 2;
        centerY = (t + b) / 2;

        // Radius is half the box width less the padding; the box height is not considered.
        radius = (r - l) / 2 - padding;

        int size = 2 * radius;
        // Height follows the drawable's intrinsic aspect ratio: radius 100 and a 300x200 drawable
        // give bounds 200 wide and 133 tall.
        int height = size * coverDrawable.getIntrinsicHeight() / coverDrawable.getIntrinsicWidth();
        coverDrawable.setBounds(centerX - size / 2, centerY - height / 2,
                centerX + size / 2, centerY + height / 2);
    }

    /**
     * 是否在圆内
     */
    public boolean isInside(float x, float y) {
        // Uses the unscaled radius, so setScale does not change hit testing; points exactly on the
        // edge count as inside.
        if (((x - centerX) * (x - centerX) + (y - centerY) * (y - centerY)) > radius * radius) {
            return false;
        }

        return true;
    }

    public void reset() {
        // 空实现
    }

    /**
     * 获取中心点坐标
     */
    public int getCenterX() {
        return centerX;
    }

    /**
     * 获取中心点坐标
     */
    public int getCenterY() {
        return centerY;
    }

    /**
     * 设置副标题文字
     */
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * 设置主标题文字
     */
    public void setTitle(String title) {
        this.title = title;
    }
}
