package com.telteno.ms.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.telteno.ms.telteno_pc.R;

import app.core.BaseFragment;
import app.core.MasterPasswordDialog;

public class SecurityCodeFragment extends BaseFragment {
	
	private EditText enterCodeEditText;
	private EditText confirmCodeEditText;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View inflate = inflater.inflate(R.layout.section_security_code, container, false);

		getHostActivity().getResources();

		enterCodeEditText = (EditText) inflate.findViewById(R.id.enter_security_code_edit_text);
		confirmCodeEditText = (EditText) inflate.findViewById(R.id.confirm_security_code_edit_text);

		enterCodeEditText.setTypeface(Typeface.DEFAULT);
		confirmCodeEditText.setTypeface(Typeface.DEFAULT);

		return inflate;
	}

	/** The code as entered in the first field. */
	public final String getCode() {
		return enterCodeEditText.getText().toString();
	}

	/**
	 * Validates the entered security code.
	 * 
	 * @return True if ok, false if error has occurred.
	 */
	public final boolean validateCodes() {

		final String code1 = enterCodeEditText.getText().toString();
		final String code2 = confirmCodeEditText.getText().toString();

		boolean success = false;

		if (code1.length() > 0 && code2.length() == 0) {
			// Move on to the still empty confirmation field
			confirmCodeEditText.requestFocus();

		} else {

			prepareInput();
			// Nonzero results are passed to showErrorMessage as a string resource id.
			final int errorKind = MasterPasswordDialog.Validator.validate(code1, code2);
			if (errorKind != 0) {
				showErrorMessage(errorKind);
			} else {
				// success
				success = true;
				((InputMethodManager) getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
						.toggleSoftInput(1, 0);
			}
		}

		return success;

	}

	/**
	 * Clears the error of an earlier attempt: the info line gets back the text and colour it had
	 * before the first error was shown.
	 */
	private void prepareInput() {
		if (infoText != null) {
			final TextView messageView = (TextView) getHostActivity().findViewById(R.id.enter_security_code_info);
			messageView.setText(infoText);
			messageView.setTextColor(infoColors);
			infoText = null;
		}
	}

	/** The info line as it was before the first error, or null while no error is shown. */
	private CharSequence infoText;
	private ColorStateList infoColors;

	/**
	 * Show error message.
	 * 
	 * @param errorKind
	 */
	private void showErrorMessage(final int errorKind) {

		final TextView messageView = (TextView) getHostActivity().findViewById(R.id.enter_security_code_info);
		if (infoText == null) {
			infoText = messageView.getText();
			infoColors = messageView.getTextColors();
		}
		messageView.setTextColor(0xFFFF0000);
		// The int overload of setText treats errorKind as a string resource id.
		messageView.setText(errorKind);

		getHostActivity().getResources();
		// Focus returns to the first field and the confirmation is cleared, so both codes are
		// entered again.
		enterCodeEditText.requestFocus();
		confirmCodeEditText.setText("");

		/*
		 * If the error message is not fully visible, hide the keyboard to show
		 * it
		 */
		if (!isViewFullyVisible(messageView)) {
			((InputMethodManager) getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
					.toggleSoftInput(1, 0);
		}

	}

	/**
	 * Returns whether the view is fully visible or not.
	 * 
	 * @param view
	 *            the view which is going to check
	 * @return true if fully visible, false otherwise
	 */
	private static boolean isViewFullyVisible(final TextView view) {
		Rect rect = new Rect();

		view.getLocalVisibleRect(rect);

		// Fully visible only when the visible part starts at the view's top and spans its whole
		// height.
		return rect.top >= 0 && rect.height() >= (view.getHeight());
	}
}
