/*
 * A single attachment tile with two faces: SHOW displays a thumbnail with a remove control, and
 * ADD displays an add control. setState swaps the visibility of the two sublayouts. Both controls
 * send their clicks to onClick, which passes the current state and path to the listener, so the
 * listener decides by state whether to add or delete. setSize should come before setImagePath,
 * because the decode uses the stored size as its target.
 */
package com.sytadex.go.feedback.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;

import unnamed.BitmapUtils;
import unnamed.ChooceListener;
import unnamed.ChooceState;
import unnamed.ResourceLoader;

public class FeedbackChooceView extends FrameLayout implements OnClickListener {
	private ChooceState state;
	private View showView;
	private ImageView imageView;
	private ImageView removeButton;
	private View addLayout;
	private ImageView addButton;
	private ChooceListener listener;
	private String imagePath;
	private int size;
	private boolean enabled = true;
	
	public FeedbackChooceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The state is set to SHOW without touching visibility, so a later setState(SHOW) on a
		// fresh tile does nothing and the inflated visibility stands.
		state = ChooceState.SHOW;
		showView = findViewWithTag("feedback_chooce_show_view");
		imageView = (ImageView) findViewWithTag("feedback_chooce_image");
		ImageView bgView = (ImageView) findViewWithTag("feedback_chooce_remove");
		bgView.setImageDrawable(ResourceLoader.getDrawable("feedback_chooce_image_bg.9.png"));
		removeButton = (ImageView) findViewWithTag("feedback_chooce_remove");
		removeButton.setImageDrawable(ResourceLoader.getDrawable("feedback_chooce_image_closed.png"));
		removeButton.setOnClickListener(this);
		
		addLayout = findViewWithTag("feedback_chooce_add");
		addButton = (ImageView) findViewWithTag("feedback_chooce_add_btn");
		addButton.setImageDrawable(ResourceLoader.getDrawable("feedback_chooce_image_add.png"));
		addLayout.setOnClickListener(this);
	}
	
	public final void setSize(int size) {
		this.size = size;
	}
	
	public final void setImagePath(String path) {
		// This is a reference comparison. The same String instance skips the decode, while an
		// equal string from a different instance decodes again.
		if (imagePath != path) {
			this.imagePath = path;
			Bitmap decodeSampledBitmap = BitmapUtils.decodeSampledBitmap(path, this.size, this.size);
			imageView.setImageBitmap(decodeSampledBitmap);
			setState(ChooceState.SHOW);
		}
	}
	
	public final void setListener(ChooceListener listener) {
		this.listener = listener;
	}
	
	public final String getImagePath() {
		return imagePath;
	}
	
	public final void setState(ChooceState state) {
		if (this.state != state) {
			this.state = state;
			if (state == ChooceState.ADD) {
				showView.setVisibility(GONE);
				addLayout.setVisibility(VISIBLE);
			} else if (state == ChooceState.SHOW) {
				addLayout.setVisibility(GONE);
				showView.setVisibility(VISIBLE);
			}
		}
	}
	
	public final ChooceState getState() {
		return state;
	}
	
	@Override
	public void onClick(View view) {
		// A disabled tile, or one without a listener, ignores clicks.
		if (enabled && listener != null) {
			listener.onChooceAction(state, imagePath);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
