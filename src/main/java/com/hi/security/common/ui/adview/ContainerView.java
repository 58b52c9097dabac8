package com.hi.security.common.ui.adview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A stack of three sliding cards. The front card is swiped away sideways and goes to the back of
 * the stack, bound to the next position.
 */
public class ContainerView extends FrameLayout {
    private static final int CARDS = 3;

    public interface CardListener {
        void onBindCard(SlidingCard card, int position);

        void onCardSwiped();
    }

    private CardListener listener;
    private int nextPosition;
    private float downX;

    public ContainerView(Context context) {
        super(context);
    }

    public ContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds the stack; the activity binds each card as a CardListener.
     */
    public void setup(Activity activity, int layoutId, int contentId) {
        listener = (CardListener) activity;
        removeAllViews();
        nextPosition = 0;
        for (int i = 0; i < CARDS; i++) {
            SlidingCard card = new SlidingCard(getContext(), layoutId, contentId);
            // Later cards go behind: the front card is the last child
            addView(card, 0);
            listener.onBindCard(card, nextPosition++);
        }
        layoutStack();
    }

    /** Cards further back sit a little lower and narrower. */
    private void layoutStack() {
        for (int i = 0; i < getChildCount(); i++) {
            int depth = getChildCount() - 1 - i;
            getChildAt(i).setTranslationY(depth * 12f * getResources().getDisplayMetrics().density);
            getChildAt(i).setScaleX(1f - depth * 0.05f);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > getWidth() / 8f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(ev.getX() - downX) > getWidth() / 4f) {
            swipe();
        }
        return true;
    }

    private void swipe() {
        if (getChildCount() == 0 || listener == null) {
            return;
        }
        SlidingCard front = (SlidingCard) getChildAt(getChildCount() - 1);
        removeView(front);
        listener.onCardSwiped();
        addView(front, 0);
        listener.onBindCard(front, nextPosition++);
        layoutStack();
    }
}
