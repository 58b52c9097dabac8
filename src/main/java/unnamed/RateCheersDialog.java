/*
 * Shows the star-rating prompt and sends the user onward: five stars switch to RateLoveDialog
 * after a short delay, fewer stars turn the right button into a path to RateFeedbackDialog, and
 * the left button closes it. show displays only when shouldShow passes, then counts the appearance
 * in preferences and schedules a finger animation. The appear count and the key_rate_ispop,
 * key_rate_success, key_rate_stimeexit and key_rate_last preferences, some written by the child
 * dialogs, gate later shows. setSource must be called before show, since shouldShow, the reports
 * and the child dialogs all read source.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.hi.security.R;
import com.hi.security.application.SecurityApplication;

/**
 * 欢呼雀跃弹窗
 */
public class RateCheersDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Shared by both buttons to drop fast repeated clicks; star taps do not go through it.
     */
    private ClickFilter clickFilter;
    private TextView titleView;
    private TextView tipView;
    private TextView noButton;
    private TextView yesButton;
    /**
     * -1 until setSource; the report methods map it to entrance codes and it is handed to each
     * child dialog.
     */
    private int source = -1;
    /**
     * Set before every dismiss that leads to another outcome, so dismiss skips its default report;
     * it stays false when the dialog closes any other way.
     */
    private boolean rated;
    private RateLoveDialog loveDialog;
    private RateFeedbackDialog feedbackDialog;

    /**
     * Last star count tapped, 0 if none; sent as the remark of every score report.
     */
    private int score =0 ;
    private ImageView star1;
    private ImageView star2;
    private ImageView star3;
    private ImageView star4;
    private ImageView star5;
    private ImageView fingerView;
    /**
     * When true, shouldShow skips every switch and preference check.
     */
    private boolean forceShow = false;

    public RateCheersDialog(Activity context, boolean forceShow){
        super(context);
        this.forceShow = forceShow;
        initViews();
    }

    public RateCheersDialog(Activity context){
        this(context, false);
    }

    private void initViews() {
        View root = LayoutInflater.from(SecurityApplication.getAppContext()).inflate(R.layout.dialog_gosecurity_cheers, null);
        titleView = ViewFinder.find(root, R.id.googleplay_cheers_rate_title);
        tipView = ViewFinder.find(root, R.id.googleplay_cheers_rate_tipword1);
        noButton = ViewFinder.find(root, R.id.googleplay_cheers_rate_no_btn);
        yesButton = ViewFinder.find(root, R.id.googleplay_cheers_rate_yes_btn);
        star1 = ViewFinder.find(root, R.id.iv_star1);
        star1.setOnClickListener(this);
        star2 = ViewFinder.find(root, R.id.iv_star2);
        star2.setOnClickListener(this);
        star3 = ViewFinder.find(root, R.id.iv_star3);
        star3.setOnClickListener(this);
        star4 = ViewFinder.find(root, R.id.iv_star4);
        star4.setOnClickListener(this);
        star5 = ViewFinder.find(root, R.id.iv_star5);
        star5.setOnClickListener(this);
        fingerView = ViewFinder.find(root, R.id.iv_finger);
        clickFilter = new ClickFilter();
        setContentView(root);
        bindListeners();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Closing without a chosen outcome reports tab 3 with the current score.
        if (!rated) {
            reportScore(3);
        }
    }

    private void bindListeners() {
        noButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // rated is set before dismiss so only tab 2 is reported; key_rate_ispop then
                // blocks unforced shows until the first start is at least 2 days old.
                if (!clickFilter.isFastClick(v)) {
                    rated = true;
                    RateCheersDialog.this.dismiss();
                    AppComponents.getInstance().getPreferences().putBoolean("key_rate_ispop", true);
                    reportClick("left");
                    reportScore(2);
                }
            }
        });
        yesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!clickFilter.isFastClick(v)) {
                    rated = true;
                    RateCheersDialog.this.dismiss();
                    showLoveDialog();
                    reportClick("right");
                }

            }
        });
        // Android's setOnClickListener makes a view clickable again, so the listener setScore
        // installs for one to four stars re-enables this button; a five-star score does not change
        // it.
        yesButton.setClickable(false);  //暂时以不可点击样式开始展示
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    private void showFeedbackDialog() {
        // The feedback dialog receives the same source, so its click reports use the same
        // entrance.
        feedbackDialog = new RateFeedbackDialog(activity, source);
        feedbackDialog.show();
        reportScore(1);
    }

    private void showLoveDialog() {
        loveDialog = new RateLoveDialog(activity, source);
        loveDialog.show();
        // Reports tab 3, the same tab dismiss uses when nothing was chosen.
        reportScore(3);
    }

    /**
     * 调用此方法，所有与RateCheersDialog关联的Dialog都会刷新文字
     */
    public void dismissChildDialogs() {
        // Each child is null until this instance has opened it, so only dialogs already shown are
        // refreshed.
        if (loveDialog != null) {
            loveDialog.refreshTexts();
        }
        if (feedbackDialog != null) {
            feedbackDialog.refreshTexts();
        }
    }

    @Override
    public void show() {
        if (shouldShow()) {
            // The appear count rises only on an actual show, forced ones included: the first show
            // stores 1, the second 2, and after that shouldShow refuses every unforced show.
            super.show();
            PreferenceStore prefs = AppComponents.getInstance().getPreferences();
            int appearTimes = prefs.getInt("key_rate_appeartimes", 0);
            appearTimes++;
            prefs.putInt("key_rate_appeartimes", appearTimes);
            prefs.putLong("key_latest_appear_sys_time", System.currentTimeMillis());
            reportEntrance();
            scheduleFingerAnimation();
        }
    }

    private void scheduleFingerAnimation() {
        // Waits 1500 ms and checks isShowing, so a dialog closed in the meantime does not show or
        // animate the finger.
        SecurityApplication.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isShowing()){
                    fingerView.setVisibility(View.VISIBLE);
                    animateFinger(true);
                }
            }
        }, 1500);
    }

    private void animateFinger(final boolean twice) {
        // Starts the second animation only when the first ends, with a 400 ms start offset and
        // setFillAfter holding its last frame; with twice set, one repeat follows 4000 ms later if
        // still showing, called with false so it stops there.
        Animation start = AnimationFactory.createEnterAnimation(3.0f, 1.0f, 600);
        start.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Animation end = AnimationFactory.createAlphaAnimation(1.0f, 0.0f, 600);
                end.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (twice) {
                            SecurityApplication.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (isShowing()) {
                                        animateFinger(false);
                                    }
                                }
                            }, 4000);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                end.setStartOffset(400);
                end.setFillAfter(true);
                fingerView.startAnimation(end);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        fingerView.startAnimation(start);
    }

    /**
     * 非强制弹出时：开关打开、弹出次数少于2次、未评分成功，并满足弹出间隔
     */
    private boolean shouldShow() {
        if (forceShow) {
            return true;
        }
        if (!FeatureSwitch.isEnabled()) {
            return false;
        }
        PreferenceStore prefs = AppComponents.getInstance().getPreferences();
        int appearTimes = prefs.getInt("key_rate_appeartimes", 0);
        if (appearTimes >= 2) {
            return false;
        }
        boolean rateSuccess = prefs.getBoolean("key_rate_success", false);
        // Source 2 gets a single show: the upgrade flag is written here, before the dialog
        // appears, so any later check with source 2 fails, as does one after a successful rating.
        if (source == 2) {
            boolean upgradePop = prefs.getBoolean("key_rate_upgradepop", false);
            if (upgradePop || rateSuccess) {
                return false;
            }
            prefs.putBoolean("key_rate_upgradepop", true);
            return true;
        } else {
            boolean isPop = prefs.getBoolean("key_rate_ispop", false);
            //如果已经评过分，不再弹出
            if ((isPop && !isFirstStartOverdue()) || rateSuccess) {
                return false;
            }
            //评分后过早返回的，隔2天再弹出
            long latestTime = prefs.getLong("key_rate_last", System.currentTimeMillis());
            int diff = 0;
            try {
                diff = TimeUtil.daysBetween(latestTime, System.currentTimeMillis());
            } catch (Exception e) {
                e.printStackTrace();
            }
            //检测点击评分后5秒内有无返回
            boolean rateTimeExit = prefs.getBoolean("key_rate_stimeexit", false);
            // After an early return recorded by RateLoveDialog.checkRateExit, a diff of 1 still
            // refuses, while a diff of 2 clears the flag and allows the show.
            if (rateTimeExit) {
                if (diff < 2) {
                    return false;
                }
                prefs.putBoolean("key_rate_stimeexit", false);
            }
            return true;
        }
    }

    private void reportEntrance(){
        Statistics101Bean statistic = new Statistics101Bean("f000_score_guide");
        int entrance = -1;
        // Maps source 0 to 2, 1 to 1, 2 to 3, 3 to 4, and anything else, including the unset -1,
        // to -1.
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
        Logger2.d("RateCheersDialog", "entrance: " + entrance);
        statistic.entrance= String.valueOf(entrance);
        StatisticsUploader.upload101Bean(statistic);
    }

    private void reportClick(String action) {
        int entrance = -1;
        // Uses its own mapping: 0 to 4, 1 to 1, 2 to 7, and 3 or any other value to -1.
        switch (source) {
            case 0:
                entrance = 4;
                break;
            case 1:
                entrance = 1;
                break;
            case 2:
                entrance = 7;
                break;
            default:
                entrance = -1;
                break;
        }
        Logger2.d("RateCheersDialog", "entrance: " + entrance);
        String reportAction = "";
        // Only the exact string "left" reports c000_score_no; every other action reports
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

    public void hideLoveDialog() {
        // Only forwards to the love dialog's checkRateExit, and only when this instance has opened
        // one.
        if (loveDialog != null) {
            loveDialog.checkRateExit();
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back marks key_rate_ispop like the left button but leaves rated false, so a dismiss it
        // triggers reports tab 3.
        AppComponents.getInstance().getPreferences().putBoolean("key_rate_ispop", true);
    }

    /**
     * Must be called before show, since shouldShow and the child dialogs read it.
     */
    public void setSource(int source) {
        this.source = source;
    }

        /**
         * 程序第一次启动的时间距今是否不少于2天
         */
    private boolean isFirstStartOverdue(){
        boolean UpgradeDays = false;
        PreferenceStore usercenter = AppComponents.getInstance().getPreferences();
        // A missing first-start time defaults to now and a failed day count leaves diff at 0, so
        // both cases return false.
        long firstStartTime = usercenter.getLong("key_first_start_app_time", System.currentTimeMillis());
        int diff = 0;
        try {
            diff = TimeUtil.daysBetween(firstStartTime, System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (diff >= 2) {
            UpgradeDays = true;
        }
        return UpgradeDays;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_star1:
                setScore(1);
                break;
            case R.id.iv_star2:
                setScore(2);
                break;
            case R.id.iv_star3:
                setScore(3);
                break;
            case R.id.iv_star4:
                setScore(4);
                break;
            case R.id.iv_star5:
                setScore(5);
                break;
            default:
                break;
        }
    }

    private void setScore(int score){
        this.score = score;
        ImageView[] stars = new ImageView[] {star1, star2, star3, star4, star5};
        // For one to four stars, e.g. score 3, stars 0 to 2 get the unhappy image and 3 and 4 the
        // empty one, and the right button is rebound to open the feedback dialog.
        if (score < 5) {
            for (int i = 0 ; i < 5 ; i ++) {
                if (i < score) {
                    stars[i].setImageResource(R.drawable.rate_unhappy_star);
                } else {
                    stars[i].setImageResource(R.drawable.rate_empty_star);
                }
            }
            yesButton.setAlpha(1);
            yesButton.setText(R.string.googleplay_dialog_feedback_title);
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!clickFilter.isFastClick(v)) {
                        // rated before dismiss keeps dismiss from reporting; showFeedbackDialog
                        // then reports tab 1.
                        rated = true;
                        RateCheersDialog.this.dismiss();
                        showFeedbackDialog();
                    }
                }
            });
        } else {
            // Five stars lock every star and the left button, so the choice cannot change before
            // the delayed switch below.
            for (int i = 0 ; i < 5 ; i ++) {
                stars[i].setImageResource(R.drawable.rate_real_star);
                stars[i].setClickable(false);
            }
            noButton.setClickable(false);
            yesButton.setAlpha(1);
            yesButton.setText(R.string.rate_cheers_dialog_btn_score);
            // After 800 ms, if still showing, it moves to the love dialog by itself. rated is set
            // first so dismiss skips its default report.
            SecurityApplication.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isShowing()) {
                        return;
                    }
                    rated = true;
                    dismiss();
                    showLoveDialog();
                }
            }, 800);
        }
    }

    private void reportScore(int tab) {
        // tab records the outcome: 1 feedback dialog, 2 left button, 3 love dialog or closing
        // without a choice; the source mapping matches reportEntrance.
        Statistics101Bean statistic = new Statistics101Bean("c000_score_new_star");
        int entrance = -1;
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
        statistic.entrance = String.valueOf(entrance);
        statistic.remark = String.valueOf(score);
        statistic.tab = String.valueOf(tab);
        StatisticsUploader.upload101Bean(statistic);
    }
}
