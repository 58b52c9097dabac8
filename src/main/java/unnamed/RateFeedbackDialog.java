/*
 * Shows the follow-up to a low star rating. The right button closes it and opens
 * MenuFeedbackActivity, while the left button and back close it and set key_rate_ispop; each
 * button reports a click statistic using the source passed in by RateCheersDialog. refreshTexts
 * reapplies every label from string resources.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.hi.security.R;
import com.hi.security.application.SecurityApplication;
import com.hi.security.function.menu.activity.MenuFeedbackActivity;

/**
 * 不喜欢弹窗
 */
public class RateFeedbackDialog extends BaseDialog {
    private final String tag = "RateFeedbackDialog";
    private TextView titleView;
    private TextView tipView1;
    private TextView tipView2;
    private TextView noButton;
    private TextView yesButton;
    /**
     * Entrance source from RateCheersDialog; only 0, 1 and 2 map to entrance codes.
     */
    private int source = -1;
    private ClickFilter clickFilter;

    public RateFeedbackDialog(Activity context, int source) {
        super(context);
        this.source = source;
        initViews();
    }

    private void initViews() {
        View root = LayoutInflater.from(SecurityApplication.getAppContext()).inflate(R.layout.dialog_gosecurity_feedback, null);
        titleView = ViewFinder.find(root, R.id.googleplay_feedback_rate_title);
        tipView1 = ViewFinder.find(root, R.id.googleplay_feedback_rate_tipword1);
        tipView2 = ViewFinder.find(root, R.id.googleplay_feedback_rate_tipword2);
        noButton = ViewFinder.find(root, R.id.googleplay_feedback_rate_no_btn);
        yesButton = ViewFinder.find(root, R.id.googleplay_feedback_rate_yes_btn);
        clickFilter = new ClickFilter();
        setContentView(root);
        bindListeners();
    }

    private void bindListeners() {
        yesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The right button does not set key_rate_ispop, so later prompts depend only on
                // the other checks in RateCheersDialog.shouldShow.
                if (!clickFilter.isFastClick(v)) {
                    RateFeedbackDialog.this.dismiss();
                    activity.startActivity(new Intent(activity, MenuFeedbackActivity.class));
                    reportClick("right");
                }
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!clickFilter.isFastClick(v)) {
                    RateFeedbackDialog.this.dismiss();
                    AppComponents.getInstance().getPreferences().putBoolean("key_rate_ispop", true);
                    reportClick("left");
                }
            }
        });
    }

    private void reportClick(String action) {
        int entrance = -1;
        // Maps source 0 to 5, 1 to 2, 2 to 8, and any other value to -1.
        switch (source) {
            case 0:
                entrance = 5;
                break;
            case 1:
                entrance = 2;
                break;
            case 2:
                entrance = 8;
                break;
            default:
                entrance = -1;
                break;
        }
        Logger2.d(tag, "entrance: " + entrance);
        String reportAction = "";
        // Only the exact string "left" reports c000_score_no; any other action reports
        // c000_score_yes.
        if (action.equals("left")) {
            reportAction = "c000_score_no";
        } else {
            reportAction = "c000_score_yes";
        }
        Statistics101Bean statistic = new Statistics101Bean(reportAction);
        statistic.entrance = String.valueOf(entrance);
        StatisticsUploader.upload101Bean(statistic);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back counts as declining, the same as the left button, but sends no click report.
        AppComponents.getInstance().getPreferences().putBoolean("key_rate_ispop", true);
    }


    /**
     * Called through RateCheersDialog.dismissChildDialogs; resets all five labels, overwriting any
     * text set elsewhere.
     */
    public void refreshTexts() {
        titleView.setText(R.string.googleplay_dialog_feedback_title);
        tipView1.setText(R.string.googleplay_dialog_feedback_tipword1);
        tipView2.setText(R.string.googleplay_dialog_feedback_tipword2);
        noButton.setText(R.string.googleplay_dialog_thanks_btn);
        yesButton.setText(R.string.googleplay_dialog_sure_btn);
    }


}
