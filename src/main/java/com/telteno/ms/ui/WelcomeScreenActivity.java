/*
 * Drives first-run activation: it finds a subscription key from a bypass licence, an SMS, a
 * built-in value, a licence file, a typed code or a key fetcher, and hands it to
 * UpdateHelperActivity. After that it starts protection, asks the device-admin and anti-theft
 * setup questions, and opens MainActivity. The flow is a small state machine in `state` and
 * `errorCode`, saved across recreation. On each resume dispatchState turns the state into a
 * handler command, and handleMessage runs it. Activity results, FeatureSettings callbacks and
 * dialog buttons move the state on; an error dialog's button either offers a retry or goes on to
 * the main screen.
 */
package com.telteno.ms.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.telteno.common.DeviceComplianceChecker;
import com.telteno.ms.activation.ActivationKeyFetcher;
import com.telteno.ms.activation.ActivationService;
import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.ServiceState;
import com.telteno.ms.tracking.TrackingHelper;
import com.telteno.ms.ui.dialogs.ActivateWithCodeDialog;
import com.telteno.ms.ui.dialogs.BaseDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import app.core.AntiTheftManager;
import app.core.AntiTheftSettings;
import app.core.AppState;
import app.core.AppUpdateManager;
import app.core.DeviceAdminManager;
import app.core.FeatureType;
import app.core.FeatureSettings;
import app.core.LicenseFiles;
import app.core.LicenseImportResult;
import app.core.LicenseLoader;
import app.core.PlatformUtils;
import app.core.FeatureType;
import app.core.SmsActivationHandler;
import app.core.SmsFilterManager;
import app.core.SmsEntry;
import app.core.UpdateStatusMonitor;

public class WelcomeScreenActivity extends BaseFullScreenActivity implements View.OnClickListener, Handler.Callback,
		FeatureSettings.StateListener, BaseDialog.DialogResultListener {

	// States
	private static final int NONE					= 0;
	/**
	 * dispatchState maps each of these states to one handler command, and any value it does not
	 * list is reset to NONE, which leaves the action button showing.
	 */
	private static final int UNINITIALIZED			= 999;		// Not yet checked anything
	private static final int ACTIVATING_WITH_GUID	= 1000;		// Have received guid value, activate with this value
	private static final int BUILDING_ENGINE		= 1001;		// Building engine
	private static final int BUILDING_DONE			= 1002;		// Engine built
	private static final int READY					= 1004;		// Error acknowledged, open the main screen
	private static final int UPDATING_DB			= 1005;		// Activated from a licence file of an expired service, retry activation

	// Commands
	private static final int CMD_CHECK_SUBS_CODE		= 1;	// Activate with the current subscription key
	/**
	 * These are Message.what values posted to handler and run in handleMessage. CMD_STARTING_MAIN
	 * runs the setup questions before the main screen, while CMD_START_MAIN opens the main screen
	 * directly.
	 */
	private static final int CMD_SHOW_SUBS_CODE_DIALOG	= 3;
	private static final int CMD_ACTIVATING_ENGINE		= 4;
	private static final int CMD_RETRY_ACTIVATION		= 5;
	private static final int CMD_STARTING_MAIN			= 6;
	private static final int CMD_START_MAIN				= 7;
	private static final int CMD_SHOW_ERRORBAR			= 8;

	// Request codes
	private static final int REQUEST_CODE_UPDATE_SERVICE	= 300;
	/**
	 * Request codes for startActivityForResult, told apart in onActivityResult.
	 */
	private static final int CODE_ENABLE_ANTI_SPAM			= 301;
	private static final int CODE_ENABLE_ANTITHEFT			= 302;
	private static final int CODE_DEVICE_COMPLIANCE			= 303;

	/**
	 * Negative codes that onButtonResult treats as retryable: when key entry is allowed, either
	 * one reopens the code dialog instead of going on.
	 */
	private static final int RESULT_FAILURE_ORDER_NUMBER	= -19;
	private static final int RESULT_REJECTED_INVALID_GUID	= -20;

	/**
	 * Read in onNewIntent; a non-null value starts activation at once.
	 */
	private static final String EXTRA_NAME_SUBSCRIPTIONCODE = "wsa.extra.subscription.code";

	/**
	 * Bundle keys that onSaveInstanceState writes and onCreate reads back, so the flow survives
	 * recreation.
	 */
	private static final String STATE_CURRENT_STATE = "wsa.current_state";
	private static final String STATE_CURRENT_ERROR = "wsa.current_error";
	private static final String STATE_SUBSCRIPTION_KEY = "wsa.subscription_key";
	private static final String STATE_ACTIVATION_FILE_PATH = "wsa.activation.file.path";
	private static final String STATE_SMS_ACTIVATION_KEY = "wsa.activation.with.sms.key";
	private static final String STATE_WAITING_REMOTE_SETTINGS = "wsa.waiting.remote_settings";

	private int state = NONE;					// The current state of the engine 
	/**
	 * Nonzero means an error is pending: dispatchState shows the error dialog instead of moving
	 * on, and onButtonResult sets it back to 0.
	 */
	private int errorCode = NONE;
	private String subscriptionKey = null;
	/**
	 * Set only when a licence file returned status 3. An Expired service combined with this path
	 * leads to UPDATING_DB, which deletes the file and searches again.
	 */
	private String activationFilePath = null;

	private Handler handler;
	private View progressView;
	private Button actionButton;
	private TextView progressText;
	/**
	 * The error shown by the activation error dialog, read by resolveDialogTag.
	 */
	private int dialogErrorCode;

	/**
	 * The SMS the key came from, so that it can be deleted from the inbox once activation
	 * succeeds.
	 */
	private SmsEntry smsActivationKey = null;
	private final FeatureSettings activationManager = FeatureSettings.getInstance();
	private boolean waitingRemoteSettings = false;
	/**
	 * Label of the key source, passed to the error message and compared with the built-in key type
	 * in onButtonResult.
	 */
	private String activationType = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// True only when a stored activation code exists; it blocks the early jump to MainActivity
		// below.
		boolean startNewActivation = false;
		if (savedInstanceState != null) {
			state = savedInstanceState.getInt(STATE_CURRENT_STATE);
			errorCode = savedInstanceState.getInt(STATE_CURRENT_ERROR);
			subscriptionKey = savedInstanceState.getString(STATE_SUBSCRIPTION_KEY);
			activationFilePath = savedInstanceState.getString(STATE_ACTIVATION_FILE_PATH);
			smsActivationKey = (SmsEntry)savedInstanceState.getSerializable(STATE_SMS_ACTIVATION_KEY);
			waitingRemoteSettings = savedInstanceState.getBoolean(STATE_WAITING_REMOTE_SETTINGS);
		} else {
 			// Check setting for code
			final ApplicationSettings settings = ApplicationSettings.getInstance();
			subscriptionKey = settings.getString(ApplicationSettings.Key.SAFE_ACTIVATION_CODE);
			if (subscriptionKey != null) {
				startNewActivation = true;
				state = ACTIVATING_WITH_GUID;
			} else {
				// With no stored code, a service state other than Undefined means keys were
				// already obtained, so building starts; otherwise the search for a key starts from
				// scratch.
				boolean areKeysAvailable = (UpdateStatusMonitor.getInstance().updateInfo.getServiceState() != ServiceState.Undefined);
				state = (areKeysAvailable) ? BUILDING_ENGINE : UNINITIALIZED;
			}
		}

		final ApplicationSettings settings = ApplicationSettings.getInstance();
		// dialogTag == null means no dialog is pending that would have to be shown here first.
		if (!startNewActivation && settings.hasAntiTheftSetupShownAfterActivation() && settings.hasDeviceAdminShownAfterActivation() && dialogTag == null) {
			// Setup is already done, go straight to the main screen
			final Intent intent = new Intent(getApplicationContext(), MainActivity.class);
			startActivity(intent);
			finish();
			return;
		}

		// The free edition always builds the engine, overriding any restored or chosen state.
		if (ActivationService.isFreeEdition()) {
			state = BUILDING_ENGINE;
		}

		setContentView(R.layout.welcome_screen);
		findViewById(R.id.root_welcome);
		findViewById(R.id.welcome_to);

		UiHelper.setPortraitIfSmall(this);

		progressView = findViewById(R.id.progress);
		actionButton = (Button)findViewById(R.id.button);
		actionButton.setOnClickListener(this);
		progressText = (TextView)findViewById(R.id.text_preparing);

		// Commands posted to this handler run on this thread in handleMessage.
		handler = new Handler(this);

		// Only a fresh start searches for a key here; other states are acted on by dispatchState
		// in onResume.
		if (state == UNINITIALIZED) {
			startActivation(true);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// onActivityResult runs before onResume, so a state set there is acted on here.
		dispatchState();
	}


	@Override
	protected void onNewIntent(Intent intent) {
		final String subscriptionKeyExtra = intent.getStringExtra(EXTRA_NAME_SUBSCRIPTIONCODE);
		if (subscriptionKeyExtra != null) {
			subscriptionKey = subscriptionKeyExtra;
			activateWithKey();
		}
	}


	@Override
	public void onPause()
	{
		// Stops feature callbacks and drops queued commands while paused. Resuming re-dispatches
		// the state, and CMD_ACTIVATING_ENGINE adds the listener again.
		activationManager.removeListener(this);
		handler.removeCallbacksAndMessages(null);
		super.onPause();
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt(STATE_CURRENT_STATE, state);
		outState.putInt(STATE_CURRENT_ERROR, errorCode);
		outState.putString(STATE_SUBSCRIPTION_KEY, subscriptionKey);
		outState.putString(STATE_ACTIVATION_FILE_PATH, activationFilePath);
		outState.putSerializable(STATE_SMS_ACTIVATION_KEY, smsActivationKey);
		outState.putBoolean(STATE_WAITING_REMOTE_SETTINGS, waitingRemoteSettings);
		super.onSaveInstanceState(outState);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		final ApplicationSettings settings = ApplicationSettings.getInstance();

		switch (requestCode) {
			case REQUEST_CODE_UPDATE_SERVICE:
				if (resultCode == Activity.RESULT_OK) {
					// Retrieved a valid subscription
					TrackingHelper.getInstance().trackEvent(22);
					state = BUILDING_ENGINE;
					// A licence file whose service is already Expired holds a stale key, so
					// UPDATING_DB makes the next dispatch delete it and try other sources.
					if (UpdateStatusMonitor.getInstance().getServiceState() == ServiceState.Expired && this.activationFilePath != null) {
						state = UPDATING_DB;
					}
	
					// Now that we have subscription details, remove the sms if we've read it from there
					if (this.smsActivationKey != null) {
						SmsFilterManager smsFilterManager = activationManager.getSmsHelper();
						String source = this.smsActivationKey.address;
						String text = this.smsActivationKey.body;
						// Deletes only messages whose body and address both match the SMS the key
						// was read from.
						SmsFilterManager.deleteSms(smsFilterManager.application, "body=? and address=?", new String[] {text, source});
						this.smsActivationKey = null;
					}
				} else {
					// Activation failed, keep the result as the current error; a cancel shows the
					// action button instead
					errorCode = resultCode;
					// Other failures keep the state, so the error dialog still chooses its tag
					// from it.
					if (resultCode == Activity.RESULT_CANCELED) {
						state = NONE;
					}
					return;
				}
				break;
	
			case CODE_ENABLE_ANTI_SPAM:
				settings.isDeviceAdminShownAfterActivation();
				state = BUILDING_DONE;
				return;
	
			case CODE_ENABLE_ANTITHEFT:
				settings.isAntiTheftSetupShownAfterActivation();
				// Reports whether the user completed the anti-theft setup screen.
				activationManager.postFeatureChange(FeatureType.ANTI_THEFT.ordinal(), resultCode == Activity.RESULT_OK);
				state = BUILDING_DONE;
				return;

			case CODE_DEVICE_COMPLIANCE:
				// If the user used the screen, continue to main activity
				openMainScreen(false);
				return;

			default:
				break;
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == actionButton.getId()) {
			setProgressVisible(true);
			startActivation(true);
		}
	}

	/**
	 * Tries key sources in order. The first one that yields a key posts CMD_CHECK_SUBS_CODE and
	 * returns. A bypass licence beats all others; after it, the ALLOWED_ACTIVATION_TYPES entries
	 * are tried in resource order. fromKeyChooser false, used by the retry after an expired
	 * licence, skips licence files. If nothing yields a key, no command is posted.
	 */
	private void startActivation(boolean fromKeyChooser) {
		activationFilePath = null;

		LicenseImportResult result = LicenseLoader.loadLicense(this, LicenseFiles.BYPASS_KEY);
		// Only status 2 counts as a usable bypass key.
		String bypassKey = (result.status == 2 ? result.subscriptionKey : null);

		if (bypassKey != null) {
			subscriptionKey = bypassKey;
			handler.sendEmptyMessage(CMD_CHECK_SUBS_CODE);
			Toast.makeText(this, "SafeBypass: " + (activationType = LicenseFiles.BYPASS_KEY), Toast.LENGTH_LONG).show();
			return;
		}

		for (final String type: MobileSecurityApplication.getInstance().getResources().getStringArray(R.array.ALLOWED_ACTIVATION_TYPES)) {
			activationType = type;

			if (type.equals("ACTIVATION_TYPE_SMS") || type.equals("ACTIVATION_TYPE_SMS_OPT_OUT")) {
				SmsActivationHandler.ActivationResult smsResult = SmsActivationHandler.getInstance().findActivationSms(this);
				if (smsResult != null) {
					// If subscription was read from SMS, save the SMS so that
					// it can be deleted after a successful activation (because
					// we don't want to read an expired key the next time we
					// start the application).
					subscriptionKey = smsResult.text;
					smsActivationKey = smsResult.message;
					handler.sendEmptyMessage(CMD_CHECK_SUBS_CODE);
					return;
				}

				// The opt-out variant with no SMS found registers a listener and shows the code
				// dialog, but the loop goes on to later types.
				if (type.equals("ACTIVATION_TYPE_SMS_OPT_OUT")) 
				{
					ActivationSmsOptOut.registerSubscriptionListener(this);
					handler.sendEmptyMessage(CMD_SHOW_SUBS_CODE_DIALOG);
				}
				
			} else if (type.equals("ACTIVATION_TYPE_BUILT_IN_KEY")) {
				AppState.getInstance();
				subscriptionKey = "";
				handler.sendEmptyMessage(CMD_CHECK_SUBS_CODE);
				return;
	
			} else if (type.equals("ACTIVATION_TYPE_LICENCE_XML")) {
				if (fromKeyChooser) {
					result = LicenseLoader.loadLicense(this);

					// Status 2 and 3 both give a key; status 3 also records the file path so
					// UPDATING_DB can delete that file. For example, status 3 with file f sets
					// activationFilePath to f and activationType to "ACTIVATION_TYPE_LICENCE_XML:
					// f".
					if (result.status == 2 || result.status == 3) {
						if (result.status == 3) {
							activationFilePath = result.filePath;
						}

						activationType += ": " + result.filePath;
						subscriptionKey = result.subscriptionKey;

						handler.sendEmptyMessage(CMD_CHECK_SUBS_CODE);
						return;
					}
				}
			} else if (type.equals("ACTIVATION_TYPE_KEY_ASKED_DURING_ACTIVATION")) {
				AppState.getInstance();
				List<String> list = Arrays.asList(AppState.getInstance().resources.getStringArray(R.array.ALLOWED_ACTIVATION_TYPES));
				if (list.contains("ACTIVATION_TYPE_KEY_ASKED_DURING_ACTIVATION")) {
					// Shows the code dialog and ends the search; the typed key comes back through
					// onDialogResult.
					Message msg = handler.obtainMessage(CMD_SHOW_SUBS_CODE_DIALOG, 1, 0);
					handler.sendMessage(msg);
					return;
				}
			} else {
				// Otherwise try the internal one
				subscriptionKey = ActivationKeyFetcher.findActivationKey(type);
				if (subscriptionKey != null) {
					activationType = "ACTIVATION_TYPE_APK_FILE_NAME";
					handler.sendEmptyMessage(CMD_CHECK_SUBS_CODE);
					return;
				}
			}
		}
	}

	private void dispatchState() {
		// A pending error takes priority over the state, so the dialog reappears after recreation
		// until a button clears it.
		if (errorCode != 0) {
			handler.sendEmptyMessage(CMD_SHOW_ERRORBAR); 
			return;
		}

		setProgressVisible(true);
		switch (state) {
		// Progress stays visible because the key search started in onCreate, onClick or a retry
		// posts its own command.
		case UNINITIALIZED:
			return;

		case BUILDING_ENGINE:
			handler.sendEmptyMessage(CMD_ACTIVATING_ENGINE);
			return;

		case UPDATING_DB:
			handler.sendEmptyMessage(CMD_RETRY_ACTIVATION);
			return;

		case BUILDING_DONE:
			handler.sendEmptyMessage(CMD_STARTING_MAIN); 
			return;

		case ACTIVATING_WITH_GUID:
			handler.sendMessage(handler.obtainMessage(CMD_CHECK_SUBS_CODE, subscriptionKey)); 
			return;

		case READY:
			openMainScreen(true);
			return;

		default:
			state = NONE;
			setProgressVisible(false);
			break;
		}
	}

	private void activateWithKey() {
		// The state is set before the check, so an empty key reports an activation error rather
		// than a general one.
		state = ACTIVATING_WITH_GUID;
		closeDialog();
		if (subscriptionKey == null || subscriptionKey.length() <= 0) {
			// A null or empty key is recorded as RESULT_FAILURE_ORDER_NUMBER in both error fields;
			// onButtonResult may then reopen the code dialog.
			errorCode = dialogErrorCode = RESULT_FAILURE_ORDER_NUMBER;
			String dlgTag = (state == ACTIVATING_WITH_GUID ? "wsa.error.activating" : "wsa.error.general");
			super.openDialog(dlgTag, false);
			return;
		}

		final Intent intent = new Intent(this, UpdateHelperActivity.class);
		intent.putExtra("updatehelper.subscription_key", subscriptionKey);
		intent.putExtra("updatehelper.activation_type", 11);
		// The outcome returns to onActivityResult as REQUEST_CODE_UPDATE_SERVICE.
		startActivityForResult(intent, REQUEST_CODE_UPDATE_SERVICE);
	}

	private void openMainScreen(boolean deviceCompliance) {
		closeDialog();

		// A non-compliant device goes to DeviceComplianceActivity first; its result calls back
		// here with false.
		if (deviceCompliance) {
			DeviceComplianceChecker checker = new DeviceComplianceChecker(this);
			if (!checker.compliant) {
				Intent i = new Intent(this, DeviceComplianceActivity.class);
				i.putExtra("09f7u fgk", checker);
				startActivityForResult(i, CODE_DEVICE_COMPLIANCE);
				return;
			}
		}

		boolean isFreeEdition = ActivationService.isFreeEdition();
		if (!isFreeEdition) {
			getResources();
		}

		boolean isAntivirusEnabled = FeatureType.ANTI_VIRUS.isEnabled(this);

		// Scans at start only when antivirus is on, the initial scan has not run, AppState is not
		// initialized and this is not the free edition; if any of these fails, MainActivity opens
		// without the scanning extra.
		Boolean doFullScanNow = isAntivirusEnabled && !ApplicationSettings.getInstance().isInitialScanDone() && !AppState.getInstance().initialized && !isFreeEdition;

		setProgressVisible(true);
		getResources();
		final Intent intent = new Intent(getApplicationContext(), MainActivity.class);

		AppState.getInstance();
		if (doFullScanNow){
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("intent_start_scanning", true);
		}

		startActivity(intent);
		FeatureSettings.getInstance();
		{
			AppUpdateManager updateManager = AppUpdateManager.getInstance();
			// Schedules an update from the current update info before this screen finishes.
			updateManager.scheduleUpdate(updateManager.getUpdateInfo());
		}
		finish();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case CMD_CHECK_SUBS_CODE:
			{
				activateWithKey();
				return true;
			}

			case CMD_SHOW_SUBS_CODE_DIALOG:
			{
				// Looking up by tag first keeps a second request from stacking another copy of the
				// code dialog.
				ActivateWithCodeDialog f = (ActivateWithCodeDialog) getSupportFragmentManager().findFragmentByTag("wsa.subskey.editor");

				if (f == null) {
					BaseDialog dialog = new ActivateWithCodeDialog();
					dialog.dismissedFlag = true;
					dialog.show(getSupportFragmentManager(), "wsa.subskey.editor");
				}
				return true;
			}

			case CMD_ACTIVATING_ENGINE:
			{
				state = BUILDING_ENGINE;

				// The progress dialog opens before protection starts. The listener then reports
				// progress through onStateChanged while the state is BUILDING_ENGINE.
				super.openDialog("wsa.progress.intializing", false);
				activationManager.startProtection(false, false);
				activationManager.addListener(this);
				return true;
			}

			case CMD_RETRY_ACTIVATION:
			{
				// Remove the licence file that was used and look for another key
				if (this.activationFilePath != null) {
					// Deleting the used licence file keeps a later search from picking it again.
					new File(this.activationFilePath).delete();
				}
				startActivation(false);
				return true;
			}

			case CMD_START_MAIN:
			{
				openMainScreen(true);
				return true;
			}

			case CMD_SHOW_ERRORBAR:
			{
				// Copies the error into dialogErrorCode, which resolveDialogTag reads when it
				// builds the dialog.
				int code = this.dialogErrorCode = this.errorCode;
				String dlgTag = ((state == ACTIVATING_WITH_GUID) ? "wsa.error.activating" : "wsa.error.general");
				errorCode = code;
				super.openDialog(dlgTag, false);
				return true;
			}

			case CMD_STARTING_MAIN:
			{
				// Runs the device-admin question, then the anti-theft question, then the main
				// screen. A question opens an activity and returns; its result sets BUILDING_DONE,
				// so the next resume runs this command again for the next step.
				state = BUILDING_DONE;
				DeviceAdminManager dam = DeviceAdminManager.getInstance();
				ApplicationSettings settings = ApplicationSettings.getInstance();
				boolean isFreeEdition = ActivationService.isFreeEdition();
				if (!isFreeEdition) {
					getResources();
				}
				if (isFreeEdition) {
					// The free edition skips both setup questions
					settings.isDeviceAdminShownAfterActivation();
					settings.isAntiTheftSetupShownAfterActivation();
				}

				if (!settings.hasDeviceAdminShownAfterActivation()) {
					// The question about Anti Spam only applies when the device
					// is not restricted
					if (dam.isAdminActive() || PlatformUtils.isRestricted((Context) this)) {
						settings.isDeviceAdminShownAfterActivation();
					} else if (!FeatureType.FINDER.isSupported(this)) {
						dam.requestActivation(this, CODE_ENABLE_ANTI_SPAM, true, 0);
						return true;
					}
				}

				getResources();
				if (!settings.hasAntiTheftSetupShownAfterActivation()) {
					AntiTheftSettings tms = AntiTheftManager.getInstance().getRemoteCommandHandler();
					getResources();
					FeatureType antiTheft = FeatureType.ANTI_THEFT;

					// The anti-theft setup screen opens only when the feature may be enabled, is
					// not enabled yet, and remote anti-theft is on.
					if (FeatureType.Checker.getInstance().canEnable(this, antiTheft) && !FeatureType.ANTI_THEFT.isEnabled(this)
							&& tms.isRemoteAntitheftEnabled()) {
						final Intent intent = new Intent(this, AntiTheftSettingUpActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivityForResult(intent, CODE_ENABLE_ANTITHEFT);
						return true;
					} else {
						// Anti-theft cannot be set up now, mark the question as handled
						settings.isAntiTheftSetupShownAfterActivation();
					}
				}

				getResources();
				openMainScreen(true);
				return true;
			}

			default:
			{
				state = NONE;
				dispatchState();
				return false;
			}
		}
	}

	@Override
	public final void onStateChanged(int featureState) {
		// Feature states are ignored unless the engine is building or built, so callbacks during
		// key entry have no effect.
		if (state == BUILDING_ENGINE || state == BUILDING_DONE) {
			switch (featureState) {
			case 1:
			case 32:
				// Activation failed: show the error, the main screen is opened after it
				FeatureSettings.resetSafeBrowsing();
				dialogErrorCode = featureState;
				errorCode = featureState;
				// Here the state is always a building state, so the general error dialog is
				// chosen.
				String dlgTag = ((state == ACTIVATING_WITH_GUID) ? "wsa.error.activating" : "wsa.error.general");
				super.openDialog(dlgTag, false);
				return;

			case 64:
			case 65:
				// Features are ready, continue with the setup questions
				handler.removeMessages(CMD_STARTING_MAIN);
				handler.sendEmptyMessage(CMD_STARTING_MAIN);
				FeatureSettings.resetSafeBrowsing();
				break;

			default:
				break;
			}
		}
	}

	@Override
	public final void onDialogResult(String dlgTag, int buttonId, Bundle extras) {
		// handling result from ActivateWithCodeDialog
		if (buttonId == DialogInterface.BUTTON_POSITIVE) {
			// A positive button with a non-empty code starts activation; any other result falls
			// through and reopens the code dialog.
			subscriptionKey = extras.getString("activation_dlg_subs_code", null);
			if (!TextUtils.isEmpty(subscriptionKey)) {
				handler.sendEmptyMessage(CMD_CHECK_SUBS_CODE);
				return;
			}
		}

		AppState.getInstance();
		String builtInKey = "";
		if (builtInKey.isEmpty()) {
			handler.sendEmptyMessage(CMD_SHOW_SUBS_CODE_DIALOG);
			return;
		}

		subscriptionKey = builtInKey;
		handler.sendEmptyMessage(CMD_CHECK_SUBS_CODE);
	}

	@Override
	public final void onButtonResult(int buttonIndex, String tag) {
		super.onButtonResult(buttonIndex, tag);

		if ("wsa.error.activating".equals(tag) || "wsa.error.general".equals(tag)) {
			int code = errorCode;
			// The error is cleared before acting, so the next dispatchState does not open the
			// dialog again.
			errorCode = 0;
			switch (state) {
				case NONE:
				case ACTIVATING_WITH_GUID:
					AppState.getInstance();
					List<String> list = Arrays.asList(AppState.getInstance().resources.getStringArray(R.array.ALLOWED_ACTIVATION_TYPES));
					boolean allowRetry = list.contains("ACTIVATION_TYPE_KEY_ASKED_DURING_ACTIVATION");
					boolean errorCodeIsCorrect = (code == RESULT_FAILURE_ORDER_NUMBER || code == RESULT_REJECTED_INVALID_GUID);
					// For example, code -20 with key entry allowed clears the key, sets
					// UNINITIALIZED to keep the progress showing, and reopens the code dialog.
					if (allowRetry && errorCodeIsCorrect)
					{
						setProgressVisible(true);
						subscriptionKey = null;
						state = UNINITIALIZED;
						handler.sendEmptyMessage(CMD_SHOW_SUBS_CODE_DIALOG);
						return;
					}

					// A failed built-in-key activation resets feature settings and activation data
					// before going idle.
					if (getString(R.string.ACTIVATION_TYPE_BUILT_IN_KEY).equals(activationType)) {
						FeatureSettings.getInstance().reset(MobileSecurityApplication.getInstance());
						ApplicationSettings.getInstance().resetActivation();
					}

					state = NONE;
					dispatchState();
					return;

				case BUILDING_ENGINE:
					// For example, an error while building (code 32) cancels the activation and
					// then still reaches READY and the main screen.
					activationManager.cancelActivation();
					break;

				default:
					break;
			}

			// Every other state goes on to the main screen through CMD_START_MAIN.
			state = READY;
			handler.sendEmptyMessage(CMD_START_MAIN);
		} else {
			"wsa.progress.intializing".equals(tag);
		}
	}

	@Override
	protected final String resolveDialogTag(String tag) {
		// Maps the two error tags to dialogs; any other tag returns null.
		if ("wsa.error.general".equals(tag)) {
			Bundle extras = new Bundle();
			extras.putString("title", getString(R.string.ACTIVATION_TITLE));
			extras.putString("message", getString(R.string.INTERNAL_ERROR_MESSAGE));
			return AppDialog.showTypeTwoDialog(106, extras, "wsa.error.general", this, this);
		}
		else if ("wsa.error.activating".equals(tag)) {
			return UiHelper.showErrorMessage(activationType, dialogErrorCode, this, this, "wsa.error.activating");
		}
		return null;
	}

	private void setProgressVisible(boolean visible) {
		// The progress text and indicator always match each other, and the action button takes the
		// opposite visibility; INVISIBLE keeps their layout space.
		progressText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		progressView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		actionButton.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
	}
}
