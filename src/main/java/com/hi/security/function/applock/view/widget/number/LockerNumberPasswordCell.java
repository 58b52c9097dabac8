/*
 * One key of the pad that draws state-dependent backgrounds and reports its view id on click;
 * setRes sets the listener, backgrounds, text color and number in a single call.
 */
package com.hi.security.function.applock.view.widget.number;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A key of the pads: shows its number (none when below 0) and reports clicks with its id.
 */
public class LockerNumberPasswordCell extends TextView implements View.OnClickListener {

    public interface CellListener {
        void onCellFeedback(int viewResId);
    }

    private CellListener listener;
    /**
     * -1 marks a key with no digit, such as delete.
     */
    private int number = -1;

    public LockerNumberPasswordCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setRes(CellListener listener, Drawable normal, Drawable pressed, Drawable focus, int number, int textColor) {
        this.listener = listener;
        this.number = number;
        StateListDrawable background = new StateListDrawable();
        // A state list matches its entries in order, so pressed wins over focused, and the empty
        // state set, added last, is the fallback.
        background.addState(new int[]{android.R.attr.state_pressed}, pressed);
        background.addState(new int[]{android.R.attr.state_focused}, focus);
        background.addState(new int[]{}, normal);
        setBackgroundDrawable(background);
        setTextColor(textColor);
        // Keys with a negative number keep whatever text the layout gave them.
        if (number >= 0) {
            setText(String.valueOf(number));
        }
    }

    public int getNumber() {
        return number;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The view id is reported, not the number; the pad maps the id back to a digit.
            listener.onCellFeedback(getId());
        }
    }
}
