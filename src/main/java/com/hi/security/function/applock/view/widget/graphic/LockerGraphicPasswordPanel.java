/*
 * Combines the pattern view with a back button. Listener, visibility, error and reset calls are
 * forwarded to the pattern view, and a back-button press makes the listener show the password
 * error after a short delay.
 */
package com.hi.security.function.applock.view.widget.graphic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.hi.security.R;
import com.hi.security.function.applock.view.widget.number.LockerNumberPasswordCell;

import unnamed.LockerChangeListener;
import unnamed.LockerTheme;
import unnamed.LockerThemeManager;
import unnamed.LockerView;

public class LockerGraphicPasswordPanel extends LinearLayout implements LockerNumberPasswordCell.CellListener, LockerView {

    private LockerGraphicPassword passwordView;
    private LockerNumberPasswordCell backButton;
    /**
     * Kept for the delayed error call in onCellFeedback, and also passed on to the pattern view.
     */
    public LockerChangeListener changeListener;

    public LockerGraphicPasswordPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        passwordView = (LockerGraphicPassword) findViewById(R.id.locker_pwd_graphic);
        backButton = (LockerNumberPasswordCell) findViewById(R.id.graphic_back);

        LockerTheme theme = LockerThemeManager.getInstance().getTheme();
        // The panel registers itself as the button's cell listener, so presses arrive in
        // onCellFeedback.
        backButton.setRes(this, theme.getNormalDrawable(), theme.getPressedDrawable(), theme.getFocusDrawable(), -1, theme.getTextColor());

    }

    public void setOnLockerChangeListener(LockerChangeListener lockerChangeListener) {
        changeListener = lockerChangeListener;
        passwordView.setOnLockerChangeListener(lockerChangeListener);
    }

    /**
     * Ignores which view was pressed. After 500 ms it asks the listener, if one is set, to show
     * the password error.
     */
    @Override
    public void onCellFeedback(int viewResId) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (changeListener != null) {
                    changeListener.showPasswordError(true);
                }
            }
        }, 500);
    }

    /**
     * A view with this id inside the panel is changed directly; otherwise the id is passed on to
     * the pattern view.
     */
    public void setVisible(int viewId, int visible) {
        if (findViewById(viewId) != null) {
            findViewById(viewId).setVisibility(visible);
        } else {
            if (passwordView != null) {
                passwordView.setVisible(viewId, visible);
            }
        }
    }

    /**
     * Skipped while the panel itself is not visible.
     */
    public void resetPassword() {
        if (getVisibility() == View.VISIBLE) {
            passwordView.resetPassword();
        }
    }

    public void showPasswordError(boolean show) {
        passwordView.showPasswordError(show);
    }

    public void clearInput() {
        passwordView.onPasswordReset();
    }

    public void setPasswordInput(String originalPwd) {
        passwordView.onPasswordInput(originalPwd);
    }
}
