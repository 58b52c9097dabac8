/*
 * Shows floating virus dialogs one at a time. The launching intent's virus is shown at once, and
 * viruses delivered later through onNewIntent wait in a list. Each time the current float view is
 * removed, its listener call shows the oldest waiting virus or, when none are left, finishes the
 * activity. A close event on the bus also finishes it.
 */
package com.hi.security.function.virusmonitor.view;

import android.content.Intent;
import android.os.Bundle;

import com.hi.security.activity.BaseActivity;
import com.hi.security.application.SecurityApplication;
import com.hi.security.scan.result.bean.VirusBean;

import java.util.ArrayList;
import java.util.List;

import unnamed.VirusDialogCloseEvent;

/**
 * Shows the virus dialogs one after another.
 */
public class VirusDialogActivity extends BaseActivity implements VirusFloatView.RemovedListener {

	/**
	 * Holds the waiting viruses in arrival order; the dialog on screen is not in this list.
	 */
	private List<VirusBean> virusQueue = new ArrayList<VirusBean>();
	private VirusFloatView floatView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// When the intent carries no virus, extractVirusBean has already called finish, but the
		// bus registration below still runs and is undone in onDestroy.
		VirusBean bean = extractVirusBean(intent);
		if (bean != null) {
			showVirusDialog(bean);
		}

		SecurityApplication.getEventBus().register(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null && intent.hasExtra("extra_virus_info")) {
			VirusBean bean = intent.getParcelableExtra("extra_virus_info");
			if (bean != null) {
				virusQueue.add(bean);
			}
		}
	}

	@Override
	public void onRemoved() {
		if (virusQueue.size() > 0) {
			// Shows the head of the list before removing it, so the list is served first in, first
			// out.
			showVirusDialog(virusQueue.get(0));
			virusQueue.remove(0);
		} else {
			finish();
		}
	}

	private void showVirusDialog(VirusBean bean) {
		VirusFloatView view = new VirusFloatView(this);
		floatView = view;
		view.setRemovedListener(this);
		view.setVirusInfo(bean);
		view.show();
	}
	
	private VirusBean extractVirusBean(Intent intent) {
		VirusBean bean = null;
		
		if (intent == null) {
			finish();
			return bean;
		}
		
		Bundle extras = intent.getExtras();
		if (extras == null) {
			finish();
			return bean;
		}

		bean = extras.getParcelable("extra_virus_info");
		if (bean == null) {
			finish();
			return bean;
		} else {
			extras.clear();
		}
		
		return bean;
	}

	public void onEventMainThread(VirusDialogCloseEvent event) {
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		SecurityApplication.getEventBus().unregister(this);
		// a dialog still shown leaves with the screen, without showing the next one
		if (floatView != null && floatView.isShown()) {
			floatView.setRemovedListener(null);
			floatView.dismiss();
		}
	}
	
}
