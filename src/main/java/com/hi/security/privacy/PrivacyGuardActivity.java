/*
 * Base for screens that should follow privacy agreement. On create it opens PrivacyActivity if
 * agreement is still missing, and it closes itself when a PrivacyChangedEvent arrives while still
 * not agreed. Setting the intent extra extra_need_check_agree_privacy to false skips the check.
 */
package com.hi.security.privacy;

import android.content.Intent;
import android.os.Bundle;

import com.hi.security.activity.BaseActivity;
import com.hi.security.application.SecurityApplication;

import unnamed.PrivacyChangedEvent;
import unnamed.PrivacyUtil;

public class PrivacyGuardActivity extends BaseActivity {

	// Closes this screen when a privacy event arrives while the policy is still not agreed
	private final Object privacyListener = new Object() {
		public void onEventMainThread(PrivacyChangedEvent event) {
			if (!PrivacyUtil.isPrivacyAgreed()) {
				finish();
			}
		}
	};

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Registered before the check, so an event posted by PrivacyActivity reaches this screen,
        // and unregistered again in onDestroy.
        SecurityApplication.getEventBus().register(privacyListener);
        Intent intent = getIntent();
        // Defaults to checking when the intent or the extra is missing.
        boolean needCheckPrivacy = true;
        if (intent != null) {
            needCheckPrivacy = intent.getBooleanExtra("extra_need_check_agree_privacy", true);
        }
        if (needCheckPrivacy) {
            startPrivacyIfNeeded();
        }
    }

    @Override
	public void onDestroy() {
		SecurityApplication.getEventBus().unregister(privacyListener);
		super.onDestroy();
    }


    private void startPrivacyIfNeeded() {
		if (!PrivacyUtil.isPrivacyAgreed()) {
			startActivity(new Intent(this, PrivacyActivity.class));
		}
	}

}
