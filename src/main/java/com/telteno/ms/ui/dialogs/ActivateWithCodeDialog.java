/*
 * Asks for a subscription code and returns it to the caller. The Activate button stays disabled
 * until the whole input matches UiHelper.ACTIVATION_CODE_PATTERN. Tapping Activate stores the text
 * under "activation_dlg_subs_code" with RESULT_OK and dismisses. The optional caption link and the
 * "Don't have a code?" link both lead to onClick, which sets result code -3 and opens a web page
 * without dismissing.
 */
package com.telteno.ms.ui.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Matcher;

import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.ui.ActivationSmsOptOut;
import com.telteno.ms.ui.UiHelper;

import app.core.AppState;
import app.core.Activity2;

public class ActivateWithCodeDialog extends BaseDialog implements android.view.View.OnClickListener
{
	/** Subscription code input field */
	private EditText codeInput;

	/** Activate button - disabled until activation code input is valid */
	private Button activateButton;

	/** Constructor */
	public ActivateWithCodeDialog() {
		configureDialog();
		initDialog();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(2, R.style.dialog_activate_with_code);
	}

	/** Builds the custom content view */
	@SuppressLint("InflateParams")
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View layout = inflater.inflate(R.layout.dialog_activate, null);

		// activation description
		TextView caption = (TextView)layout.findViewById(R.id.caption);
		AppState.getInstance();
		// The caption is shown only while the app is locked or SMS opt-out is allowed for these
		// resources; otherwise it is hidden.
		if (!AppState.isLocked() && !ActivationSmsOptOut.isSmsOptOutAllowed(getResources())) {
			caption.setVisibility(View.GONE);
		} else {
			String captionText = getString(R.string.ACTIVATION_DLG_DESCRIPTION);

			String showingPattern = "%1";

			String substitution = getString(R.string.SAFE_SERVICE_NAME);

			captionText = ActivationSmsOptOut.getActivationDescription(getActivity(), captionText);
			substitution = ActivationSmsOptOut.getProductName(getResources(), substitution);

			// The link starts where "%1" sits in the unformatted caption and runs for the length
			// of the name. This lines up with the formatted text when nothing earlier in the
			// caption expands. For example, "Get %1$s now" with the name "Name Pro" gives start 4
			// and end 4+8=12, covering "Name Pro" in "Get Name Pro now".
			int startIndex = captionText.indexOf(showingPattern);
			int endIndex = substitution.length();
			// A missing placeholder (-1), a placeholder at index 0, or an empty name hides the
			// caption instead of showing it without a link.
			if(startIndex>0 && endIndex>0){
				SpannableString buttonText = new SpannableString(String.format(captionText, substitution));

				buttonText.setSpan(new ClickableSpan() {

					@Override
					public void onClick(View view) {
						// The span forwards the caption TextView to the dialog's onClick. Its id
						// R.id.caption selects the same branch as the "Don't have a code?" link.
						ActivateWithCodeDialog.this.onClick(view);
					}
				},startIndex, startIndex+endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				buttonText.setSpan(new UnderlineSpan(), startIndex, startIndex+endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				caption.setText(buttonText);
				caption.setMovementMethod(LinkMovementMethod.getInstance());
			} else {
				caption.setVisibility(View.GONE);
			}

		}
		AppState.getInstance();
		if ("".isEmpty()) {
			layout.findViewById(R.id.buttonSkip).setVisibility(View.GONE);
		} else {
			layout.findViewById(R.id.buttonSkip).setOnClickListener(this);
		}

		activateButton = (Button)layout.findViewById(R.id.buttonActivate);
		activateButton.setOnClickListener(this);

		// disable activate button by default
		activateButton.setEnabled(false);

		// subscription code input field
		codeInput = (EditText)layout.findViewById(R.id.enterSubscriptionCode);
		codeInput.setFilters(UiHelper.ACTIVATION_CODE_FILTERS);
		codeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Matcher m = UiHelper.ACTIVATION_CODE_PATTERN.matcher(codeInput.getText().toString());
				// Checks the full current text rather than only the changed part. matches()
				// requires the entire string to fit the pattern, so a partial code keeps the
				// button disabled.
				activateButton.setEnabled(m.matches());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});

		// "Don't have a code?"
		TextView dontHaveActivationCode = (TextView)layout.findViewById(R.id.dontHaveCode);
		AppState.getInstance();
		// The link appears only while the app is locked and its string resource is non-empty.
		if (AppState.isLocked() && !getString(R.string.ACTIVATION_DLG_DONT_HAVE_KEY).isEmpty()) {
			SpannableString text = new SpannableString(getText(R.string.ACTIVATION_DLG_DONT_HAVE_KEY));
			text.setSpan(new UnderlineSpan(), 0, text.length(), 0);
			dontHaveActivationCode.setText(text);
			dontHaveActivationCode.setOnClickListener(this);
		} else {
			dontHaveActivationCode.setVisibility(View.GONE);
		}
		
		return layout;
	}

	/** OnClick for "skip" link, "activate" button, "Don't have a code" link and the caption link */
	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.dontHaveCode || v.getId() == R.id.caption) {
			// "Don't have code?" clicked; return special result code
			setResultCode(-3);
			Activity2 activity = getActivity();
			if (activity != null) {
				UiHelper.openUrl(activity, UiHelper.appendLanguageParams(ActivationSmsOptOut.getDisplayNameOrEmpty(activity.getResources(), "")));
			}
		} else {
			if (v.getId() == R.id.buttonActivate) {
				Bundle resultData = new Bundle();
				resultData.putString("activation_dlg_subs_code", codeInput.getText().toString());
				setResultWithData(resultData);

			} else if (v.getId() == R.id.buttonSkip) {
				setResultCode(AlertDialog.BUTTON_NEGATIVE);
			}

			// Allowing state loss lets the dialog close even after the host has saved its instance
			// state.
			dismissAllowingStateLoss();
		}
	}
}
