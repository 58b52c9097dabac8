/*
 * A first-run privacy screen with a slogan, a start button, a policy link and an
 * experience-program checkbox. The last three stay hidden until a staggered slide-and-fade
 * entrance runs 500 ms after creation. Pressing start stores the checkbox choice, marks privacy
 * agreed, posts a PrivacyChangedEvent and closes. Back without agreement calls exitAll. Each show
 * and click is reported to StatisticsUploader, and clickType remembers the last link used so the
 * back report can carry it.
 */
package com.hi.security.privacy;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.hi.security.R;
import com.hi.security.activity.BaseActivity;
import com.hi.security.application.SecurityApplication;

import android.support.v4.view.animation.PathInterpolatorCompat;
import unnamed.PrivacyChangedEvent;
import unnamed.PrivacyUtil;
import unnamed.Statistics101Bean;
import unnamed.StatisticsUploader;

public class PrivacyActivity extends BaseActivity implements View.OnClickListener {

	private TextView startButton;
	private TextView privatePolicyText;
	private View iconView;
	private TextView descText;
	private TextView joinUepText;
	private View joinUepContainer;
	private CheckBox joinUepCheckBox;
	/**
	 * "0" means no link has been clicked yet, "1" the policy link and "2" the experience link, and
	 * trackBackClick sends it as the entrance.
	 */
	private String clickType = "0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy);
		privatePolicyText = (TextView) findViewById(R.id.private_policy_tv);
		// These three start invisible because playEnterAnimations makes them visible as it
		// animates them in.
		privatePolicyText.setVisibility(View.INVISIBLE);
		startButton = (TextView) findViewById(R.id.start_btn);
		startButton.setVisibility(View.INVISIBLE);
		iconView = findViewById(R.id.icon);
		descText = (TextView) findViewById(R.id.desc);
		joinUepContainer = findViewById(R.id.join_uep_container);
		joinUepContainer.setVisibility(View.INVISIBLE);
		joinUepCheckBox = (CheckBox) findViewById(R.id.join_uep_cb);
		// The experience program starts opted in, and its state is read only when start is
		// pressed.
		joinUepCheckBox.setChecked(true);
		joinUepText = (TextView) findViewById(R.id.join_uep_tv);
		joinUepText.setOnClickListener(this);
		privatePolicyText.setOnClickListener(this);
		startButton.setOnClickListener(this);
		joinUepCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
			}
		});
		updateButtonState(true);
		// The delay lets the layout appear before the animations begin.
		SecurityApplication.postDelayed(new Runnable() {
			@Override
			public void run() {
				playEnterAnimations();
			}
		}, 500L);
		refreshTexts();
		trackShow();
	}

	@Override
	public void onClick(View view) {
		if (view.equals(privatePolicyText)) {
			clickType = "1";
			openPolicy();
		} else if (view.equals(joinUepText)) {
			clickType = "2";
			openUep();
		} else if (view.equals(startButton)) {
			// Saved before the agree flag and the event, so both choices are stored by the time
			// PrivacyChangedEvent is posted.
			PrivacyUtil.setDataCollection(joinUepCheckBox.isChecked());
			PrivacyUtil.agreePrivacy();
			SecurityApplication.postEvent(new PrivacyChangedEvent());
			prepareStart();
			finish();
			// Runs after finish(), which only schedules the close, so the report still goes out.
			trackEnterClick();
		}
	}

	private void trackEnterClick() {
            Statistics101Bean bean = Statistics101Bean.create();
            bean.operateId = "start_enter_cli";
		// Uses upload101 with true rather than upload101Bean, unlike the other reports here.
		StatisticsUploader.upload101(bean, true);
	}

	private void trackShow() {
                Statistics101Bean bean = Statistics101Bean.create();
                bean.operateId = "start_show";
		StatisticsUploader.upload101Bean(bean);
	}

	private void trackLinkClick(boolean isUep) {
                Statistics101Bean bean = Statistics101Bean.create();
                bean.operateId = "start_link_cli";
                // The entrance is "1" for the policy link and "2" for the experience link, the
                // same codes clickType stores.
                bean.entrance = isUep ? "2" : "1";
		StatisticsUploader.upload101Bean(bean);
	}

	private void trackBackClick() {
                Statistics101Bean bean = Statistics101Bean.create();
                bean.operateId = "start_back";
                bean.entrance = clickType;
		StatisticsUploader.upload101Bean(bean);
	}

	/**
	 * The policy and experience strings are passed through Html.fromHtml, so their markup renders
	 * in the TextViews.
	 */
	public void refreshTexts() {
		descText.setText(R.string.common_slogan);
		startButton.setText(R.string.private_start);
		privatePolicyText.setText(Html.fromHtml(getString(R.string.privacy_start_by_agree_policy)));
		joinUepText.setText(Html.fromHtml(getString(R.string.private_join_uep)));
	}

	@Override
	protected void onDestroy() {
		// Posting on destroy lets listeners such as PrivacyGuardActivity re-check agreement
		// however this screen closes.
		SecurityApplication.postEvent(new PrivacyChangedEvent());
		super.onDestroy();
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// Leaving by Home also reports a back event with the current clickType.
		trackBackClick();
	}

	@Override
	public void onBackPressed() {
		trackBackClick();
		// Without agreement, back calls exitAll instead of returning to the previous screen.
		if (!PrivacyUtil.isPrivacyAgreed()) {
			 exitAll();
		} else {
			super.onBackPressed();
		}
		// Posted after either branch, so waiting screens re-check the agreement.
		SecurityApplication.postEvent(new PrivacyChangedEvent());
	}

	@Override
	protected void onExit() {
		SecurityApplication.postEvent(new PrivacyChangedEvent());
		finish();
		super.onExit();
	}

	/**
	 * The selected state styles the policy text, and enabled lets start be tapped.
	 */
	private void updateButtonState(boolean enable) {
		privatePolicyText.setSelected(enable);
		startButton.setEnabled(enable);
	}

	private void prepareStart() {

	}

	private void openPolicy() {
		PrivacyUtil.openPrivacyPolicy(this);
		trackLinkClick(false);
	}

	private void openUep() {
		PrivacyUtil.openUserExperience(this);
		trackLinkClick(true);
	}

	private AnimationSet createEnterAnimation() {
		AnimationSet animationSet = new AnimationSet(getApplicationContext(), null);
		// Slides up from one parent height below into place, with no horizontal move.
		TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,//Start X
				Animation.RELATIVE_TO_SELF, 0.0f, // End X
				Animation.RELATIVE_TO_PARENT, 1.0f,//Start y
				Animation.RELATIVE_TO_PARENT, 0.0f//End y
		);
		translate.setDuration(1500);
		AlphaAnimation alpha = new AlphaAnimation(0, 1);
		alpha.setDuration(1500);
		animationSet.addAnimation(translate);
		animationSet.addAnimation(alpha);
		// Control points (0,1) and (0,1) make the motion rise fast and then ease toward the end.
		animationSet.setInterpolator(PathInterpolatorCompat.create(0f, 1f, 0f, 1f));
		// Keeps the final frame, so the views stay in place and opaque after the animation ends.
		animationSet.setFillAfter(true);
		return animationSet;
	}

	private void playEnterAnimations() {
		View[] views = new View[]{
				startButton,
				joinUepContainer,
				privatePolicyText,
		};
		for (int i = 0; i < views.length; i++) {
			View view = views[i];
			view.setVisibility(View.VISIBLE);
			AnimationSet animationSet = createEnterAnimation();
			// Offsets of 0, 60 and 120 ms for the start button, the checkbox row and the policy
			// text make them rise one after another.
			animationSet.setStartOffset(i * 60);
			view.startAnimation(animationSet);
		}
	}
}
