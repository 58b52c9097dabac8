package com.hi.security.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hi.security.R;

/**
 * A title bar: a back arrow with the title text, and room for buttons on the right.
 */
public class BaseRightTitle extends LinearLayout {

    public interface OnBackClickListener {
        void onBackClick();
    }

    public BaseRightTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.common_base_right_title, this);
    }

    public void setBackText(int resId) {
        ((TextView) findViewById(R.id.common_base_right_title_text)).setText(resId);
    }

    public void setOnBackClickListener(final OnBackClickListener listener) {
        findViewById(R.id.common_base_right_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBackClick();
            }
        });
    }

    public void setRightView(View view) {
        FrameLayout right = (FrameLayout) findViewById(R.id.common_base_right_title_right);
        right.removeAllViews();
        right.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
