/*
 * Shows the prompt that sends the user off to rate the app, and afterwards judges whether the
 * rating took. The yes button dismisses, calls AppUtils.rateApp, starts a MarkGuide and stamps a
 * static click time. checkRateExit, reached through RateCheersDialog.hideLoveDialog, compares that
 * time with now to record either an early return or a successful rating in preferences.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.hi.security.R;
import com.hi.security.application.SecurityApplication;

/*给个赞*/
public class RateLoveDialog extends BaseDialog {
    private ClickFilter clickFilter;
    private TextView titleView;
    private TextView tipView;
    private TextView yesButton;
    /**
     * Static, so the click time outlives the instance; 0 means there is no pending click to check.
     */
    private static long lastRateTime;
    private int source = -1;

    public RateLoveDialog(Activity context, int source) {
        super(context);
        this.source = source;
        initViews();
    }

    private void initViews() {
        View root = LayoutInflater.from(SecurityApplication.getAppContext()).inflate(R.layout.dialog_gosecurity_love, null);
        titleView = ViewFinder.find(root, R.id.googleplay_love_rate_title);
        tipView = ViewFinder.find(root, R.id.googleplay_love_rate_tipword);
        yesButton = ViewFinder.find(root, R.id.googleplay_love_rate_yes_btn);
        clickFilter = new ClickFilter();
        setContentView(root);
        bindListeners();
    }

    private void bindListeners() {
        yesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!clickFilter.isFastClick(v)) {
                    dismiss();
                    AppUtils.rateApp(SecurityApplication.getAppContext());
                    //mark提示
                    new MarkGuide(SecurityApplication.getAppContext()).start();

                    lastRateTime = System.currentTimeMillis();
                    reportRate();
                }
            }
        });
    }

    /**
     * 点击评分后5秒内返回，记录时间并标记为过早返回；否则标记为评分成功
     */
    public void checkRateExit(){
        PreferenceStore prefs = AppComponents.getInstance().getPreferences();
        if (lastRateTime > 0) {
            // For example, a check 3,000 ms after the click is an early return that stores
            // key_rate_last and key_rate_stimeexit, delaying the next prompt by two days, while
            // one at 8,000 ms sets key_rate_success, which stops unforced prompts.
            long pastTime = System.currentTimeMillis() - lastRateTime;
            if (pastTime < 5000L) {
                saveLastRateTime();
                prefs.putBoolean("key_rate_stimeexit", true);
            } else {
                prefs.putBoolean("key_rate_success", true);
            }
            // Reset to 0 so repeated calls do nothing until the next click.
            lastRateTime = 0;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppComponents.getInstance().getPreferences().putBoolean("key_rate_ispop", true);
    }

    private void reportRate(){
        int entrance = -1 ;
        // Same source mapping as RateCheersDialog.reportEntrance: 0 to 2, 1 to 1, 2 to 3, 3 to 4,
        // and anything else to -1.
        switch (source) {
            case 0:
                entrance = 2;
                break;
            case 1:
                entrance = 1;
                break;
            case 2:
                entrance = 3;
                break;
            case 3:
                entrance = 4;
                break;
            default:
                entrance = -1;
                break;
        }
        Statistics101Bean statistic = new Statistics101Bean("c000_score_new_rate");
        statistic.entrance= String.valueOf(entrance);
        StatisticsUploader.upload101Bean(statistic);

    }

    private void saveLastRateTime() {
        AppComponents.getInstance().getPreferences().putLong("key_rate_last", System.currentTimeMillis());
    }

    /**
     * Resets its three labels; called through RateCheersDialog.dismissChildDialogs.
     */
    public void refreshTexts() {
        titleView.setText(R.string.rate_love_dialog_title);
        tipView.setText(R.string.rate_love_dialog_content);
        yesButton.setText(R.string.rate_cheers_dialog_btn_score);
    }
}
