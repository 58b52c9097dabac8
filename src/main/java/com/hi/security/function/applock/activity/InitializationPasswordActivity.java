package com.hi.security.function.applock.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hi.security.R;
import com.hi.security.application.SecurityApplication;
import com.hi.security.function.applock.view.widget.graphic.LockerGraphicPasswordPanel;
import com.hi.security.function.applock.view.widget.number.LockerNumberPasswordPanel;

import unnamed.AppComponents;
import unnamed.AppLockSettingChangedEvent;
import unnamed.AppLockSettings;
import unnamed.AppLockState;
import unnamed.LockerChangeListener;
import unnamed.LockerView;

/**
 * Sets the app lock password: a pattern (at least four dots) or four digits, entered twice, then
 * the e-mail for recovery when none is stored yet. Answers RESULT_OK with
 * intent_extra_has_password once the password is saved.
 */
public class InitializationPasswordActivity extends AppLockerBaseActivity implements LockerChangeListener {
    private static final String EXTRA_MODE = "extra_setup_mode";
    private static final String EXTRA_EMAIL_ONLY = "extra_setup_email_only";
    private static final int MIN_PATTERN_LENGTH = 4;

    private TextView promptView;
    private TextView switchModeView;
    private LockerNumberPasswordPanel numberPanel;
    private LockerGraphicPasswordPanel graphicPanel;
    private View emailLayout;
    private EditText emailInput;
    private int mode;
    private String firstInput;

    public static Intent createIntent(Context context) {
        return new Intent(context, InitializationPasswordActivity.class);
    }

    public static void startNumberSetup() {
        startSetup(AppLockSettings.MODE_NUMBERS, false);
    }

    public static void startPatternSetup() {
        startSetup(AppLockSettings.MODE_PATTERN, false);
    }

    public static void startEmailSetup() {
        startSetup(AppLockSettings.getInstance().getUnlockMode(), true);
    }

    private static void startSetup(int mode, boolean emailOnly) {
        Context context = SecurityApplication.getAppContext();
        Intent intent = createIntent(context);
        intent.putExtra(EXTRA_MODE, mode);
        intent.putExtra(EXTRA_EMAIL_ONLY, emailOnly);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applock_init_password);
        promptView = (TextView) findViewById(R.id.init_password_prompt);
        switchModeView = (TextView) findViewById(R.id.init_password_switch_mode);
        numberPanel = (LockerNumberPasswordPanel) findViewById(R.id.locker_pwd_number_panel);
        graphicPanel = (LockerGraphicPasswordPanel) findViewById(R.id.locker_pwd_graphic_panel);
        emailLayout = findViewById(R.id.init_password_email_layout);
        emailInput = (EditText) findViewById(R.id.init_password_email);
        numberPanel.setOnLockerChangeListener(this);
        graphicPanel.setOnLockerChangeListener(this);

        switchModeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMode(mode == AppLockSettings.MODE_NUMBERS ? AppLockSettings.MODE_PATTERN : AppLockSettings.MODE_NUMBERS);
            }
        });
        findViewById(R.id.init_password_email_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailInput.getText().toString().trim();
                if (!TextUtils.isEmpty(email)) {
                    AppLockState.getInstance().saveEmail(email);
                    SecurityApplication.postEvent(new AppLockSettingChangedEvent());
                    finish();
                }
            }
        });

        if (getIntent().getBooleanExtra(EXTRA_EMAIL_ONLY, false)) {
            showEmail();
        } else {
            showMode(getIntent().getIntExtra(EXTRA_MODE, AppLockSettings.MODE_PATTERN));
        }
    }

    private void showMode(int mode) {
        this.mode = mode;
        firstInput = null;
        boolean numbers = mode == AppLockSettings.MODE_NUMBERS;
        numberPanel.setVisibility(numbers ? View.VISIBLE : View.GONE);
        graphicPanel.setVisibility(numbers ? View.GONE : View.VISIBLE);
        numberPanel.resetPassword();
        graphicPanel.resetPassword();
        emailLayout.setVisibility(View.GONE);
        switchModeView.setText(numbers ? R.string.applock_init_use_pattern : R.string.applock_init_use_numbers);
        promptView.setText(numbers ? R.string.applock_init_enter_numbers : R.string.applock_init_draw_pattern);
    }

    private void showEmail() {
        numberPanel.setVisibility(View.GONE);
        graphicPanel.setVisibility(View.GONE);
        switchModeView.setVisibility(View.GONE);
        emailLayout.setVisibility(View.VISIBLE);
        emailInput.setText(AppLockState.getInstance().getEmail());
        promptView.setText(R.string.applock_init_email);
    }

    private LockerView currentPanel() {
        return mode == AppLockSettings.MODE_NUMBERS ? numberPanel : graphicPanel;
    }

    /**
     * The first input is kept; the second must match it, else both are asked again.
     */
    @Override
    public boolean isCorrect(String password) {
        if (mode == AppLockSettings.MODE_PATTERN && password.length() < MIN_PATTERN_LENGTH) {
            promptView.setText(R.string.applock_init_pattern_too_short);
            return false;
        }
        if (firstInput == null) {
            firstInput = password;
            promptView.setText(R.string.applock_init_confirm);
            return true;
        }
        if (!firstInput.equals(password)) {
            firstInput = null;
            promptView.setText(R.string.applock_init_mismatch);
            return false;
        }
        AppLockState.getInstance().savePassword(password, mode);
        SecurityApplication.postEvent(new AppLockSettingChangedEvent());
        Intent data = new Intent();
        data.putExtra("intent_extra_has_password", true);
        setResult(Activity.RESULT_OK, data);
        if (AppComponents.getInstance().getPreferences().getBoolean("key_has_set_app_locker_email", false)) {
            finish();
        } else {
            showEmail();
        }
        return true;
    }

    @Override
    public void showPasswordError(boolean show) {
        currentPanel().showPasswordError(show);
    }
}
