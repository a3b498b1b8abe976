/*
 * Builds and shows the app's modal dialogs through one fragment class, LocalDialog, choosing each
 * dialog's form from a numeric code. Each public show method maps its code to a category with
 * getDialogCategory and returns null for a code of the wrong category. showDialog then stores both
 * numbers in the fragment's arguments and allows only one dialog at a time through the static
 * isShowing flag. onCreateDialog reads those arguments back to build a progress, error, confirm,
 * choice, text input, download progress, inform or time picker dialog. Clicks, cancels and
 * dismissals reach an IDialogListener as an integer result plus the fragment tag, and the listener
 * is then dropped so only the first outcome is reported.
 */
package com.telteno.ms.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Matcher;

import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.settings.ApplicationSettings;

import app.core.DialogFragmentBase;
import app.core.FragmentManager;
import app.core.Activity2;
import app.core.DateTimeUtils;
import app.core.AppDialogEvent;

/**
 * Has only static members and is never instantiated; all per-dialog state lives in LocalDialog or
 * the static fields below.
 */
public class AppDialog {
	/**
	 * These static views belong to the last dialog that created them. They are cleared when that
	 * dialog goes away, but are kept across a configuration change so that the rebuilt dialog can
	 * read them. The write dialog's text is then kept in inputText.
	 */
	private static EditText inputField = null;
	private static String inputText = "";
	/**
	 * Set by the type 6 dialog and written by updateProgress, which does nothing while either is
	 * null.
	 */
	private static ProgressBar progressBar;
	private static TextView progressText;

	/**
	 * The single fragment behind every dialog here. It is its own click, cancel and dismiss
	 * listener, so every outcome passes through onClick, onCancel or onDismiss.
	 */
	public static class LocalDialog extends DialogFragmentBase implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
		/**
		 * Shared by all instances. showDialog sets it only after a successful show, and it is
		 * cleared by every result path and by dismissDialog.
		 */
		static boolean isShowing = false;
		/**
		 * Set to null after the first reported result, so a dismissal that follows a click or
		 * cancel is not reported a second time.
		 */
		IDialogListener listener;
		/**
		 * Assigned only when showDialog receives a settings activity (the type 9 path), where it
		 * becomes the time picker's callback.
		 */
		AntiVirusSettingsActivity avSettingsActivity;

		/**
		 * Arguments are not set here; showDialog sets them before show, and onCreateDialog cannot
		 * work without them.
		 */
		public static LocalDialog newInstance(IDialogListener listener) {
			LocalDialog frag = new LocalDialog();
			frag.listener = listener;
			return frag;
		}

		@Override
		public final Dialog onCreateDialog(Bundle savedInstanceState) {
			// If the fragment already has a dialog, it is reused and only the common settings at
			// the end are applied again.
			Dialog dialog = getDialog();

			if (dialog == null) {
				// Both values were written by showDialog: the type picks the outer branch and the
				// code picks the content.
				int type = getArguments().getInt("dialogtype");
				final int code = getArguments().getInt("dialogcode");

				switch (type) {
				case 1: // Progress
					ProgressDialog loadingDialog = new ProgressDialog(getActivity());

					dialog = loadingDialog;
					// The progress codes differ only in their message text; codes 4 and 8 share
					// one.
					switch (code) {
					case 1:
						loadingDialog.setMessage(getString(R.string.ACTIVATING));
						applyProgressStyle();
						break;

					case 2:
						loadingDialog.setMessage(getString(R.string.LOADING));
						applyProgressStyle();
						break;

					case 3:
						loadingDialog.setMessage(getString(R.string.UPDATING));
						applyProgressStyle();
						break;

					case 4:
					case 8:
						loadingDialog.setMessage(getString(R.string.PLEASE_WAIT));
						applyProgressStyle();
						break;

					case 5:
						loadingDialog.setMessage(getString(R.string.INITIALIZING));
						applyProgressStyle();
						break;

					case 6:
						loadingDialog.setMessage(getString(R.string.IAB_INIT_PURCHASE));
						applyProgressStyle();
						// Returning true consumes only the first press of the search key during
						// the purchase step; repeated key events and all other keys are not
						// consumed.
						dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

							@Override
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
							}
						});

						break;
					case 7:
						loadingDialog.setMessage(getString(R.string.IAB_FINALIZE_PURCHASE));
						applyProgressStyle();
						dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

							@Override
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
							}
						});

						break;

					default:
						break;
					}

					break;

				case 2: { // Error
					// msgResId stays -1 unless a case picks a resource; a resource id wins over
					// msg, and an unlisted code leaves msg null, so the dialog has no message.
					String msg = null;
					int msgResId = -1;
					Resources res = getResources();
					String title = res.getString(R.string.ERROR);

					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

					switch (code) {
					case 100:
						msgResId = R.string.ERROR_TEXT_LOADING;
						break;

					case 101:
						// The string resource is formatted with a fixed product name.
						msg = res.getString(R.string.INVALID_IMSI_NUMBER, "Example Shield");
						break;

					case 102:
					case 103:
						msg = res.getString(R.string.UNAUTHORIZED_DEVICE, "Example Shield");
						break;

					case 104:
						// param1 is a caller-supplied CharSequence inserted into the formatted
						// text.
						msg = res.getString(R.string.ERROR_DIALOG_TEXT_APPLICATION_ALREADY_INSTALLED, getArguments().getCharSequence("param1"));
						break;

					case 105:
						msgResId = R.string.INTERNAL_ERROR_MESSAGE;
						break;

					case 106:
						// Code 106 is fully caller-defined: both title and message come from the
						// "title" and "message" arguments instead of resources.
						title = getArguments().getString("title");
						msg = getArguments().getString("message");
						break;

					case 107:
						msgResId = R.string.SENDING_SMS_MESSAGE_FAILED;
						break;

					case 108:
						msgResId = R.string.IAB_PURCHASE_CONNENCTION_ERROR;
						break;

					case 109:
						msg = res.getString(R.string.IAB_PURCHASE_VERIFY_ERROR, res.getString(R.string.BUY));
						break;

					case 110:
						msgResId = R.string.IAB_BILLING_UNAVAILABLE_ERROR;
						break;

					case 111:
						msgResId = R.string.IAB_NO_PRODUCTS_AVAILABLE_ERROR;
						break;

					case 112:
						msgResId = R.string.ANTITHEFT_IP_ACTIVATION_FAILED;
						break;
					case 113:
						msgResId = R.string.ERROR_DEVICE_SCREENLOCK_SETTINGS_LAUNCH;
						break;

					default:
						break;
					}

					// An error dialog has only a positive button, which onClick reports as result
					// 2.
					builder.setPositiveButton(R.string.OK, this).setTitle(title).setIcon(R.drawable.icon_status_red);
					if (msgResId != -1) {
						builder.setMessage(msgResId);
					} else {
						builder.setMessage(msg);
					}
					dialog = builder.create();
					break;
				}
				case 3: { // Confirm
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					StringBuffer message = new StringBuffer();
					Resources res = getResources();

					// Callers may replace the default YES/NO labels by passing string resource ids
					// under these keys.
					int positiveResID = getArguments().getInt("positive_button_res_id", R.string.YES);
					int negativeResID = getArguments().getInt("negative_button_res_id", R.string.NO);

					switch (code) {

					case 201:
						message.append(res.getString(R.string.IGNORE_WARNING_MESSAGE));
						applyProgressStyle();
						break;

					case 211:
						String title = res.getString(R.string.UNINSTALL_PREVIOUS_VERSION);
						message.append(res.getString(R.string.ERROR_DIALOG_TEXT_APPLICATION_ALREADY_INSTALLED, getArguments().getCharSequence("param1")));
						builder.setTitle(title).setIcon(R.drawable.icon_notification_generic);

						break;

					case 202:
						// param1 (a string) and param2 (an int) fill the format, then a blank line
						// separates the follow-up question.
						message.append(res.getString(R.string.NEW_SOFTWARE_AVAILABLE, getArguments().getString("param1"), getArguments().getInt("param2")));
						message.append("\n\n");
						message.append(res.getString(R.string.NEW_SOFTWARE_AVAILABLE_QUESTION));
						break;

					case 203:
						message.append(res.getString(R.string.NEW_SOFTWARE_AVAILABLE_FOR_INSTALLATION, ""));
						break;

					case 204:
						message.append(res.getString(R.string.PROMPT_FULL_AV_SCAN_MESSAGE));
						break;

					case 205:
						message.append(res.getString(R.string.START_SMS_PURCHASE_TEXT, getArguments().getString("param1")));
						break;

					case 206:
						message.append(res.getString(R.string.CANCEL_CONFIRMATION));
						break;

					case 207:
						message.append(res.getString(R.string.SMS_NUMBER_REGISTRATION_CONFIRMATION, "Example\u200d\u200d Shield Example Telecom"));
						break;

					case 208:
						message.append(res.getString(R.string.ANTITHEFT_ENABLE_LOCATION_PROMPT));
						break;

					case 209:
						message.append(res.getString(R.string.SUBSCRIPTION_RENEW_KEY));
						break;

					case 212:
						message.append(String.format(res.getString(R.string.SAFE_UNSUBSCRIBE_BEFORE_SAFE_LOGIN), res.getString(R.string.CAROUSEL_UNSUBSCRIBE_LABEL), res.getString(R.string.SAFE_LOGIN)));
						break;
					case 200:
						// param1 here is itself a string resource id, resolved first and then
						// inserted into the confirmation text.
						message.append(res.getString(R.string.CONFIRMATION_DISABLING_FEATURE, res.getString(getArguments().getInt("param1"))));
						break;

					default:
						break;
					}

					// The message is built in the buffer above; an unlisted code still gets both
					// buttons with an empty message.
					dialog = builder.setPositiveButton(positiveResID, this).setNegativeButton(negativeResID, this).setMessage(message.toString()).create();
					break;
				}

				case 4: // Choices
				{
					ApplicationSettings settings = ApplicationSettings.getInstance();
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

					switch (code) {
					case 302:
						ArrayList<String> phoneNumberList = getArguments().getStringArrayList("param1");

						// param1 is the caller's list of phone numbers; row 0 starts checked, and
						// a row tap reaches onClick with the row index, which is forwarded through
						// onOtherButton.
						builder.setSingleChoiceItems(new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_item, phoneNumberList), 0, this).setTitle(R.string.ANTITHEFT_SELECT_PHONE_NUMBER);
						break;

					case 304:
						// The stored frequency is 1-based while list indices are 0-based: a stored
						// 2 gives index 1, the weekly label in the array below.
						int selected1 = settings.getScanFrequency() - 1;
						Resources res = getActivity().getResources();
						String dailyName = res.getString(R.string.DAILY_RADIO_LABEL);
						String weeklyName = res.getString(R.string.WEEKLY_RADIO_LABEL);
						String monthlyName = res.getString(R.string.MONTHLY_RADIO_LABEL);
						CharSequence[] frequencyList = { dailyName, weeklyName, monthlyName };

						builder.setTitle(R.string.SCHEDULED_SCAN_FREQUENCY_TITLE);
						builder.setSingleChoiceItems(frequencyList, selected1, this);
						builder.setNegativeButton(R.string.CANCEL, this);
						break;

					case 305:
						// The stored scan day is also 1-based, so subtracting one gives the index
						// into the weekday names.
						int selected2 = settings.getScanDay() - 1;
						String[] weekdayNames = DateTimeUtils.getWeekdayNames();

						builder.setTitle(R.string.SCHEDULED_SCAN_SET_DAY_TITLE);
						builder.setSingleChoiceItems(weekdayNames, selected2, this);
						builder.setNegativeButton(R.string.CANCEL, this);
						break;

					case 307:
						CharSequence[] descriptionList = UiHelper.getBuyMethodDescriptions(getResources());

						builder.setTitle(R.string.PURCHASE);
						// Plain items instead of single choice: tapping a row closes the dialog at
						// once, which is why onClick drops the listener for code 307.
						builder.setItems(descriptionList, this);
						builder.setNegativeButton(R.string.CANCEL, this);
						break;

					default:
						break;
					}

					dialog = builder.create();
					break;
				}
				case 5: // Write
					dialog = null;
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

					// A caller can preload the field through "dialogcontent".
					String contentString = getArguments().getString("dialogcontent");
					if (contentString == null) {
						// This runs before inputField is replaced below, so it reads the text of
						// the previous dialog. Typed input carries over when the dialog is rebuilt
						// without "dialogcontent".
						contentString = getInputText();
					}

					switch (code) {
					case 400:
						TextView title;
						int margin;
						// margin and size both come from default_padding; the title gets double of
						// it on the sides, so a 16 px padding gives 32 px left and right, 16 px
						// top and 0 bottom.
						margin = (int) getResources().getDimension(R.dimen.default_padding);
						Resources res = getResources();
						int size = (int) res.getDimension(R.dimen.default_padding);

						title = new TextView(getActivity());
						title.setText(R.string.ENTER_NEW_SUBSCRIPTION_NUMBER);

						// Small screens get the larger font size for the title.
						if (UiHelper.isSmallScreen(getActivity())) {
							title.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.font_size_large));
						} else {
							title.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.font_size_medium));
						}

						title.setPadding(size << 1, size, size << 1, 0);
						builder.setCustomTitle(title);

						// Replaces the static field, so from here on getInputText reads this new
						// field.
						inputField = new EditText(getActivity());
						inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						inputField.setFilters(UiHelper.ACTIVATION_CODE_FILTERS);
						final LocalDialog self = this;
						
						// Runs on every edit and enables OK only when the whole text matches
						// ACTIVATION_CODE_PATTERN.
						inputField.addTextChangedListener(new TextWatcher() {
							
							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {
								// The instanceof test also covers a null dialog, so the watcher
								// does nothing until the fragment has its dialog.
								Dialog dialog = self.getDialog();
								if (dialog instanceof AlertDialog) {
									((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(isValidNumber(inputField.getText().toString()));
								}
							}
							
							@Override
							public void beforeTextChanged(CharSequence s, int start, int count, int after) {
							}
							
							@Override
							public void afterTextChanged(Editable s) {
							}
						});
						// The first state of the OK button is set in the OnShowListener below,
						// because the dialog's buttons exist only once it is shown.
						inputField.setText(contentString);
						// Puts the cursor after the preloaded text.
						inputField.setSelection(inputField.getText().length());

						// The same padding value surrounds the field on all four sides.
						builder.setView(inputField, margin, margin, margin, margin);

						builder.setPositiveButton(getText(R.string.OK), this);
						builder.setNegativeButton(getText(R.string.CANCEL), this);
						
						dialog = builder.create();
						// Applies the same full-match check as isValidNumber as soon as the dialog
						// appears, so OK starts disabled for an empty or invalid preload.
						dialog.setOnShowListener(new DialogInterface.OnShowListener () {

							@Override
							public void onShow(DialogInterface dialog2) {
								((AlertDialog) dialog2).getButton(AlertDialog.BUTTON_POSITIVE)
								.setEnabled(UiHelper.ACTIVATION_CODE_PATTERN.matcher(inputField.getText().toString()).matches());
							}
							
						});
						break;

					default:
						break;
					}
					break;
				case 6: { // Update progress
					// Uses a plain dialog with a custom layout; the two views are kept in the
					// static fields so updateProgress can reach them.
					dialog = new Dialog(getActivity());
					dialog.setContentView(R.layout.progress_dialog);
					dialog.setTitle(getString(R.string.DOWNLOADING_SOFTWARE));

					progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar);
					progressText = (TextView) dialog.findViewById(R.id.progressText);
					// Set initial text (0/total)
					progressText.setText(String.format("%d / %d", 0, getArguments().getInt("param1")));
					// param1 is the total used for the starting max; updateProgress later replaces
					// the max with the total in kilobytes.
					progressBar.setMax(getArguments().getInt("param1"));
					// Back and outside taps cannot close this dialog; only dismissDialog or code
					// calling dismiss does.
					dialog.setCancelable(false);
					dialog.setCanceledOnTouchOutside(false);

					applyProgressStyle();
					break;
				}
				case 7: { // Inform dialogs
					Resources resources;
					AlertDialog.Builder dialogBuilder;

					resources = getResources();
					String title = null;
					String message = null;
					// Reads the same "dialogcode" value as code above.
					int code2 = getArguments().getInt("dialogcode");

					dialogBuilder = new AlertDialog.Builder(getActivity());

					switch (code2) {
					case 601:
						message = resources.getString(R.string.REQUEST_NOTIFICATION);
						dialogBuilder.setIcon(R.drawable.icon_status_yellow);
						break;

					case 605:
						message = resources.getString(R.string.IAB_PURCHASE_SUCCESS);
						title = "Example Shield";
						dialogBuilder.setIcon(R.drawable.icon_status_green);
						break;

					case 603:
						String antiTheft = getString(R.string.ANTITHEFT_FEATURE_NAME);
						message = resources.getString(R.string.LOCATE_DEVICE_DISABLE_WARNING, antiTheft);
						dialogBuilder.setIcon(R.drawable.icon_status_yellow);
						break;

					case 604:
						message = getString(R.string.ANTITHEFT_NEEDS_SCREEN_LOCK);
						dialogBuilder.setIcon(R.drawable.icon_status_yellow);
						break;

					case 606:
						// Code 606 shows an empty message with no title or icon.
						message = "";
						break;

					default:
						break;
					}

					// containsKey is needed because the label defaults to OK only when the caller
					// gave none.
					int buttonText = getArguments().containsKey("positive_button_res_id") ? getArguments().getInt("positive_button_res_id") : R.string.OK;
					// title stays null for every code but 605, so those dialogs show no title.
					dialog = dialogBuilder.setPositiveButton(buttonText, this).setTitle(title).setMessage(message).create();
					break;
				}

				case 9: // Time picker
					switch (getArguments().getInt("dialogcode")) {
					case 800: 
						// avSettingsActivity is the time-set callback; param1 and param2 are the
						// starting hour and minute, and 24-hour mode follows the device setting.
						dialog = new TimePickerDialog(getActivity(), avSettingsActivity,
								getArguments().getInt("param1"), getArguments().getInt("param2"),
								DateFormat.is24HourFormat(getActivity()));
						break;
					default:
						dialog = null;
					}
					break;
				default:
					// Types with no branch fall back to the base class's dialog.
					dialog = super.onCreateDialog(savedInstanceState);
					break;
				}
			}
			// Applied to every dialog, including a reused one, so tapping outside never closes it.
			dialog.setCanceledOnTouchOutside(false);
			applyCommonSettings();
			return dialog;
		}

		/**
		 * matches() needs the whole input to fit the pattern; a matching substring alone returns
		 * false.
		 */
		static boolean isValidNumber(String input) {
			Matcher m = UiHelper.ACTIVATION_CODE_PATTERN.matcher(input);
			return m.matches();
		}
	
		@Override
		public void onClick(DialogInterface dialog, int which) {
			int resultCode;
		
			// Result codes seen by listeners: 1 cancel, 2 positive, 3 negative, 4 neutral, 5
			// dismiss.
			switch (which) {
			case Dialog.BUTTON_POSITIVE:
				resultCode = 2; // yes
				break;
			case Dialog.BUTTON_NEGATIVE:
				resultCode = 3; // no
				break;
			case Dialog.BUTTON_NEUTRAL:
				resultCode = 4; // neutral
				break;
			default:
				// The button constants are negative while list rows have indices from 0, so this
				// branch holds row taps; only choice dialogs forward them, and any other type
				// ignores them.
				if (getArguments().getInt("dialogtype") == 4) {
					// which will be a row index of the list
					isShowing = false;
					String tag = getTag();
					if (listener != null) {
						listener.onOtherButton(which, tag);
						if (getArguments().getInt("dialogcode") == 307) {
							// This list closes on a row pick, so no dismiss result follows.
							listener = null;
						}
					}
				}
				return;
			}
		
			// The listener is dropped after reporting, so the dismissal that follows a button
			// press does not also report result 5.
			isShowing = false;
		
			String tag = getTag();
			if (listener != null) {
				listener.onButtonResult(resultCode, tag);
				listener = null;
			}
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			isShowing = false;
			String tag = getTag();
			if (listener != null) {
				listener.onButtonResult(1, tag); // cancel
				listener = null;
			}
			// The listener is already null when the dismissal that follows a cancel reaches
			// onDismiss, so only result 1 is reported.
			super.onCancel(dialog);
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			isShowing = false;
			String tag = getTag();
			if (listener != null) {
				listener.onButtonResult(5, tag); // dismiss
				listener = null;
			}

			super.onDismiss(dialog);
		}

		@Override
		public final void onDestroyView() {
			// When isDialogReady is true the dismiss listener is removed, so a later dismissal of
			// this dialog object no longer calls back into onDismiss.
			if (getDialog() != null) {
				if (isDialogReady()) {
					getDialog().setOnDismissListener(null);
				}
			}
			// A null activity counts as a final teardown too; then the write dialog's text is
			// saved into inputText and the progress views are released.
			if (getActivity() == null || !getActivity().isChangingConfigurations()) {
				int type = getArguments().getInt("dialogtype");
				if (type == 5) {
					inputText = getInputText();
					inputField = null;
				} else if (type == 6) {
					progressBar = null;
					progressText = null;
				}
			}
			super.onDestroyView();
		}
	}

	public interface IDialogListener {
		
		/**
		 * This method is called when the user presses
		 * yes/ok/back/no or some other predetermined button.
		 * @param buttonResult
		 * @param tag The identifier/tag of the dialog.
		 */
		public void onButtonResult(int buttonResult, String tag);
		
		/**
		 *  Special case for the selection dialog with more than
		 *  two options (for showTypeFourDialog)
		 * @param buttonId
		 * @param tag
		 */
		public void onOtherButton(int buttonId, String tag);
		
		
	}

	/**
	 * Returns the tag when the dialog was shown, and null for a code outside the category or when
	 * showDialog refuses.
	 */
	public static String showTypeTwoDialog(int dialogCode, Bundle extraArguments, String dialogTag, Activity2 activity, IDialogListener listener) {

		int dialogType = getDialogCategory(dialogCode);
		if (dialogType != 2)
			return null;


		if (showDialog(dialogType, dialogCode, extraArguments, dialogTag, activity, listener, null))
			return dialogTag;

		return null;
	}

	public static String showTypeOneDialog(int dialogCode, String dialogTag, Activity2 activity, IDialogListener listener){
		int dialogType = getDialogCategory(dialogCode);
		if (dialogType != 1)
			return null;

		if (showDialog(dialogType, dialogCode, null, dialogTag, activity, listener, null))
			return dialogTag;
		return null;

	}
	public static String showTypeThreeDialog(int dialogCode, Bundle extraArguments, String dialogTag, Activity2 activity, IDialogListener listener) {
		int dialogType = getDialogCategory(dialogCode);
		if (dialogType != 3)
			return null;

		if (showDialog(dialogType, dialogCode, extraArguments, dialogTag, activity, listener, null))
			return dialogTag;

		return null;
	}

	public static String showTypeFourDialog(int dialogCode, Bundle extraArguments, String dialogTag, Activity2 activity, IDialogListener listener) {

		int dialogType = getDialogCategory(dialogCode);
		if (dialogType != 4)
			return null;

		if (showDialog(dialogType, dialogCode, extraArguments, dialogTag, activity, listener, null))
			return dialogTag;
		return null;
	}

	/**
	 * Always uses code 400, the only write dialog.
	 */
	public static String showTypeFiveDialog(String dialogTag, Activity2 activity, IDialogListener listener) {

		int dialogType = getDialogCategory(400);
		if (dialogType != 5){
			return null;
		}

		if(showDialog(dialogType, 400, null, dialogTag, activity, listener, null)){
			return dialogTag;
		}

		return null;
	}
	
	/**
	 * Always uses code 500; extraArguments must hold param1, the total used for the starting
	 * progress max.
	 */
	public static String showUpdateDialog(Bundle extraArguments, String dialogTag, UpdateHelperActivity activity, UpdateHelperActivity listener) {
		int dialogType = getDialogCategory(500);
		if (dialogType != 6)
			return null;
		
		if (showDialog(dialogType, 500, extraArguments, dialogTag, activity, listener, null))
			return dialogTag;
		return null;
	}
	
	public static String showTypeSevenDialog(int dialogCode, Bundle extraArguments, String dialogTag, Activity2 activity, IDialogListener listener) {
		int dialogType = getDialogCategory(dialogCode);
		if (dialogType != 7) {
			return null;
		}
		
		if (showDialog(dialogType, dialogCode, extraArguments, dialogTag, activity, listener, null)) {
			return dialogTag;
		}
		
		return null;
	}

	/**
	 * Always uses code 800; extraArguments carries the starting hour and minute as param1 and
	 * param2, and settings becomes the time-set callback.
	 */
	public static String showTypeNineDialog( Bundle extraArguments, String dialogTag, AntiVirusSettingsActivity activity, AntiVirusSettingsActivity listener, AntiVirusSettingsActivity settings) {
		int dialogType = getDialogCategory(800);
		if (dialogType != 9) {
			return null;
		}
		
		if (showDialog(dialogType, 800, extraArguments, dialogTag, activity, listener, settings)) {
			return dialogTag;
		}
		
		return null;
		
	}

	/**
	 * Clears isShowing before looking anything up, so the flag is reset even when no dialog with
	 * this tag exists and false is returned.
	 */
	public static boolean dismissDialog(String dialogTag, Activity2 activity) {

		try{
			LocalDialog.isShowing = false;
			FragmentManager fm = activity.getHostFragmentManager();
			// Flushes pending transactions so a dialog whose show was just committed can be found
			// by its tag.
			fm.executePendingTransactions();
			DialogFragmentBase dialog = (DialogFragmentBase) fm.findFragmentByTag(dialogTag);
			dialog.dismiss();
			return true;
		}catch(NullPointerException e){
			return false;
		}catch(IllegalStateException ise){
			return false;
		}
	}

	/**
	 * Rebinds the listener, for example after the activity is recreated; if no fragment has the
	 * tag, the caught exception makes this do nothing.
	 */
	public static void attachActivity(String dialogTag, Activity2 activity, IDialogListener settingsActivity){
		try{
			LocalDialog dialog = (LocalDialog) activity.getHostFragmentManager().findFragmentByTag(dialogTag);
			dialog.listener = settingsActivity;
		}catch(NullPointerException e){
		}catch(IllegalStateException ise){
		}
	}

	/**
	 * Returns -1 for an unknown code, which every show method rejects because no category check
	 * accepts -1.
	 */
	private static int getDialogCategory(int code) {
		switch (code) {
		// Error dialogs
		case 100:
		case 101:
		case 102:
		case 103:
		case 104:
		case 105:
		case 106:
		case 107:
		case 108:
		case 109:
		case 110:
		case 111:
		case 112:
		case 113:
			return 2;

		// Confirm dialogs
		case 200:
		case 201:
		case 202:
		case 203:
		case 204:
		case 205:
		case 206:
		case 207:
		case 208:
		case 209:
		case 211:
		case 212:
			return 3;

		// Choice dialogs
		case 302:
		case 304:
		case 305:
		case 307:
			return 4;

		// Write dialog
		case 400:
			return 5;

		// Progress dialogs
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			return 1;

		// Update progress dialog
		case 500:
			return 6;
			
		// Inform dialogs
		case 601:
		case 603:
		case 604:
		case 605:
		case 606:
			return 7;
			
		// Time picker dialog
		case 800:
			return 9;

		}
		return -1;
	}

	private static boolean showDialog(int dialogType, int dialogCode, Bundle extraArguments, String dialogTag,
			Activity2 activity, IDialogListener listener, AntiVirusSettingsActivity settings) {

		if (LocalDialog.isShowing == true) {
			return false; // Only one ongoing dialog
		}

		if (extraArguments == null) { // To add default ones
			extraArguments = new Bundle();
		}

		// Written into the caller's own bundle when one is given, and read back by onCreateDialog
		// and onClick.
		extraArguments.putInt("dialogtype", dialogType);
		extraArguments.putInt("dialogcode", dialogCode);

		LocalDialog dialog = LocalDialog.newInstance(listener);
		if(settings != null){
			dialog.avSettingsActivity = settings;
		}
		try {
			dialog.setArguments(extraArguments);
			dialog.setStyle(0, 0);
			// If showing throws a null pointer or illegal state exception, false is returned and
			// isShowing stays false, so a later show can still proceed.
			dialog.show(activity.getHostFragmentManager(), dialogTag);
		} catch (NullPointerException nulle) {
			return false;
		} catch (IllegalStateException ise) {
			return false;
		}
		// Set only after a successful show, which blocks further dialogs until a result path or
		// dismissDialog clears it.
		LocalDialog.isShowing = true;
		return true;
	}

	// following are related to the input field in (type five) dialog 400
	public static String getInputText(){

		// Returns the live field's text when a write dialog's field exists, otherwise the text
		// saved when that dialog's view was last torn down.
		String text = inputText;

		if(inputField != null){
			text = inputField.getText().toString();
		}
		return text;
	}

	public static void clearInputText(){
		// Clears both the saved text and any live field, so neither source still holds old input.
		inputText = "";
		if(inputField != null){
			inputField.setText("");
		}
	}
	
	public static void updateProgress(AppDialogEvent appDialogEvent){
		if(progressBar != null && progressText != null){
			// Byte counts become kilobytes by integer division: 5000 downloaded of 10240 gives 4
			// and 10, shown as "4 / 10".
			int progress = appDialogEvent.downloadedBytes / 1024;
			int total = appDialogEvent.totalBytes / 1024;
			progressBar.setMax(total);
			progressBar.setProgress(progress);
			progressText.setText(String.format("%d / %d", progress, total));
		}
	}


}
