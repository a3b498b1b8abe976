package com.telteno.ms.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import app.core.AppState;
import app.core.BaseFragment;
import app.core.FeatureType;
import app.core.UpdateStatusMonitor;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.ServiceState;
import com.telteno.ms.tracking.TrackingHelper;
import com.telteno.ms.ui.dialogs.BaseDialog;
import com.telteno.ms.ui.dialogs.EnterSecurityCodeDialog;

/**
 * Fragment base that tracks one feature dialog at a time and restores it after recreation. It also
 * gates actions behind a security code check through its own Handler.
 */
public abstract class BaseFeatureView extends BaseFragment implements AppDialog.IDialogListener, Handler.Callback, TrackingHelper.ITrackableView, BaseDialog.DialogResultListener {
    protected String currentDialog = null;
	private boolean dialogDismissed;
	protected Handler handler;
    /**
     * Message ids 1, 3 and 4 are used here. Action ids passed to sendWithSecurityCode must not
     * collide with them.
     */
    private final int msgShowDialog = 1;
    private final int msgForgotCode = 3;
	private int msgGenericError = 4;
    private String securityCodeDataKeySuffix = ".sec_code_data";
    private String editorContentKeySuffix = ".editor_content";
	// Constants related to the name of the dialog used for enter secutity code
	private String secCodeDialogTag = "base_feature_view.sec_code_dialog";


    private SecurityCodeBehaviorData pendingBehavior;
    private String savedEditorContent;

   /*
    * Dismisses the dialog currently on screen if any.
    */
    protected void dismissCurrentDialog() {
    	if(currentDialog != null) {
        	AppDialog.attachActivity(currentDialog, getHostActivity(), null);
        	AppDialog.dismissDialog(currentDialog, getHostActivity());
        	currentDialog = null;
    	}
    }
    
    protected final void restoreDialog() {
		// Dismisses the saved dialog at most once per resume but keeps currentDialog, so the next
		// onResume shows it again.
		if(currentDialog != null && !dialogDismissed) {
			AppDialog.attachActivity(currentDialog, getHostActivity(), null);
			AppDialog.dismissDialog(currentDialog, getHostActivity());
			dialogDismissed = true;
		}
    }
		
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
    	// Keys are prefixed with getStatePrefix() so several feature views saving into one bundle
    	// do not overwrite each other.
    	if(savedInstanceState != null) {
			// Restore the dialog status
    		currentDialog = savedInstanceState.getString(getStatePrefix() + ".current_dialog");
      		
    		// Since the security dialog may not be saved/restored we need to store the pending behavior data in the savedInstanceState bundle
			pendingBehavior = savedInstanceState.getParcelable(getStatePrefix() + securityCodeDataKeySuffix);
			savedEditorContent = savedInstanceState.getString(getStatePrefix() + editorContentKeySuffix);
    	}
    	// The handler exists only after onViewCreated. sendWithSecurityCode and onDialogResult
    	// need it.
    	handler = new Handler(this);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Save the current dialog
		outState.putString(getStatePrefix() + ".current_dialog", currentDialog);
		// Captures text typed into the open dialog so it survives recreation.
		if(currentDialog != null) {
			savedEditorContent = AppDialog.getInputText();
		}
		outState.putString(getStatePrefix() + editorContentKeySuffix, savedEditorContent);
		
		// Since the security dialog may not be saved/restored we need to store the pending behavior data in the savedInstanceState bundle
		outState.putParcelable(getStatePrefix() + securityCodeDataKeySuffix, pendingBehavior);

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		dialogDismissed = false;
		// forceNewDialog is true so the dialog is built again even though its tag is unchanged.
		if(currentDialog != null) {
			// Show the saved dialog again, even though its id has not changed.
			showDialog(currentDialog, true);
		}

		// Track the page visit
		TrackingHelper.getInstance().register(5, this);
	}
	
	/**
	 * 
	 * @param action
	 *            Denotes the code to be executed upon receiving a positive result from the code input.
	 */
	protected final void requireSecurityCode(int action) {
		// The code is required only while parental control is enabled.
		boolean pinVerificationRequired = FeatureType.PARENTAL_CONTROL.isEnabled(MobileSecurityApplication.getInstance());
		String reason = "settings change";
		sendWithSecurityCode(action, pinVerificationRequired, reason);
	}

	/**
	 * It could be observed that a very similar scheme is used to validate the "securiy code" by many UI elements. A message is delegated to a handler, the handler
	 * validates the need for security code, asks the user to enter the code and validates it, than it sends a message back.
	 * 
	 * The responsibilities of this procedure are: - validates the necessity for security code; if it's not necessary just send the pending message to the handler; -
	 * asks the user to enter the code; - validates the code; - posts the (action) message to the handler if everything is ok.
	 * 
	 * In order to reduce the code duplication we built this method.
	 * 
	 * Note: the view is responsible for detecting the security code requirement
	 * 
	 * @param msgId
	 *            the code used to ask the view to perform some action identified by this code
	 * @param securityCodeRequired
	 *            denotes if the security code has to be entered first
	 * @param reason
	 *            a name for the cause that led to this method call
	 */
	protected final void sendWithSecurityCode(int msgId, boolean securityCodeRequired, String reason) {
		if (securityCodeRequired) {
			// A repeated request while the code dialog is up is dropped, and the first pending
			// action is kept.
			if (getChildFragmentManager().findFragmentByTag(secCodeDialogTag) != null) {
				// The security code dialog is already showing.
				return;
			} else {
				// The security code is required to continue further.
				// The request from the user will be processed further if the security code is correct.
				pendingBehavior = new SecurityCodeBehaviorData(msgId, reason == null ? "settings change" : reason);
				handler.sendEmptyMessage(msgShowDialog);
			}
		} else {
			handler.sendEmptyMessage(msgId);
		}
	}
	
	final void showDialog(String dlgToShow, boolean forceNewDialog) {
		// Showing the dialog already on screen does nothing unless forced. Any other request
		// replaces the current dialog.
		if(dlgToShow != null && dlgToShow.equals(currentDialog) && !forceNewDialog) {
			return;
		} else {
			dismissCurrentDialog();
			currentDialog = createDialog(dlgToShow);
		}
	}
	
	/**
	 * Returns the tag of the dialog shown, or null when this view does not handle the tag.
	 * Subclasses override it for their own dialogs.
	 */
	protected String createDialog(String dlgToShow) {
        String dlgShown = null;
        if(dlgToShow.equals("dialog_confirmation_unsubscribe_before_safe_login")) {
        	dlgShown = UiHelper.showFeatureDialog("dialog_confirmation_unsubscribe_before_safe_login", getHostActivity(), this);
        }
        return dlgShown;
    }

	abstract String getStatePrefix();

	public boolean handleMessage(Message msg) {
		if (msg.what == msgForgotCode) {
			// The user chose to recover the security code
			Intent intent = new Intent(getHostActivity(), ForgotSecurityCodeActivity.class);
			startActivity(intent);
            return true;
		} else if (msg.what == msgShowDialog) {
			// Checking the fragment manager avoids stacking a second code dialog when one was
			// restored with the fragment. The dialog is this view's child, so its result comes
			// back to onDialogResult here.
			if(getChildFragmentManager().findFragmentByTag(secCodeDialogTag) == null) {
				BaseDialog codeInputDlg = new EnterSecurityCodeDialog();
				codeInputDlg.dismissedFlag = true;
				codeInputDlg.show(getChildFragmentManager(), secCodeDialogTag);
			}
			return true;
		}
		
		return false;
	}
	
	public void onOtherButton(int dialogID, String dialogIDKey) {
		// this method is currently unhandled
	}
	
	public void onButtonResult(int dialogID, String dialogIDKey) {
		// Any button ends the dialog, so it is not shown again on resume and its saved input is
		// dropped.
		currentDialog = null;
		savedEditorContent = null;
		if ("dialog_confirmation_unsubscribe_before_safe_login".equals(dialogIDKey)) {
			UiHelper.handleActionCode(getHostActivity(), dialogID);
		}
	}
	
	public void onDialogResult(String dialogId, int resultCode, Bundle extras) {
		if (pendingBehavior == null) {
			// No behavior is waiting for a result.
			return ;
		}
		// Only results from the code dialog are consumed. pendingBehavior is cleared after every
		// such result except a positive one without extras.
		if(secCodeDialogTag.equals(dialogId)) {
			if (resultCode == DialogInterface.BUTTON_NEUTRAL) {
				handler.sendEmptyMessage(msgForgotCode);
			} else if (resultCode == DialogInterface.BUTTON_POSITIVE) {
				if(extras == null) {
					getStatePrefix();
					return ;
				}
				// A cancelled code dialog sends msgGenericError. This class does not handle it, so
				// subclasses decide what happens.
				if(extras.getBoolean("enter_security_code_dlg_is_code_correct")) {
					// A correct code sends the id held in pendingBehavior.kind; a wrong one sends
					// pendingBehavior.version.
					handler.sendEmptyMessage(pendingBehavior.kind);
				} else {
					handler.sendEmptyMessage(pendingBehavior.version);
				}
			} else {
				//Code not entered, a neutral dialog result code that should not resume current behavior
				handler.sendEmptyMessage(msgGenericError);
			}
			pendingBehavior = null;
		}
	}
	
	/**
	 * 
	 * @param textView
	 *            A TextView pointer.
	 */
	protected final void linkifyText(TextView textView) {
		SpannableString text = SpannableString.valueOf(textView.getText());
		ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
		// Existing clickable spans only need LinkMovementMethod. Without any, a fallback link from
		// createFallbackSpan is added, and a null fallback leaves the text unchanged.
		int size = spans.length;
		getStatePrefix();
		new StringBuilder("number of clickable spans: ").append(size).append(" method: ").append(textView.getMovementMethod());
		// make existing links clickable
		if (size > 0) {
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			ClickableSpan span = createFallbackSpan();
			if (span == null) {
				return;
			}
			TextViewUtilities.addQuickTipLink(getHostActivity(), textView, span);
		}
	}
	
	/**
	 * The default provides no fallback link.
	 */
	protected ClickableSpan createFallbackSpan() {
		return null;
	}
	
	public final void startSafeHomeFlow() {
		AppState appState = AppState.getInstance();
        boolean secureBrowser;
		// A locked app or a stored activation code opens the safe home URL with language
		// parameters.
		if(appState.isLocked()) {
        	secureBrowser = true;
        } else {
            ApplicationSettings prefs = ApplicationSettings.getInstance();
            final String activationCode = prefs.getString(ApplicationSettings.Key.SAFE_ACTIVATION_CODE);
            secureBrowser = !TextUtils.isEmpty(activationCode);
        }
		if (secureBrowser) {
			getHostActivity().getResources();
			UiHelper.openUrl(getHostActivity(), UiHelper.appendLanguageParams(getHostActivity().getString(R.string.SAFE_HOME_URL)));
		} else {
			// While subscribed, and when launchStoreOrApp returns true, confirmation is asked
			// first. Otherwise the safe login screen starts directly.
			if(UiHelper.launchStoreOrApp(getHostActivity())) {
	    		// while subscribed, ask for confirmation before safe login
				UpdateStatusMonitor monitor = UpdateStatusMonitor.getInstance();
				ServiceState serviceState = monitor.getServiceState();
				if(serviceState == ServiceState.Subscribed) {
					showDialog("dialog_confirmation_unsubscribe_before_safe_login", false);
					return;
				}
			}
			MobileSecurityApplication app = MobileSecurityApplication.getInstance();
			Intent intent = new Intent(app, SafeloginActivity.class);
			startActivity(intent);
		}
	}
	
	@Override
	public void onPause() {
		if(handler != null) {
			// Drops all pending messages, so a queued action or dialog request never runs while
			// paused. pendingBehavior itself is kept.
			handler.removeCallbacksAndMessages(null);
		}
		super.onPause();
	}
}
