/*
 * Shows a guide screen while the notification listener is off, and moves on to the notification
 * manager once it is on. Each resume checks the listener and then, whether or not it is on, starts
 * GuardService with the value 9 and no extra.
 */
package com.hi.security.notification;

import android.content.Intent;
import android.os.Bundle;

import com.hi.security.R;
import com.hi.security.activity.BaseActivity;
import com.hi.security.application.SecurityApplication;
import com.hi.security.service.GuardService;

import unnamed.AppUtils;
import unnamed.NotificationGuideHelper;
import unnamed.StatisticsUploader;

public class NotificationGuideActivity extends BaseActivity {
	private NotificationGuideHelper guideHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_guide);
		guideHelper = new NotificationGuideHelper(this);
		StatisticsUploader.uploadOperate("notice_guide_show");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the helper created in onCreate, so the two calls pair up over the activity's
		// life.
		guideHelper.release();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on resume, so coming back from system settings with access granted moves
		// straight on, and finish() drops this guide from the back stack.
		if (AppUtils.isNotificationListenerEnabled(this)) {
			StatisticsUploader.uploadOperate("notice_aut_click");
			startActivity(new Intent(this, NotificationManagerActivity.class));
			finish();
		}
		Intent startNotification = GuardService.createIntent(SecurityApplication.getInstance(),9,null);
		SecurityApplication.getInstance().startService(startNotification);
	}
}
