package com.hi.security.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hi.security.R;

/**
 * A title bar with a back arrow and a title.
 */
public class CommonTitle extends LinearLayout {

    public interface OnBackListener {
        void onBack();
    }

    public CommonTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.common_title, this);
    }

    public void setTitleName(String name) {
        ((TextView) findViewById(R.id.common_title_name)).setText(name);
    }

    public void setOnBackListener(final OnBackListener listener) {
        findViewById(R.id.common_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBack();
            }
        });
    }
}
