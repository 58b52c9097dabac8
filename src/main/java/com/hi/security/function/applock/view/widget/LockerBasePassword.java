/*
 * Holds the entered password of a pad and the listener that checks it, leaving drawing and key
 * handling to subclasses. Subclasses feed characters to passwordRecorder through onPasswordInput.
 * showPasswordError(false) clears the recorder and calls onPasswordReset so the subclass can
 * redraw.
 */
package com.hi.security.function.applock.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import unnamed.LockerChangeListener;

/**
 * Base of the password pads: records the input and hands it to the checker.
 */
public abstract class LockerBasePassword extends LinearLayout {

    protected LockerChangeListener passwordChecker;
    protected PasswordRecorder passwordRecorder = new PasswordRecorder();

    public LockerBasePassword(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLockerChangeListener(LockerChangeListener lockerChangeListener) {
        passwordChecker = lockerChangeListener;
    }

    /**
     * Hiding the error also clears the input.
     */
    public void showPasswordError(boolean show) {
        if (!show) {
            // showPasswordError(true) does nothing here; subclasses add the error display and call
            // back with false to clear it.
            passwordRecorder.clear();
            onPasswordReset();
        }
    }

    public void resetPassword() {
        showPasswordError(false);
    }

    /**
     * Ids that are not in this layout are ignored.
     */
    public void setVisible(int viewId, int visible) {
        View view = findViewById(viewId);
        if (view != null) {
            view.setVisibility(visible);
        }
    }

    public abstract void onPasswordReset();

    public abstract void onPasswordInput(String passwordChar);

    /**
     * The input so far, one value per cell.
     */
    public static class PasswordRecorder {
        private final StringBuilder password = new StringBuilder();

        public void addValue(String value) {
            // Values are appended as given, so a multi-character value adds several characters
            // while removeLast takes off only one.
            password.append(value);
        }

        public void removeLast() {
            // On empty input, removing does nothing.
            if (password.length() > 0) {
                password.deleteCharAt(password.length() - 1);
            }
        }

        public void clear() {
            password.setLength(0);
        }

        public String getPassword() {
            return password.toString();
        }
    }
}
