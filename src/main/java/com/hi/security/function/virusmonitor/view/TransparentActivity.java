/*
 * Runs the safe-open action of a virus notification. It records a statistics event, launches the
 * named app when the package manager has a launch intent for it, and then finishes.
 */
package com.hi.security.function.virusmonitor.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import unnamed.Statistics101Bean;
import unnamed.StatisticsUploader;

/**
 * Handles the safe-open action from a virus notification by launching the app.
 */
public class TransparentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent i = getIntent();
		String action = null;
		if (i != null) {
			action = i.getAction();
		}
		if (action != null && action.equals("com.hi.security.action.notification.safeopen")) {
			String packageName = i.getStringExtra("extra_key_package_name");
			if (packageName != null) {

				Statistics101Bean event = new Statistics101Bean();
				event.operateId = "vir_bom_pop";
				event.entrance = "1";
				// The event is uploaded before the launch intent is looked up, so it is sent even
				// when the package has no launch intent.
				StatisticsUploader.upload101Bean(event);

				PackageManager pm = getPackageManager();
				Intent intent = pm.getLaunchIntentForPackage(packageName);
				if (intent != null) {
					startActivity(intent);
				}
			}
		}
		
		finish();
	}
	
}
