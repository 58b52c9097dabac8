/*
 * Feedback screen from the settings menu: the user picks a category from a drop-down popup and
 * types text, and sending opens a mail app with a subject and body built from the category, the
 * text and FeedbackInfoUtil's device info. The category is kept only as the text of categoryText,
 * which sendFeedback maps back to an English name by comparing it with string resources. A
 * force-install banner lets the user mark the report as a forced install, uploads a statistic and
 * sets a preference flag that hides the banner on later visits. The keyboard opens on its own
 * shortly after the views are set up.
 */
package com.hi.security.function.menu.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.hi.security.R;
import com.hi.security.activity.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppComponents;
import unnamed.FeedbackInfoUtil;
import unnamed.NetworkUtil;
import unnamed.StatisticsBean;
import unnamed.StatisticsUploader;
import unnamed.ViewFinder;

/**
 * 设置底部菜单里的反馈界面
 *
 */

public class MenuFeedbackActivity extends BaseActivity {

    private ImageButton backButton;
    private ImageButton sendButton;
    private EditText feedbackInput;

    /**
     * Holds the info text last built by FeedbackInfoUtil for the chosen category; it is appended
     * to the mail body.
     */
    private String feedbackType;

    //反馈类型列表
    private TextView categoryText;
    private TextView noticeText;
    private ImageView menuArrow;
    private LinearLayout menuLayout;

    /**
     * Force-install banner; its OK, cancel and content views are looked up inside this container,
     * not the whole layout.
     */
    private View forceInstallContainer;
    private View forceInstallOkView;
    private TextView forceInstallCancel;
    private TextView forceInstallContent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_feedback);
        initViews();
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.common_title_back_btn);
        sendButton = (ImageButton) findViewById(R.id.common_title_main_extra_btn);
        feedbackInput = (EditText) findViewById(R.id.container_setting_feedback);
        categoryText = (TextView) findViewById(R.id.setting_feedback_menu_select);
        noticeText = (TextView) findViewById(R.id.notice_setting_feedback);
        menuArrow = (ImageView) findViewById(R.id.menu_imageview);
        menuLayout = (LinearLayout) findViewById(R.id.setting_feedback_menu);

        forceInstallContainer = ViewFinder.find(this, R.id.force_install_container);
        forceInstallOkView = ViewFinder.find(forceInstallContainer, R.id.force_install_ok);
        forceInstallCancel = ViewFinder.find(forceInstallContainer, R.id.force_install_cancel);
        forceInstallContent = ViewFinder.find(forceInstallContainer, R.id.force_install_content);


        //返回按钮点击事件,退出当前界面
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //选择反馈类型选项点击事件
        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the menu first resets the category to the common one, so another choice
                // is kept only if a popup item is picked.
                categoryText.setText(getResources().getString(R.string.activity_setting_feedback_common));
                menuArrow.setDrawingCacheEnabled(true);
                // Takes a snapshot of the arrow through its drawing cache and turns it 180
                // degrees; the cache is switched off again after the rotated copy is set, and the
                // popup's touch and item handlers later restore the arrow_07 drawable.
                Bitmap bitmap = Bitmap.createBitmap(menuArrow.getDrawingCache());// 将其构造成一个bitmap
                Matrix matrix = new Matrix();
                //将图片旋转180度
                matrix.postRotate(180);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), matrix, true);
                menuArrow.setImageBitmap(bitmap);
                menuArrow.setDrawingCacheEnabled(false);
                showMenuPopup(v);
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The text is trimmed, so input made only of spaces counts as empty and shows the
                // toast instead of sending.
                final String input = feedbackInput.getText().toString().trim();
                final String category = categoryText.getText().toString();
                if (input.equals("")) {
                    Toast.makeText(MenuFeedbackActivity.this, getString(R.string.no_contain_setting_feedback), Toast.LENGTH_SHORT).show();
                } else {
                    sendFeedback(input, category);
                    // finish runs only when a network is available, so the typed text is kept otherwise.
                    if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
                        finish();
                    }
                }
            }
        });

        //自动弹出软键盘
        feedbackInput.setHint(R.string.container_hint_setting_feedback);
        // The keyboard is requested 100 ms later on the Timer's thread, after focus is taken; the
        // task cancels its own timer so it runs once.
        final Timer timer = new Timer();
        feedbackInput.setFocusable(true);
        feedbackInput.setFocusableInTouchMode(true);
        feedbackInput.requestFocus();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) feedbackInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(feedbackInput, 0);
                timer.cancel();
            }
        }, 100);

        // 反馈提示语
        noticeText.setText(R.string.notice_setting_feedback);

        // Forced install
        forceInstallOkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After confirming, the OK view is hidden, the cancel view turns into the OK
                // button and the content shows the confirmation. The category switches to force
                // install, so a later send gets the second recipient and the subject suffix.
                forceInstallOkView.setVisibility(View.GONE);
                forceInstallCancel.setText(R.string.common_ok);
                forceInstallContent.setText(R.string.activity_setting_feedback_forceinstall_banner_ok);

                StatisticsBean report = new StatisticsBean();
                categoryText.setText(R.string.activity_setting_feedback_forceinstall);
                // 数据点
                report.operation = "force_install";
                StatisticsUploader.uploadBean(report);
                // This flag hides the banner on every later start of the screen, while pressing
                // cancel hides it only for this visit.
                AppComponents.getInstance().getPreferences().putBoolean("force_install_reported", true);
            }
        });
        forceInstallCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forceInstallContainer.setVisibility(View.GONE);
            }
        });

        if (AppComponents.getInstance().getPreferences().getBoolean("force_install_reported", false)) {
            forceInstallContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Item views of the current popup, replaced each time showMenuPopup inflates a new menu.
     */
    private TextView suggestion;
    private TextView problem;
    private TextView forceinstall;

    /**
     * 显示菜单
     */
    private void showMenuPopup(View v) {
        View view = getLayoutInflater().inflate(R.layout.activity_setting_feedback_menu, null);

        suggestion = (TextView) view.findViewById(R.id.setting_feedback_suggestion);
        problem = (TextView) view.findViewById(R.id.setting_feedback_problem);
        forceinstall = (TextView) view.findViewById(R.id.setting_feedback_forceinstall);
        // The popup is focusable and 2 px narrower than menuLayout, and it is shown 1 px right of
        // and 5 px above the anchor's bottom edge.
        final PopupWindow pop = new PopupWindow(view, menuLayout.getWidth() - 2, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        pop.setTouchable(true);
        pop.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch reaching the popup resets the arrow to arrow_07 without consuming the
                // event.
                menuArrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow_07));
                return false;
                // 这里如果返回true的话，touch事件将被拦截,点击其他地方pop不消失
            }
        });
        pop.setBackgroundDrawable(getResources().getDrawable(R.color.white));

        pop.showAsDropDown(v, 1, -5);

        final PopupWindow popup = pop;

        // Each item copies its own label into categoryText, where sendFeedback later matches it
        // against the category strings, then resets the arrow and closes this popup.
        suggestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoryText.setText(suggestion.getText().toString());
                menuArrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow_07));
                popup.dismiss();
            }
        });

        problem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoryText.setText(problem.getText().toString());
                menuArrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow_07));
                popup.dismiss();
            }
        });

        forceinstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoryText.setText(forceinstall.getText().toString());
                menuArrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow_07));
                popup.dismiss();
            }
        });
    }

    // Feedback
    private void sendFeedback(String input, String category) {
        // The network is checked here as well, so when offline only a toast appears; the send
        // click finishes the activity only when the same check passes, which keeps the typed text.
        if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {

            showToast(R.string.checknet_setting_feedback);

        } else {

            String name = "";
            String emailAddress = "feedback@mail.example";
            String titleSuffix = "";
            // The shown label is compared with each category string in turn. A label that matches
            // none leaves the name empty, giving the subject "Feedback, ". The problem category
            // gives "Feedback, Problem", and force install also adds a suffix and a second
            // recipient joined with ";".
            if (getResources().getString(R.string.activity_setting_feedback_common).equals(category)) {
                name = "Common";
            } else if (getResources().getString(R.string.activity_setting_feedback_suggestion).equals(category)) {
                name = "Suggestion";
            } else if (getResources().getString(R.string.activity_setting_feedback_problem).equals(category)) {
                name = "Problem";
            } else if (getResources().getString(R.string.activity_setting_feedback_forceinstall).equals(category)) {
                name = "Forced/Tricked Installation";
                titleSuffix = " - Ace Security";
                emailAddress += ";spam-report@mail.example";
            }
            feedbackType = FeedbackInfoUtil.buildInfo(MenuFeedbackActivity.this, name);



            String requiredText = getString(R.string.feedback_content);
            String email_title = "Feedback, " + name + titleSuffix;
            // Example: input "app crashes" gives a body of "app crashes", a blank line, the
            // feedback_content string, a newline and the built device info.
            String email_content = input + "\n\n" + requiredText + "\n" + feedbackType;


            // The action set here is replaced by ACTION_SENDTO below, so the target app is picked
            // through the mailto data that holds the recipients.
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("message/rfc822");
            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            emailIntent.putExtra(Intent.EXTRA_TEXT, email_content);
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, email_title);
            Uri data = Uri.parse("mailto:" + emailAddress);
            emailIntent.setAction(android.content.Intent.ACTION_SENDTO);
            emailIntent.setData(data);
            // When no app handles the intent, startActivity throws and a toast reports that no
            // mail app is available; the input is cleared in either case.
            try {
                startActivity(emailIntent);
            } catch (Exception e) {
                Toast.makeText(MenuFeedbackActivity.this, getResources().getString(R.string.activity_setting_feedback_no_email),Toast.LENGTH_SHORT).show();
            }
            feedbackInput.setText(null);
        }
    }

    private void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }
}
