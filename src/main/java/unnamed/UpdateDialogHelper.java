/*
 * Checks for an app update when created and can show an update dialog that sends the user to the
 * store. showUpdateDialog replaces any earlier dialog and posts an UpdateTask. A second later the
 * task builds the dialog from stored preferences and shows it only if the activity is still alive.
 * The button handlers record in preferences whether the user deferred or cancelled. When
 * update_way is 1, the negative button is hidden and the negative handler finishes the activity.
 * dialogShowing is set when a dialog is scheduled and cleared by each handler.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.hi.security.R;

import java.lang.ref.WeakReference;

public class UpdateDialogHelper {
	/**
	 * Weak so the helper does not keep the activity alive; get() can return null once the activity
	 * is gone.
	 */
	private WeakReference<Activity> activityRef;
	private boolean dialogShowing;
	private UpdateTask updateTask;
	private AlertDialogBuilder dialog;
	private final Handler handler = new Handler();

	public UpdateDialogHelper(Activity activity) {
		activityRef = new WeakReference<Activity>(activity);
		checkUpdateRequired();
	}

	private void checkUpdateRequired() {
		boolean needCheckUpdate = UpdateChecker.needsCheck();
		if (needCheckUpdate) {
			new UpdateChecker().check();
		}

	}

	public void showUpdateDialog() {
		boolean shouldPresent = UpdateChecker.shouldShowUpdate();
		if (!shouldPresent) {
			return;
		}
		dialogShowing = true;
		final int delayMillis = 1000; // 延时显示

		// An earlier dialog is dismissed if shown, or its pending task is removed, so only the
		// newest one is posted.
		if(dialog != null) {
			if(dialog.isShowing()) {
				dialog.dismiss();
			} else {
				handler.removeCallbacks(updateTask);
			}
		}

		dialog = new AlertDialogBuilder(activityRef.get(), false);
		updateTask = new UpdateTask(dialog, activityRef.get());
		handler.postDelayed(updateTask, delayMillis);
	}

	class UpdateTask implements Runnable {
		private AlertDialogBuilder dialog;
		private Context context;
		private PreferenceStore prefs;
		

		public UpdateTask(AlertDialogBuilder dialog, Context context) {
			this.dialog = dialog;
			this.context = context;
			this.prefs = AppComponents.getInstance().getPreferences();
		}

		@Override
		public void run() {
			final int dialogHeight = (int) context.getResources().getDimension(
					R.dimen.dialog_update_height);
			dialog.setContentHeight(dialogHeight);
			dialog.setTitleText(R.string.update_notice);

			// 设置button1 文字
			boolean updateLater = prefs.getBoolean(
					"update_version_later", false);
			// The first dialog offers "later"; once update_version_later is stored, the same
			// button reads as cancel.
			if (!updateLater) {
				dialog.setCancelText(R.string.update_later);
			} else {
				dialog.setCancelText(R.string.update_cancel);
			}

			// 根据配置去掉button1
			int updateWay = prefs.getInt("update_way",
					2);
			if (updateWay == 1) {
				dialog.hideNegativeButton();
			}

			dialog.setConfirmText(R.string.update_update);
			String content = prefs.getString(
					"update_version_detail", "");
			dialog.setFirstMessage(content);

			dialog.setButtonListener(new BaseDialog.UpdateDialogCallback() {
				@Override
				public void onPositiveClick() {
					PreferenceStore prefs = AppComponents.getInstance().getPreferences();
					// Outside mode 1, a confirm also counts as a deferral and stores its time.
					if (prefs.getInt("update_way",
							2) != 1) {
						prefs.putBoolean("update_version_later", true);
						prefs.putLong("update_version_later_time",
								System.currentTimeMillis());
					}
					gotoGP(context, prefs);
					// onClose then runs too: outside mode 1 it finds update_version_later already
					// set and stores update_version_cancel, while in mode 1 it stores the deferral
					// and its time.
					onClose();
					dialogShowing = false;
				}

				@Override
				public void onClose() {
					PreferenceStore prefs = AppComponents.getInstance().getPreferences();
					// The first close stores the deferral and its time; a close after that stores
					// the cancel flag.
					if (prefs.getBoolean(
							"update_version_later", false)) {
						prefs.putBoolean(
								"update_version_cancel", true);
					} else {
						prefs.putBoolean("update_version_later",
								true);
						prefs.putLong(
								"update_version_later_time",
								System.currentTimeMillis());
					}
					
					dialogShowing = false;
				}

				@Override
				public void onNegativeClick() {
					PreferenceStore prefs = AppComponents.getInstance().getPreferences();
					if (prefs.getInt("update_way",
							2) != 1) {
						if (prefs.getBoolean(
								"update_version_later", false)) {
							prefs.putBoolean(
									"update_version_cancel",
									true);
						} else {
							prefs.putBoolean(
									"update_version_later", true);
							prefs.putLong(
									"update_version_later_time",
									System.currentTimeMillis());
						}
					} else { // 强制更新
						if (activityRef != null) {
							if (activityRef.get() != null) {
								activityRef.get().finish();
							}
						}
					}
					
					dialogShowing = false;
				}
			});

			if (activityRef.get() != null && !activityRef.get().isFinishing()) {
				dialog.show();
				StatisticsUploader.uploadOperate("up_box_pop");
			}
		}
	}

	private void gotoGP(Context context, PreferenceStore prefs) {
		// Falls back to the store page of the app's own package when no URL is stored; setPackage
		// limits the view to the Play Store app.
		Uri uri = Uri.parse(prefs.getString(
				"update_gp_url",
				"market://details?id=com.hi.security"));
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setPackage("com.android.vending");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// Without a store app the activity is finished; the click statistic is uploaded either
			// way.
			if (activityRef != null && activityRef.get() != null) {
				activityRef.get().finish();
			}
		}
		StatisticsUploader.uploadOperate("up_box_cli");
	}

	public boolean isDialogShowing() {
		return dialogShowing;
	}
}
