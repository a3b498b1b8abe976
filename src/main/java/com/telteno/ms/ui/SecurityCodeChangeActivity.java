/*
 * Lets the user set a new security code. The code is entered in the embedded SecurityCodeFragment
 * and stored only after the fragment's validation passes.
 */
package com.telteno.ms.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telteno.ms.settings.FSMSPasswordUtility;
import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.tracking.TrackableActivity;

/**
 * Activity for changing the security code
 */
public class SecurityCodeChangeActivity extends TrackableActivity implements View.OnClickListener {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Locks portrait orientation, but only when the helper decides the screen is small.
        UiHelper.setPortraitIfSmall(this);

        setContentView(R.layout.security_code_change);

        final TextView titleInfoText = (TextView) findViewById(R.id.enter_security_code_info);
        if (titleInfoText != null) {
            getResources();
            // The info text is a format string that receives the number 5.
            titleInfoText.setText(getString(R.string.ANTITHEFT_SETUP_SEC_CODE_INFO,
                                                    Integer.valueOf(5)));
        }

        findViewById(R.id.buttonDone).setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        // On a failed check the activity stays open with the fragment's error; only success stores
        // the new code, sets RESULT_OK and finishes.
        final SecurityCodeFragment editor =
                (SecurityCodeFragment) getFragmentManagerCompat().findFragmentById(R.id.security_code_editor);
        // validateCodes also handles focus and error display, so this method only acts on a true
        // result.
        if (editor.validateCodes()) {
            FSMSPasswordUtility.changePassword(editor.getCode(), null);
            Toast.makeText(this, R.string.SECURITY_CODE_CHANGE_SUCCESSFUL, Toast.LENGTH_SHORT)
                    .show();
            setResult(RESULT_OK);
            finish();
        }
    }

}
