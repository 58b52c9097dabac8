/*
 * Presents one virus record in a floating overlay window with close, uninstall and ignore actions.
 * The layout is inflated and its buttons wired at construction. The caller then sets the record
 * and the listener, and show adds the view to the window manager and fills in the icon, app name,
 * virus name and summary. The close, uninstall and ignore actions each upload a statistics event
 * and end in dismiss, which removes the window and then notifies the listener.
 */
package com.hi.security.function.virusmonitor.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.hi.security.R;
import com.hi.security.scan.result.bean.VirusBean;

import unnamed.AppUtils;
import unnamed.IgnorePopup;
import unnamed.ScanStateManager;
import unnamed.Statistics101Bean;
import unnamed.StatisticsUploader;
import unnamed.VirusNotifier;
import unnamed.WhitelistUtils;

/**
 * Floating view that presents apk virus info.
 */
public class VirusFloatView extends FrameLayout implements View.OnClickListener {
	
	interface RemovedListener {
		public void onRemoved();
	}
	
	private View contentView;
	private WindowManager.LayoutParams layoutParams;
	private WindowManager windowManager = null;
	/**
	 * Keeps show from adding the view to the window manager twice; dismiss resets it.
	 */
	private boolean shown = false;
	private VirusBean virusBean;
	private RemovedListener removedListener;

	public VirusFloatView(Context context) {
		super(context);
		initViews();
	}

	public VirusFloatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public VirusFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}
	
	public void setVirusInfo(VirusBean bean) {
		virusBean = bean;
	}
	
	public void setRemovedListener(RemovedListener listener) {
		removedListener = listener;
	}

	private void initViews() {
		contentView = View.inflate(getContext(), R.layout.dialog_virus, null);
		contentView.findViewById(R.id.tv_dialog_virus_close).setOnClickListener(this);
		contentView.findViewById(R.id.tv_dialog_virus_uninstall).setOnClickListener(this);
		contentView.findViewById(R.id.iv_more).setOnClickListener(this);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Acting only on the key's release dismisses the dialog once per back press; the key-down
		// event goes to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			dismiss();
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_dialog_virus_close: {

			Statistics101Bean event = new Statistics101Bean();
			// Every dialog action reports vir_box_pop, and the entrance tells them apart: 1 for
			// uninstall, 2 for close and 3 for ignore.
			event.operateId = "vir_box_pop";
			event.entrance = "2";
			event.remark = buildReportInfo();
			StatisticsUploader.upload101Bean(event);

			dismiss();
			break;
		}

		case R.id.tv_dialog_virus_uninstall: {

			Statistics101Bean event = new Statistics101Bean();
			event.operateId = "vir_box_pop";
			event.entrance = "1";
			event.remark = buildReportInfo();
			StatisticsUploader.upload101Bean(event);

			// Asks the system to uninstall the package named in the record. This branch reads
			// virusBean.packageName directly, so it needs a record set through setVirusInfo.
			Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + virusBean.packageName));
			getContext().startActivity(uninstallIntent);
			dismiss();
			break;
		}

		case R.id.iv_more: {
			// The popup is anchored at the more icon. Choosing ignore whitelists the app, cancels
			// its notification, reports the event and closes the dialog.
			final IgnorePopup delegatePopup = new IgnorePopup(getContext());
			delegatePopup.setIgnoreListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (virusBean != null) {
						WhitelistUtils.addIgnored(getContext(), virusBean);
						VirusNotifier.getInstance().cancelNotification(virusBean.packageName);
					}
					ScanStateManager.getInstance().getState();

					Statistics101Bean event = new Statistics101Bean();
					event.operateId = "vir_box_pop";
					event.entrance = "3";
					event.remark = buildReportInfo();
					StatisticsUploader.upload101Bean(event);

					dismiss();
				}
			});
			delegatePopup.show(contentView.findViewById(R.id.iv_more));
			break;
		}
		default:
			break;
		}
		
	}
	
	public void show() {
		if (!shown) {
			Context context = getContext().getApplicationContext();
			if (windowManager == null) {
				windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			}
			if (layoutParams == null) {
				layoutParams = new WindowManager.LayoutParams();
				// An overlay window (a system alert before API 26) needs the overlay permission. Without FLAG_NOT_FOCUSABLE
				// the window takes focus, so back presses reach dispatchKeyEvent.
				layoutParams.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
				layoutParams.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
				layoutParams.format = PixelFormat.TRANSLUCENT;
				// The window is 90% of the screen width, so 1080 px gives 972.
				layoutParams.width = (int)(context.getResources().getDisplayMetrics().widthPixels * 0.9);
				layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
				layoutParams.gravity = Gravity.CENTER;
			}
			// contentView is inflated once and added again on every show. dismiss removes it, so a
			// later show can add it without the view already having a parent.
			addView(contentView);
			windowManager.addView(VirusFloatView.this, layoutParams);
			shown = true;
			// The fields are filled in after the window is added, and each filler returns early
			// when no record is set.
			loadIcon();
			showAppName();
			showVirusName();
			showSummary();
		}
	}
	
	/**
	 * Not guarded by shown: it relies on show having run, because windowManager is only assigned
	 * there and the view must be attached. The listener is called last, after the window is gone.
	 */
	public void dismiss() {
		removeView(contentView);
		windowManager.removeView(VirusFloatView.this);
		shown = false;
		if (removedListener != null) {
			removedListener.onRemoved();
		}
	}
	
	/**
	 * Prefixes each entry with "-" and ends it with a newline, so {"a", "b"} gives "-a\n-b\n"; a
	 * null array gives an empty string.
	 */
	private String formatDetails(String[] details) {
		StringBuilder summary = new StringBuilder();
		if (details != null) {
			for (String detail : details) {
				summary.append("-").append(detail).append("\n");
			}
		}
		return summary.toString();
	}
	
	private String buildReportInfo() {
		if (virusBean == null) {
			return "";
		}

		// Unlike NotificationClearReceiver.buildVirusKey, the middle field is the virus name and
		// the details use the dash-and-newline form.
		return virusBean.packageName
				+ "#"
				+ virusBean.virusName
				+ "#"
				+ formatDetails(virusBean.summary);
	}
	
	private void loadIcon() {
		if (contentView == null || virusBean == null) {
			return;
		}
		Drawable drawable = AppUtils.getAppIcon(getContext(), virusBean.packageName);
		if (drawable == null) {
			// Falls back to the bundled default icon when the app's icon cannot be obtained.
			drawable = getResources().getDrawable(R.drawable.ic_apk_default);
		}
		ImageView iconView = (ImageView)contentView.findViewById(R.id.iv_virus_apk_icon);
		iconView.setImageDrawable(drawable);
	}

	private void showAppName() {
		if (contentView == null || virusBean == null) {
			return;
		}
		// An empty app name falls back to the package name.
		if (TextUtils.isEmpty(virusBean.appName)) {
			((TextView)contentView.findViewById(R.id.tv_apk_name)).setText(virusBean.packageName);
		} else {
			((TextView)contentView.findViewById(R.id.tv_apk_name)).setText(virusBean.appName);
		}
	}

	private void showVirusName() {
		if (contentView == null || virusBean == null) {
			return;
		}

		// Without a virus name, the summary title and summary swap colours and the name line is
		// hidden; with a name, it is shown in parentheses.
		if (TextUtils.isEmpty(virusBean.virusName)) {
			((TextView)contentView.findViewById(R.id.tv_virus_summary_title))
					.setTextColor(getContext().getResources().getColor(R.color.apk_monitor_dialog_name));
			((TextView)contentView.findViewById(R.id.tv_virus_summary))
					.setTextColor(getContext().getResources().getColor(R.color.apk_monitor_dialog_virus));
			contentView.findViewById(R.id.tv_virus_name).setVisibility(View.GONE);
		} else {
			((TextView)contentView.findViewById(R.id.tv_virus_summary_title))
					.setTextColor(getContext().getResources().getColor(R.color.apk_monitor_dialog_virus));
			((TextView)contentView.findViewById(R.id.tv_virus_summary))
					.setTextColor(getContext().getResources().getColor(R.color.apk_monitor_dialog_name));

			((TextView)contentView.findViewById(R.id.tv_virus_name)).setText("(" + virusBean.virusName + ")");
		}
	}
	
	private void showSummary() {
		if (contentView == null || virusBean == null) {
			return;
		}

		String summary = formatDetails(virusBean.summary);
		// An empty result, from a null or empty summary array, hides the summary views and shows
		// the advice block instead. Any entry, even an empty one, yields at least "-\n", so the
		// summary is shown.
		if (TextUtils.isEmpty(summary)) {
			contentView.findViewById(R.id.tv_virus_summary_title).setVisibility(View.GONE);
			contentView.findViewById(R.id.tv_virus_summary).setVisibility(View.GONE);
			contentView.findViewById(R.id.ll_virus_advice).setVisibility(View.VISIBLE);
		} else {
			contentView.findViewById(R.id.ll_virus_advice).setVisibility(View.GONE);
			((TextView)contentView.findViewById(R.id.tv_virus_summary)).setText(summary);
		}
	}
	
}
