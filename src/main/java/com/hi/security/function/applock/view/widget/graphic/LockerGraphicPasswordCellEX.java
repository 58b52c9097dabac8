/*
 * Wraps one pattern dot with a themed background and records its grid position and a cached hit
 * rectangle in the pattern view's coordinates; status, value and checked queries are passed to the
 * inner dot.
 */
package com.hi.security.function.applock.view.widget.graphic;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hi.security.R;

import unnamed.LockerThemeManager;

public class LockerGraphicPasswordCellEX extends RelativeLayout {

    private ImageView bgView;
    private LockerGraphicPasswordCell cellView;
    private View parentView;
    /**
     * Set on the first getHitRect call and then reused; dispatchDraw reads it for the ends of path
     * lines.
     */
    public Rect hitRect;
    public int column;
    public int row;

    public LockerGraphicPasswordCellEX(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bgView = (ImageView) findViewById(R.id.locker_pwd_graphic_cell_bg);
        cellView = (LockerGraphicPasswordCell) findViewById(R.id.locker_pwd_graphic_cell);
    }

    /**
     * value must parse as an integer, and "1" to "9" map to positions 0 to 8. For example, "6"
     * gives position 5, column 5 % 3 = 2 and row 5 / 3 = 1.
     */
    public void bindCell(Drawable normal, Drawable checked, Drawable error, String value, View parent) {
        parentView = parent;
        bgView.setImageDrawable(LockerThemeManager.getInstance().getTheme().getCellBackground());
        cellView.setupCell(normal, checked, error, value);

        int position = Integer.parseInt(value) - 1;
        column = position % 3;
        row = position / 3;
    }

    /**
     * The inner dot's rect is shifted by this view's offset in its row, then by the row's offset,
     * so the result is relative to the view that contains the row. It is computed once; later
     * calls copy the cached value, so it does not follow later layout changes.
     */
    @Override
    public void getHitRect(Rect outRect) {
        if (hitRect == null) {
            cellView.getHitRect(outRect);

            Rect selfRect = new Rect();
            super.getHitRect(selfRect);
            outRect.offset(selfRect.left, selfRect.top);

            parentView.getHitRect(selfRect);
            outRect.offset(selfRect.left, selfRect.top);
            hitRect = new Rect(outRect);
        } else {
            outRect.set(hitRect);
        }
    }

    public void setViewStatus(LockerGraphicPasswordCell.CellStatus newStatus) {
        cellView.setViewStatus(newStatus);
    }

    public boolean matchesGrid(int column, int row) {
        return this.column == column && this.row == row;
    }

    public boolean isChecked() {
        return cellView.isChecked();
    }

    public String getValue() {
        return cellView.getValue();
    }
}
