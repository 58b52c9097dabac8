/*
 * Number pad that builds a four-digit password from key taps and checks it. onFinishInflate themes
 * the ten digit keys, with key i getting number i, and the delete key. Each tap comes back through
 * onCellFeedback, which either removes the last digit or passes the digit to onPasswordInput. At
 * four characters the input goes to the checker. A match clears it. A miss turns the dots to the
 * error color, blocks the keys and clears everything 800 ms later.
 */
package com.hi.security.function.applock.view.widget.number;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.hi.security.R;
import com.hi.security.function.applock.view.widget.LockerBasePassword;

import unnamed.LockerTheme;
import unnamed.LockerThemeManager;
import unnamed.LockerView;

/**
 * The number pad: ten keys and a delete key. A password has four digits; the fourth one hands
 * the input to the checker, and a wrong input shows the error and clears after 800 ms.
 */
public class LockerNumberPasswordPanel extends LockerBasePassword implements LockerNumberPasswordCell.CellListener, LockerView {

    public static final int PASSWORD_LENGTH = 4;

    /**
     * The array index is the digit: NUMBER_IDS[7] is the key that enters "7".
     */
    private static final int[] NUMBER_IDS = {
            R.id.locker_pwd_number_0, R.id.locker_pwd_number_1, R.id.locker_pwd_number_2,
            R.id.locker_pwd_number_3, R.id.locker_pwd_number_4, R.id.locker_pwd_number_5,
            R.id.locker_pwd_number_6, R.id.locker_pwd_number_7, R.id.locker_pwd_number_8,
            R.id.locker_pwd_number_9
    };

    private TextView inputView;
    /**
     * Is true from a wrong input until the delayed reset; taps are ignored while it is set.
     */
    private boolean showingError = false;

    public LockerNumberPasswordPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inputView = (TextView) findViewById(R.id.locker_pwd_number_input);
        LockerTheme theme = LockerThemeManager.getInstance().getTheme();
        for (int i = 0; i < NUMBER_IDS.length; i++) {
            ((LockerNumberPasswordCell) findViewById(NUMBER_IDS[i])).setRes(this, theme.getNormalDrawable(),
                    theme.getPressedDrawable(), theme.getFocusDrawable(), i, theme.getTextColor());
        }
        ((LockerNumberPasswordCell) findViewById(R.id.locker_pwd_number_delete)).setRes(this, theme.getNormalDrawable(),
                theme.getPressedDrawable(), theme.getFocusDrawable(), -1, theme.getTextColor());
    }

    @Override
    public void onCellFeedback(int viewResId) {
        // Ignoring taps during the error keeps a fifth digit from being added to the wrong input
        // before it is cleared.
        if (showingError) {
            return;
        }
        if (viewResId == R.id.locker_pwd_number_delete) {
            passwordRecorder.removeLast();
            updateInput();
            return;
        }
        // Finds the digit by the key's position in NUMBER_IDS; ids not in the array enter nothing.
        for (int i = 0; i < NUMBER_IDS.length; i++) {
            if (NUMBER_IDS[i] == viewResId) {
                onPasswordInput(String.valueOf(i));
            }
        }
    }

    @Override
    public void onPasswordInput(String passwordChar) {
        passwordRecorder.addValue(passwordChar);
        updateInput();
        // The test uses >=, so input that already holds four or more characters, for example from
        // setPasswordInput, is checked on the next digit as well.
        if (passwordRecorder.getPassword().length() >= PASSWORD_LENGTH) {
            if (passwordChecker != null && passwordChecker.isCorrect(passwordRecorder.getPassword())) {
                // On a match the input is cleared at once.
                resetPassword();
            } else {
                // A missing checker counts as a wrong input.
                showPasswordError(true);
            }
        }
    }

    @Override
    public void onPasswordReset() {
        updateInput();
    }

    @Override
    public void showPasswordError(boolean show) {
        showingError = show;
        if (show) {
            inputView.setTextColor(getResources().getColor(R.color.locker_path_wrong));
            // After 800 ms the same method runs with false, which restores the theme color and
            // clears the input through the base class.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPasswordError(false);
                }
            }, 800);
        } else {
            inputView.setTextColor(LockerThemeManager.getInstance().getTheme().getTextColor());
            super.showPasswordError(false);
        }
    }

    public void clearInput() {
        resetPassword();
    }

    public void setPasswordInput(String password) {
        passwordRecorder.clear();
        // The whole string goes in as one value, and the dots then show its length.
        passwordRecorder.addValue(password);
        updateInput();
    }

    private void updateInput() {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < passwordRecorder.getPassword().length(); i++) {
            // One dot is drawn per entered character so that the digits never appear; for example,
            // three digits show three dots.
            dots.append('\u25cf');
        }
        inputView.setText(dots);
    }
}
