package com.hi.security.common.ui.adview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * One card of a ContainerView stack, holding an inflated card layout.
 */
public class SlidingCard extends FrameLayout {
    private final View contentView;

    public SlidingCard(Context context, int layoutId, int contentId) {
        super(context);
        LayoutInflater.from(context).inflate(layoutId, this, true);
        contentView = findViewById(contentId);
    }

    public View getContentView() {
        return contentView;
    }
}
