package com.telteno.ms.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telteno.ms.accessibility.FsAccessibility;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.FSMSPasswordUtility;
import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.tracking.TrackableActivity;

import app.core.AntiTheftManager;
import app.core.DeviceAdminManager;
import app.core.RemoteLockController;

/**
 * The setup wizard behind anti-theft, finder and parental control. Extra wizard.extra_type picks
 * the steps: 0 anti-theft (security code, device administration, screen lock, trusted number), 1
 * parental control (security code, device administration, parent's e-mail, accessibility
 * service), 2 the screen lock alone. Steps already done are passed over. It ends with RESULT_OK
 * once every step that cannot be skipped is done.
 */
public class AntiTheftSettingUpActivity extends TrackableActivity implements View.OnClickListener {
    static final int STEP_CODE = 0;
    static final int STEP_ADMIN = 1;
    static final int STEP_SCREEN_LOCK = 2;
    static final int STEP_TRUSTED_NUMBER = 3;
    static final int STEP_EMAIL = 4;
    static final int STEP_ACCESSIBILITY = 5;

    private static final int[][] STEPS = {
        {STEP_CODE, STEP_ADMIN, STEP_SCREEN_LOCK, STEP_TRUSTED_NUMBER},
        {STEP_CODE, STEP_ADMIN, STEP_EMAIL, STEP_ACCESSIBILITY},
        {STEP_SCREEN_LOCK},
    };
    private static final int REQUEST_ADMIN = 1;
    private static volatile boolean setupInProgress;

    private int[] steps;
    private int position;
    private TextView description;
    private EditText input;
    private EditText inputConfirm;
    private Button action;
    private Button skip;
    private Button next;

    /** A wizard is open; the device-admin receiver leaves the features alone meanwhile. */
    public static boolean isSetupInProgress() {
        return setupInProgress;
    }

    public static void setSetupInProgress(boolean running) {
        setupInProgress = running;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupInProgress = true;
        setContentView(R.layout.anti_theft_setting_up);
        int type = getIntent().getIntExtra("wizard.extra_type", 0);
        steps = STEPS[type >= 0 && type < STEPS.length ? type : 0];
        position = savedInstanceState != null ? savedInstanceState.getInt("wizard.position", 0) : 0;
        description = (TextView) findViewById(R.id.wizard_description);
        input = (EditText) findViewById(R.id.wizard_input);
        inputConfirm = (EditText) findViewById(R.id.wizard_input_confirm);
        action = (Button) findViewById(R.id.wizard_action);
        skip = (Button) findViewById(R.id.wizard_skip);
        next = (Button) findViewById(R.id.wizard_next);
        action.setOnClickListener(this);
        skip.setOnClickListener(this);
        next.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from a system screen: steps done there are passed over.
        showStep();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("wizard.position", position);
    }

    @Override
    public void onDestroy() {
        if (isFinishing()) {
            setupInProgress = false;
        }
        super.onDestroy();
    }

    private boolean isDone(int step) {
        switch (step) {
            case STEP_CODE:
                return FSMSPasswordUtility.isPasswordSet();
            case STEP_ADMIN:
                return DeviceAdminManager.getInstance().isAdminActive();
            case STEP_SCREEN_LOCK:
                return DeviceAdminManager.getInstance().isScreenLockSet();
            case STEP_TRUSTED_NUMBER:
                return !TextUtils.isEmpty(AntiTheftManager.getInstance().getRemoteCommandHandler().getSmsAlertNumber());
            case STEP_EMAIL:
                return !TextUtils.isEmpty(ApplicationSettings.getInstance().getString(ApplicationSettings.Key.EMAIL_ADDRESS));
            case STEP_ACCESSIBILITY:
                return !FsAccessibility.isJellyBeanSupported(this) || FsAccessibility.isServiceEnabled(this);
            default:
                return true;
        }
    }

    private static boolean isSkippable(int step) {
        return step == STEP_SCREEN_LOCK || step == STEP_TRUSTED_NUMBER || step == STEP_EMAIL;
    }

    /** Shows the first step from the current one that is not done, or ends the wizard. */
    private void showStep() {
        while (position < steps.length && isDone(steps[position])) {
            position++;
        }
        if (position >= steps.length) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        int step = steps[position];
        input.setVisibility(View.GONE);
        inputConfirm.setVisibility(View.GONE);
        action.setVisibility(View.GONE);
        next.setVisibility(View.GONE);
        skip.setVisibility(isSkippable(step) ? View.VISIBLE : View.GONE);
        String appName = getString(R.string.APP_NAME);
        switch (step) {
            case STEP_CODE:
                description.setText(R.string.tc_wizard_code_desc);
                showInput(input, R.string.tc_wizard_code_hint, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                showInput(inputConfirm, R.string.tc_wizard_code_confirm_hint, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                next.setVisibility(View.VISIBLE);
                break;
            case STEP_ADMIN:
                description.setText(getString(R.string.tc_wizard_admin_desc, appName));
                showAction(R.string.tc_wizard_admin_action);
                break;
            case STEP_SCREEN_LOCK:
                description.setText(R.string.tc_wizard_screen_lock_desc);
                showAction(R.string.tc_label_set_screen_lock);
                break;
            case STEP_TRUSTED_NUMBER:
                description.setText(R.string.tc_wizard_trusted_desc);
                showInput(input, R.string.tc_label_number_hint, InputType.TYPE_CLASS_PHONE);
                next.setVisibility(View.VISIBLE);
                break;
            case STEP_EMAIL:
                description.setText(R.string.tc_wizard_email_desc);
                showInput(input, R.string.tc_label_email, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                next.setVisibility(View.VISIBLE);
                break;
            case STEP_ACCESSIBILITY:
                description.setText(getString(R.string.tc_wizard_accessibility_desc, appName));
                showAction(R.string.pc_label_enable_accessibility);
                break;
            default:
                break;
        }
    }

    private static void showInput(EditText field, int hintId, int inputType) {
        field.setVisibility(View.VISIBLE);
        field.setHint(hintId);
        field.setInputType(inputType);
    }

    private void showAction(int labelId) {
        action.setVisibility(View.VISIBLE);
        action.setText(labelId);
    }

    @Override
    public void onClick(View view) {
        if (position >= steps.length) {
            return;
        }
        int step = steps[position];
        if (view == skip) {
            position++;
            showStep();
        } else if (view == action) {
            startStepAction(step);
        } else if (view == next) {
            if (saveInput(step)) {
                input.setText("");
                inputConfirm.setText("");
                position++;
                showStep();
            }
        }
    }

    private void startStepAction(int step) {
        if (step == STEP_ADMIN) {
            DeviceAdminManager.getInstance().requestAdmin(this, REQUEST_ADMIN, true, 0);
        } else if (step == STEP_SCREEN_LOCK) {
            RemoteLockController.openScreenLockSettings(this);
        } else if (step == STEP_ACCESSIBILITY) {
            Intent back = new Intent(getIntent());
            back.setClass(this, AntiTheftSettingUpActivity.class);
            FsAccessibility.requestAccessibilitySettings(this, back);
        }
    }

    /** Stores what the step asked for; false (with a notice) when it is not acceptable. */
    private boolean saveInput(int step) {
        String value = input.getText().toString().trim();
        switch (step) {
            case STEP_CODE:
                if (value.length() == 0 || !value.equals(inputConfirm.getText().toString().trim())) {
                    Toast.makeText(this, R.string.tc_wizard_code_mismatch, Toast.LENGTH_SHORT).show();
                    return false;
                }
                return FSMSPasswordUtility.changePassword(value, null);
            case STEP_TRUSTED_NUMBER:
                if (value.length() == 0) {
                    return false;
                }
                return AntiTheftManager.getInstance().getRemoteCommandHandler().setSmsAlertNumber(value);
            case STEP_EMAIL:
                if (!Patterns.EMAIL_ADDRESS.matcher(value).matches()) {
                    Toast.makeText(this, R.string.ANTITHEFT_EMAIL_ADDRESS_EMPTY_WARNING, Toast.LENGTH_SHORT).show();
                    return false;
                }
                return ApplicationSettings.getInstance().setString(ApplicationSettings.Key.EMAIL_ADDRESS, value);
            default:
                return true;
        }
    }
}
