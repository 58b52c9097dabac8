/*
 * Wraps the search text field and the back button of the app lock list so that callers can listen,
 * focus, clear and hide the keyboard without reaching the inner views. The field is looked up in
 * onFinishInflate, so every method that uses it needs the layout inflated first.
 */
package com.hi.security.function.applock.view;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.hi.security.R;

/**
 * The search field of the app lock list with a back button.
 */
public class AppLockSearchBar extends LinearLayout {

    public interface OnBackClickListener {
        void onBackClick();
    }

    private EditText input;

    public AppLockSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        input = (EditText) findViewById(R.id.applock_search_input);
    }

    public void setOnBackClickListener(final OnBackClickListener listener) {
        findViewById(R.id.applock_search_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so a non-null listener must be
                // passed.
                listener.onBackClick();
            }
        });
    }

    public void setOnTextChangeListener(TextWatcher watcher) {
        // addTextChangedListener adds rather than replaces, so each call stacks another watcher.
        input.addTextChangedListener(watcher);
    }

    @Override
    public boolean requestFocus(int direction, android.graphics.Rect previouslyFocusedRect) {
        // Focus requests on the bar go to the text field.
        return input.requestFocus(direction, previouslyFocusedRect);
    }

    public void clearInput() {
        input.setText("");
    }

    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The field's window token tells the input method which window's keyboard to hide.
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
}
