package unnamed;

import android.app.Activity;
import android.view.View;

import com.hi.security.R;

/**
 * The views of the notification guide: the grant button opens the system's notification access
 * page, back closes the guide.
 */
public class NotificationGuideHelper implements View.OnClickListener {
    private Activity activity;

    public NotificationGuideHelper(Activity activity) {
        this.activity = activity;
        ViewFinder.find(activity, R.id.tv_notification_guide_open).setOnClickListener(this);
        ViewFinder.find(activity, R.id.ib_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (activity == null) {
            return;
        }
        if (v.getId() == R.id.tv_notification_guide_open) {
            StatisticsUploader.uploadOperate("notice_guide_cli");
            AppUtils.openNotificationListenerSettings(activity);
        } else {
            activity.finish();
        }
    }

    public void release() {
        activity = null;
    }
}
