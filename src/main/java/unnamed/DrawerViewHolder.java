/*
 * Binds the twelve text labels of the main navigation drawer to their views in the activity and
 * fills each one with its string resource. The constructor looks up every view by id through
 * ViewFinder and then calls execute. The labels are therefore already set when the holder is
 * returned, and execute can be run again later to reapply the same strings.
 */
package unnamed;

import android.widget.TextView;

import com.hi.security.R;
import com.hi.security.activity.BaseActivity;

public class DrawerViewHolder extends ActivityHandler {

    TextView appLockerText;
    TextView deepScanText;
    TextView notificationManagerText;
    TextView cleanJunkText;
    TextView safeBoxText;
    TextView appStoreText;
    TextView permissionScanText;
    TextView intruderText;
    TextView rateText;
    TextView feedbackText;
    TextView settingsText;
    TextView premiumEntranceText;

    /**
     * execute dereferences every field, so it is called only after all twelve lookups are done.
     * The activity's layout has to contain these ids before the holder is built.
     */
    protected DrawerViewHolder(BaseActivity activity) {
        super(activity);
        appLockerText = ViewFinder.find(activity, R.id.main_drawer_app_locker_text);
        deepScanText = ViewFinder.find(activity, R.id.main_drawer_deep_scan_text);
        notificationManagerText = ViewFinder.find(activity, R.id.main_drawer_notification_manager_text);
        cleanJunkText = ViewFinder.find(activity, R.id.main_drawer_clean_junk_text);
        safeBoxText = ViewFinder.find(activity, R.id.main_drawer_safe_box_text);
        appStoreText = ViewFinder.find(activity, R.id.main_drawer_app_store_text);
        permissionScanText = ViewFinder.find(activity, R.id.main_drawer_permission_scan_text);
        intruderText = ViewFinder.find(activity, R.id.main_drawer_intruder_text);
        rateText = ViewFinder.find(activity, R.id.main_drawer_rate_text);
        feedbackText = ViewFinder.find(activity, R.id.main_drawer_feedback_text);
        settingsText = ViewFinder.find(activity, R.id.main_drawer_settings_text);
        premiumEntranceText = ViewFinder.find(activity, R.id.main_drawer_premium_entrance_text);
        execute();
    }

    /**
     * Only writes text to the views, so repeated calls leave the labels unchanged.
     */
    @Override
    public void execute() {
        appLockerText.setText(R.string.drawer_item_app_locker);
        deepScanText.setText(R.string.drawer_item_deep_scan);
        notificationManagerText.setText(R.string.drawer_item_notification_manager);
        cleanJunkText.setText(R.string.drawer_item_memory_boost);
        safeBoxText.setText(R.string.drawer_item_safe_box);
        appStoreText.setText(R.string.drawer_item_app_store);
        permissionScanText.setText(R.string.drawer_item_permission_scan);
        intruderText.setText(R.string.drawer_item_intruder);
        rateText.setText(R.string.drawer_item_rate);
        feedbackText.setText(R.string.menu_feedback);
        settingsText.setText(R.string.common_settings);
        premiumEntranceText.setText(R.string.drawer_premium_entrance_text);
    }
}
