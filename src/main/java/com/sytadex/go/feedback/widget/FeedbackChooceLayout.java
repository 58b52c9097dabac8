/*
 * Manages a row of up to four image tiles for feedback attachments. Tiles report clicks back
 * through onChooceAction. addImage fills the trailing add tile with a picture, then appends a
 * fresh add tile while the row has room. An add-tile click is forwarded to the activity's own add
 * button, and a picture-tile click removes that tile. The activity's addImageView is hidden while
 * the row holds tiles and shown again once it is empty. getSelectedImages reads the paths back
 * from the tiles.
 */
package com.sytadex.go.feedback.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sytadex.go.feedback.fdbk.FeedbackActivity;
import com.hi.security.application.SecurityApplication;

import unnamed.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChooceListener;
import unnamed.ChooceState;
import unnamed.ResourceLoader;

public class FeedbackChooceLayout extends LinearLayout implements ChooceListener {
	/**
	 * Fixed gap between tiles in pixels; three gaps separate four tiles, giving TOTAL_MARGIN.
	 */
	private static final int ITEM_MARGIN = DisplayUtil.dpToPx(24, SecurityApplication.getAppContext());
	private static final int TOTAL_MARGIN = ITEM_MARGIN * 3;
	
	private int itemSize;
	private FeedbackActivity activity;
	private List selectedImages;
	
	public FeedbackChooceLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemSize = 0;
		selectedImages = new ArrayList();
	}
	
	public final void setActivity(FeedbackActivity activity) {
		this.activity = activity;
	}
	
	public final void addImage(String path) {
		if (itemSize == 0) {
			// The tile size is worked out once, on the first add, from the row's measured width,
			// so the row must already be laid out. For example, a width of 1080 px with a 72 px
			// gap gives (1080 - 216) / 4 = 216 px per tile.
			itemSize = (getMeasuredWidth() - TOTAL_MARGIN) / 4;
		}
		FeedbackChooceView chooceView;
		int childCount = getChildCount();
		// On the first image the tile is created directly and the row gets a bottom margin. The
		// activity's add button is hidden because the row's own add tile replaces it.
		if (childCount == 0) {
			LinearLayout.LayoutParams layoutParams = (LayoutParams) getLayoutParams();
			layoutParams.bottomMargin = DisplayUtil.dpToPx(12, SecurityApplication.getAppContext());
			chooceView = (FeedbackChooceView) ResourceLoader.inflateLayout("feedback_view_chooce_image.xml");
			chooceView.setListener(this);
			chooceView.setSize(itemSize);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemSize, itemSize);
			params.rightMargin = ITEM_MARGIN;
			addView(chooceView, params);
			if (activity != null) {
				activity.addImageView.setVisibility(GONE);
			}
		} else {
			// With tiles present, the last child is always the add tile, so it is reused for the
			// new picture. As the fourth child it drops its right margin because nothing follows
			// it.
			chooceView = (FeedbackChooceView) getChildAt(childCount - 1);
			chooceView.setSize(itemSize);
			LinearLayout.LayoutParams layoutParams = (LayoutParams) chooceView.getLayoutParams();
			if (childCount == 4) {
				layoutParams.rightMargin = 0;
			} else {
				layoutParams.rightMargin = ITEM_MARGIN;
			}
		}
		// Setting a path switches the tile to SHOW, which turns the former add tile into a picture
		// tile.
		chooceView.setImagePath(path);
		
		// A new add tile is appended only below four children; with four pictures the row is full
		// and has none.
		if (getChildCount() < 4) {
			addAddButton();
		}
	}
	
	private void addAddButton() {
		FeedbackChooceView chooceView = (FeedbackChooceView) ResourceLoader.inflateLayout("feedback_view_chooce_image.xml");
		chooceView.setListener(this);
		chooceView.setState(ChooceState.ADD);
		addView(chooceView, new LinearLayout.LayoutParams(itemSize, itemSize));
	}

	@Override
	public final void onChooceAction(ChooceState state, String imagePath) {
		// An add-tile click takes the same path as tapping the activity's add button.
		if (state == ChooceState.ADD) {
			if (activity != null) {
				activity.onClick(activity.addImageView);
			}
		} else if (state == ChooceState.SHOW) {
			int childCount = getChildCount();
			// A full row holds no add button, so one is restored after a removal
			boolean needAddButton = false;
			// The row is full only when four children are present and the last one shows a picture
			// rather than the add control.
			if (childCount == 4) {
				FeedbackChooceView last = (FeedbackChooceView) getChildAt(childCount - 1);
				ChooceState lastState = last.getState();
				if (lastState == ChooceState.SHOW) {
					needAddButton = true;
				}
			}
			FeedbackChooceView deleteView = null;
			// Only the first tile whose path matches is removed, so a duplicated path loses one
			// tile per click.
			for (int i = 0; i < childCount; i++) {
				FeedbackChooceView chooceView = (FeedbackChooceView) getChildAt(i);
				if (imagePath.equals(chooceView.getImagePath())) {
					deleteView = chooceView;
					break;
				}
			}
			if (deleteView != null) {
				removeView(deleteView);
				// A single remaining child can only be the add tile, so the row is cleared, its
				// margin reset and the activity's add button shown again.
				if (getChildCount() == 1) {
					removeAllViews();
					LinearLayout.LayoutParams lp = (LayoutParams) getLayoutParams();
					lp.bottomMargin = 0;
					if (activity != null) {
						activity.addImageView.setVisibility(VISIBLE);
					}
				}
				if (needAddButton) {
					addAddButton();
				}
			}
			if (activity != null && getChildCount() == 0) {
				activity.addImageView.setVisibility(VISIBLE);
			}
		}
	}
	
	/**
	 * One list instance is cleared and refilled on every call, so a list returned earlier changes
	 * with later calls.
	 */
	public final List getSelectedImages() {
		if (!selectedImages.isEmpty()) {
			selectedImages.clear();
		}
		int childCount = getChildCount();
		for (int i = 0; i<childCount; i++) {
			FeedbackChooceView feedbackChooceView = (FeedbackChooceView) getChildAt(i);
			String imagePath = feedbackChooceView.getImagePath();
			// The add tile never receives a path, so it is skipped here.
			if (!TextUtils.isEmpty(imagePath)) {
				selectedImages.add(imagePath);
			}
		}
		return selectedImages;
	}
	
	public final void setItemsEnabled(boolean enabled) {
		int childCount = getChildCount();
		if (childCount > 0) {
			for (int i = 0; i < childCount; i++) {
				FeedbackChooceView feedbackChooceView = (FeedbackChooceView) getChildAt(i);
				// The tile's setEnabled only gates its click callback.
				feedbackChooceView.setEnabled(enabled);
			}
		}
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Children other than FeedbackChooceView are dropped without error.
		if (child instanceof FeedbackChooceView) {
			super.addView(child, index, params);
		}
	}

	@Override
	protected boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params, boolean preventRequestLayout) {
		return false;
	}
	
}
