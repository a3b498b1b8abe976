/*
 * Asks the user for the security code, checks the typed text against the stored password when OK
 * is tapped, and returns the outcome as a boolean extra through setResultWithData. When remote
 * anti-theft commands are enabled, an underlined forgot-code link also appears, and tapping it
 * reports the result code -3. Every click, including Cancel, closes the dialog.
 */
package com.telteno.ms.ui.dialogs;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.settings.FSMSPasswordUtility;

import app.core.AntiTheftManager;
import app.core.AntiTheftSettings;

public class EnterSecurityCodeDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Kept from onCreateView so that onClick can read the typed code; it is null until the view
     * has been created.
     */
    private EditText securityCodeField;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(1, 0);
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public final View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.dialog_enter_security_code, container);
        view.findViewById(R.id.ok).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);

        securityCodeField = (EditText) view.findViewById(R.id.security_code);

        final boolean isRemoteEnabled = AntiTheftManager.getInstance().getRemoteCommandHandler().isRemoteAntitheftEnabled();

        // The forgot link gets a listener and is made visible only when remote anti-theft is on;
        // otherwise it keeps whatever visibility the layout gives it and cannot produce -3.
        if (isRemoteEnabled) {
            final TextView forgotSecurityCodeField = (TextView) view.findViewById(R.id.forgot_security_code);
            forgotSecurityCodeField.setOnClickListener(this);
            forgotSecurityCodeField.setVisibility(View.VISIBLE);
            final SpannableString spannableString = new SpannableString(getText(R.string.FORGOT_SECURITY_CODE));
            // The UnderlineSpan covers the whole text, from index 0 to its length.
            spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
            forgotSecurityCodeField.setText(spannableString);
        }

        return view;
    }

    @Override
    public void onClick(final View view) {
        if (view.getId() == R.id.ok) {
            final Bundle extras = new Bundle();
            // The extra is true only when FSMSPasswordUtility.verifyPassword accepts the text; a
            // wrong code still returns data, with the value false.
            extras.putBoolean("enter_security_code_dlg_is_code_correct", FSMSPasswordUtility.verifyPassword(securityCodeField.getText().toString()));
            setResultWithData(extras);
        } else if (view.getId() == R.id.forgot_security_code) {
            setResultCode(-3);
        }
        dismiss();
    }
}
