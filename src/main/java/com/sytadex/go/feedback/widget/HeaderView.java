/*
 * A title bar that inflates its layout and applies its drawables in the constructor. A tap on the
 * back area finishes the activity passed to setContext. Until setContext is called, the back
 * control does nothing.
 */
package com.sytadex.go.feedback.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.ResourceLoader;

public class HeaderView extends FrameLayout implements OnClickListener {
	private Context context;
	private TextView titleView;
	private View backView;
	
	public HeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View titleLayout = ResourceLoader.inflateLayout("page_title_view.xml");
		titleLayout.setBackgroundDrawable(ResourceLoader.getDrawable("desk_setting_title_topbar.9.png"));
		addView(titleLayout);
		backView = titleLayout.findViewWithTag("back_layout");
		StateListDrawable stateListDrawable = ResourceLoader.createStateList(ResourceLoader.getDrawable("change_icon_tab_press.9.png"), null, null);
		backView.setBackgroundDrawable(stateListDrawable);
		ImageView imageView = (ImageView) titleLayout.findViewWithTag("title_image");
		imageView.setImageDrawable(ResourceLoader.getDrawable("theme_detail_back.png"));
		ImageView lineView = (ImageView) titleLayout.findViewWithTag("line");
		lineView.setImageDrawable(ResourceLoader.getDrawable("desk_setting_gree_line.png"));
		titleView = (TextView) titleLayout.findViewWithTag("title_name");
		backView.setOnClickListener(this);
	}

	public final void setTitle(String title) {
		titleView.setText(title);
	}
	
	/**
	 * The context must be an Activity, since onClick casts it to one before finishing.
	 */
	public final void setContext(Context context) {
		this.context = context;
	}
	
	@Override
	public void onClick(View view) {
		if (view == backView && context != null) {
			((Activity) context).finish();
		}
	}
}
