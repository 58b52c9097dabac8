package com.hi.security.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hi.security.R;

/**
 * Two image buttons for the right of a title bar.
 */
public class RightTileWithTwoBtn extends LinearLayout {

    public interface OnLeftClickListener {
        void onLeftClick();
    }

    public interface OnRightClickListener {
        void onRightClick();
    }

    private ImageView leftButton;
    private ImageView rightButton;

    public RightTileWithTwoBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        leftButton = (ImageView) findViewById(R.id.common_right_title_left_btn);
        rightButton = (ImageView) findViewById(R.id.common_right_title_right_btn);
    }

    public void setLeftImgRes(int resId) {
        leftButton.setImageResource(resId);
    }

    public void setRightImgRes(int resId) {
        rightButton.setImageResource(resId);
    }

    public void setRightBtnVisible(int visibility) {
        rightButton.setVisibility(visibility);
    }

    public void setOnLeftClickListener(final OnLeftClickListener listener) {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLeftClick();
            }
        });
    }

    public void setOnRightClickListener(final OnRightClickListener listener) {
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRightClick();
            }
        });
    }
}
