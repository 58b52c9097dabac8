/*
 * A send control with two faces. NORMAL shows the send button. SENDING hides it and shows a
 * sending layout with a spinning loader. Changes happen only through setState, which acts only
 * when the state differs. Click listeners go to the inner button, so setOnClickListener works only
 * after inflation has finished and has no effect while the button is hidden.
 */
package com.sytadex.go.feedback.widget;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.ResourceLoader;
import unnamed.SendState;

public class FeedbackSendButton extends FrameLayout {
	private Button normalButton;
	private LinearLayout sendingLayout;
	private RoteLoadView loadView;
	private SendState state;
	
	public FeedbackSendButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		state = SendState.NORMAL;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		normalButton = (Button) findViewWithTag("feedback_send_btn_normal");
		normalButton.setText(ResourceLoader.getString("feedback_send_mail"));
		StateListDrawable stateListDrawable = ResourceLoader.createStateList(ResourceLoader.getDrawable("feedback_btn_blue_light.9.png"), null,
				ResourceLoader.getDrawable("feedback_btn_blue.9.png"));
		normalButton.setBackgroundDrawable(stateListDrawable);
		
		sendingLayout = (LinearLayout) findViewWithTag("feedback_send_btn_send");
		sendingLayout.setBackgroundDrawable(ResourceLoader.getDrawable("feedback_comit_send_bg.9.png"));
		loadView = (RoteLoadView) findViewWithTag("feedback_anim_send");
		// Hiding the loader also stops its rotation, because RoteLoadView clears its animation
		// when not visible.
		loadView.setVisibility(GONE);
		TextView sendingText = (TextView) findViewWithTag("feedback_send_mail_sending");
		sendingText.setText(ResourceLoader.getString("feedback_send_mail_sending"));
	}
	
	public final void setState(SendState state) {
		// The constructor starts at NORMAL, so an initial setState(NORMAL) is skipped and the
		// inflated visibilities must already match that state.
		if (state != this.state) {
			this.state = state;
			if (state == SendState.NORMAL) {
				normalButton.setVisibility(VISIBLE);
				sendingLayout.setVisibility(GONE);
				// The loader is hidden together with the layout so its endless rotation stops.
				loadView.setVisibility(GONE);
			} else if (state == SendState.SENDING) {
				sendingLayout.setVisibility(VISIBLE);
				loadView.setVisibility(VISIBLE);
				normalButton.setVisibility(GONE);
			}
		}
	}
	
	public final SendState getState() {
		return state;
	}
	
	public final Button getNormalButton() {
		return normalButton;
	}
	
	@Override
	public void setOnClickListener(final View.OnClickListener listener) {
		normalButton.setOnClickListener(listener);
	}
}
