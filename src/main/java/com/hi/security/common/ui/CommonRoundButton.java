package com.hi.security.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A round button showing one icon; callers set the icon and its background on iconView.
 */
public class CommonRoundButton extends FrameLayout {
    public ImageView iconView;

    public CommonRoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        iconView = new ImageView(context);
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        addView(iconView, new LayoutParams(size, size));
    }
}
