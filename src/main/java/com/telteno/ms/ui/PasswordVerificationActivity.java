/*
 * Shows a lock screen that asks for the parental security code before a blocked request may go
 * ahead, then reports outcomes by broadcast and finishes. onResumeFragments reads the launching
 * intent and posts a message code to a Handler. handleMessage shows the matching dialog or acts on
 * it, and onDialogResult turns each dialog's result into the next message or a result broadcast. A
 * code request (message 1) stores in followUpMessage the message to send once the code is correct,
 * and failedAttempts counts wrong entries. Both values survive recreation through the saved state.
 */
package com.telteno.ms.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.telteno.ms.accessibility.FsAccessibility;
import com.telteno.ms.engine.ProtectionService;
import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.ui.dialogs.AddMoreTimeDialog;
import com.telteno.ms.ui.dialogs.ApplicationBlockedDialog;
import com.telteno.ms.ui.dialogs.BaseDialog;
import com.telteno.ms.ui.dialogs.BlockedByTimeUsageDialog;
import com.telteno.ms.ui.dialogs.EnterSecurityCodeDialog;
import com.telteno.ms.ui.dialogs.ParentalControlMalfunctionDialog;

import app.core.AndroidVersion;
import app.core.AppAccessManager;
import app.core.ApplicationControl;
import app.core.FeatureSettings;
import app.core.FeatureType;

public class PasswordVerificationActivity extends BaseFullScreenActivity implements Handler.Callback, BaseDialog.DialogResultListener {

    /**
     * The tags identify each dialog in the fragment manager: handleMessage checks them so a
     * re-posted message does not add a second copy, and onDialogResult uses them to tell which
     * dialog answered.
     */
    private final String editorDialogTag = "pwdVerAct.editor_dialog";
    private final String confirmAppControlTag = "pwdVerAct.confirm_dialog.app.control";
    private final String blockedByTimeUsageTag = "pwdVerAct.blocked_by_time_usage";
    private final String addMoreTimeTag = "pwdVerAct.add_more_time";
    private final String malfunctionDialogTag = "pwdVerAct.nsajkyt5fe";

    /**
     * Counts wrong security code entries; once it reaches 3, the next code request fails the whole
     * verification instead of showing the dialog again.
     */
    private int failedAttempts;
    private final String failedAuthenticationKey = "pwdVerAct.failed_authentication";

    /**
     * The message code to post once the security code proves correct; message 1 sets it, and it is
     * cleared when the code dialog answers.
     */
    private int followUpMessage;
    private final String followUpMessageKey = "pwdVerAct.follow_up_message";

    private Handler handler;

    public PasswordVerificationActivity() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lock_screen);

        // The handler is created on the main thread with this activity as its callback, so dialog
        // work is queued to handleMessage rather than done inline.
        handler = new Handler(this);
        // Restores the attempt count and the pending follow-up, so recreating the activity, such
        // as on rotation, neither resets the limit nor loses where the flow was heading.
        if (null != savedInstanceState) {
            failedAttempts = savedInstanceState.getInt(failedAuthenticationKey);
            followUpMessage = savedInstanceState.getInt(followUpMessageKey);
        }
    }

    @Override
    protected final void onResumeFragments() {
        super.onResumeFragments();

        if (AndroidVersion.isLegacy() && AndroidVersion.isAccessible() && AndroidVersion.setEnabled(false)) {
            AndroidVersion.setEnabled(true);
        }

        // The accessibility settings round trip (message 10) relaunches this activity with this
        // action, which is routed to message 12 before any extras are read.
        String intentAction = getIntent().getAction();
        if ("action_87dbvklqy,082".equals(intentAction)) {
            handler.sendEmptyMessage(12);
            return;
        }

        Bundle bundle = getIntent().getExtras();
        new StringBuilder("handleIntent() extras: ").append(bundle);
        // Extras are checked in a fixed order and the first match wins; if none matches, the
        // activity finishes with no broadcast. For example, an intent with the exploiter flag
        // posts message 1 with arg1 8, so the code dialog opens and a correct code leads to
        // message 8 and a success broadcast.
        if (null != bundle) {
            if (bundle.getBoolean("extra_lkui86fg.bnrre")) {
                handler.sendEmptyMessage(9);
                return;
            }
            if (bundle.getBoolean("com.telteno.activitymonitor.extra.EXPLOITER_BEING_BLOCKED")) {
                Message message = handler.obtainMessage(1, 8, 0);
                handler.sendMessage(message);
                return;
            }
            // A blocked app flag without an app name does not match here and falls through to the
            // ad hoc time check.
            if (bundle.getBoolean("com.telteno.activitymonitor.extra.APPLICATION_BEING_BLOCKED")) {
                if (bundle.getString("com.telteno.activitymonitor.extra.BLOCKED_APP_NAME") != null) {
                    handler.sendEmptyMessage(3);
                    return;
                }
            }

            if (bundle.getBoolean("com.telteno.activitymonitor.extra.EXTRA_ADD_ADHOC_TIME_REQUESTED")) {
                Message message = handler.obtainMessage(1, 5, 0);
                handler.sendMessage(message);
                return;
            }
        }

        finish();
    }

    @Override
    protected void onPause() {
        // Drops every pending message and callback while paused, so queued dialog or broadcast
        // work does not run in the background.
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(failedAuthenticationKey, failedAttempts);
        outState.putInt(followUpMessageKey, followUpMessage);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        Intent mainIntent = getIntent();
        if (mainIntent != null) {
            // When an exploiter-blocking screen stops without finishing and the accessibility
            // service is on, message 13 is posted after 250 ms. It is posted after onPause has
            // already cleared the queue, and onDestroy removes it again.
            if (mainIntent.hasExtra("com.telteno.activitymonitor.extra.EXPLOITER_BEING_BLOCKED")
                    && !isFinishing()) {
                if (mainIntent.getBooleanExtra("com.telteno.activitymonitor.extra.EXPLOITER_BEING_BLOCKED", false)
                        && FsAccessibility.isServiceEnabled(this)) {
                    handler.sendEmptyMessageDelayed(13, 250L);
                }
            }
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Removes a pending message 13 so that a destroyed activity sends no cancel broadcast.
        handler.removeMessages(13);
        super.onDestroy();
    }

    /**
     * Builds the result broadcast by copying back whichever of the three request flags the
     * launching intent carried, so the receiver can match the answer to its request. The argument
     * is added as the package name extra only when the app-blocked flag or the flag that leads to
     * message 9 is present. Every call ends by finishing the activity.
     */
    private void sendResultBroadcast(String actionName, String argument) {
        Intent broadcastIntent = new Intent(actionName);

        Intent intent = getIntent();
        if (intent.hasExtra("com.telteno.activitymonitor.extra.APPLICATION_BEING_BLOCKED")) {
            broadcastIntent.putExtra(
                    "com.telteno.activitymonitor.extra.APPLICATION_BEING_BLOCKED",
                    intent.getBooleanExtra("com.telteno.activitymonitor.extra.APPLICATION_BEING_BLOCKED", false));
            broadcastIntent.putExtra(
                    "com.telteno.activitymonitor.extra.APPLICATION_BEING_BLOCKED_PACKAGE_NAME",
                    argument);
        }
        if (intent.hasExtra("com.telteno.activitymonitor.extra.EXPLOITER_BEING_BLOCKED")) {
            broadcastIntent.putExtra(
                    "com.telteno.activitymonitor.extra.EXPLOITER_BEING_BLOCKED",
                    intent.getBooleanExtra("com.telteno.activitymonitor.extra.EXPLOITER_BEING_BLOCKED", false));
        }

        if (intent.hasExtra("extra_lkui86fg.bnrre")) {
            broadcastIntent.putExtra(
                    "extra_lkui86fg.bnrre",
                    intent.getBooleanExtra("extra_lkui86fg.bnrre", false));
            broadcastIntent.putExtra(
                    "com.telteno.activitymonitor.extra.APPLICATION_BEING_BLOCKED_PACKAGE_NAME",
                    argument);
        }

        sendBroadcast(broadcastIntent);
        finish();
    }

    @Override
    protected final String resolveDialogTag(String tag) {
        return null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Ask for the security code, arg1 is the message to send once it is correct
                int nextMessage = msg.arg1;
                followUpMessage = msg.arg1;

                // Three wrong entries end the flow. Message 6 raises failedAttempts to 1, 2 and
                // then 3, re-posting this message each time, and on the third re-post this check
                // broadcasts failure instead of reopening the dialog.
                if (failedAttempts >= 3) {
                    sendResultBroadcast("telteno.CustomBroadcastIntent.password_verification_fail", null);
                    break;
                }

                // The tag check keeps an already shown code dialog from being added a second time
                // when this message is posted again.
                if (getDialogFragmentManager().findFragmentByTag(editorDialogTag) == null) {
                    BaseDialog dialog = new EnterSecurityCodeDialog();
                    dialog.dismissedFlag = true;
                    dialog.show(getDialogFragmentManager(), editorDialogTag);
                }
                break;
            case 3:
                // The blocked app's name selects its policy. BlockAlways shows the blocked dialog
                // with the name as its argument, AllowWithTimeLimits shows the time usage dialog,
                // and any other policy fails at once.
                String currentAppName = getIntent().getStringExtra("com.telteno.activitymonitor.extra.BLOCKED_APP_NAME");
                AppAccessManager.Policy currentPolicy = FeatureSettings
                        .getInstance()
                        .getAppControlHelper()
                        .usageTracker
                        .getPolicyFor(currentAppName, null);
                if (currentPolicy == AppAccessManager.Policy.BlockAlways) {
                    if (getDialogFragmentManager().findFragmentByTag(confirmAppControlTag) == null) {
                        Bundle args = new Bundle();
                        args.putString("o8e8f b,mru8o", currentAppName);
                        BaseDialog dialog = ApplicationBlockedDialog.newInstance(args);
                        dialog.dismissedFlag = true;
                        dialog.show(getDialogFragmentManager(), confirmAppControlTag);
                    }
                } else if (currentPolicy == AppAccessManager.Policy.AllowWithTimeLimits) {
                    if (getDialogFragmentManager().findFragmentByTag(blockedByTimeUsageTag) == null) {
                        BaseDialog dialog = new BlockedByTimeUsageDialog();
                        dialog.dismissedFlag = true;
                        dialog.show(getDialogFragmentManager(), blockedByTimeUsageTag);
                    }
                } else {
                    sendResultBroadcast("telteno.CustomBroadcastIntent.password_verification_fail", null);
                }
                break;
            case 5:
                if (getDialogFragmentManager().findFragmentByTag(addMoreTimeTag) == null) {
                    BaseDialog dialog = new AddMoreTimeDialog();
                    dialog.dismissedFlag = true;
                    dialog.show(getDialogFragmentManager(), addMoreTimeTag);
                }
                break;
            case 6:
                // Wrong security code: count it and ask again
                ++failedAttempts;
                Toast.makeText(this, R.string.PASSWORD_INVALID, Toast.LENGTH_LONG).show();

                // Asks again with the same follow-up, carried here in arg1 because followUpMessage
                // was cleared when the code dialog answered.
                Message errMessage = handler.obtainMessage(1, msg.arg1, 0);
                handler.sendMessage(errMessage);
                break;
            // Reached after a correct code on the blocked app dialog: the app is set to
            // AllowAlways, and its name goes out with the success broadcast.
            case 7:
                currentAppName = getIntent().getStringExtra("com.telteno.activitymonitor.extra.BLOCKED_APP_NAME");
                FeatureSettings
                        .getInstance()
                        .getAppControlHelper()
                        .usageTracker
                        .setPolicy(currentAppName, AppAccessManager.Policy.AllowAlways);
                sendResultBroadcast("telteno.CustomBroadcastIntent.password_verification_success",
                        currentAppName);
                break;
            case 8:
                sendResultBroadcast("telteno.CustomBroadcastIntent.password_verification_success", null);
                break;
            case 9:
                if (getDialogFragmentManager().findFragmentByTag(malfunctionDialogTag) == null) {
                    BaseDialog dialog = new ParentalControlMalfunctionDialog();
                    dialog.dismissedFlag = true;
                    dialog.show(getDialogFragmentManager(), malfunctionDialogTag);
                }
                break;
            case 10:
                // The relaunch intent carries the action that onResumeFragments routes to message
                // 12.
                Intent intent = new Intent(getApplicationContext(), PasswordVerificationActivity.class);
                intent.setAction("action_87dbvklqy,082");
                FsAccessibility.requestAccessibilitySettings(this, intent);
                break;
            case 11:
                // Turns the parental control feature off and finishes without any result
                // broadcast.
                FeatureSettings
                        .getInstance()
                        .postFeatureChange(FeatureType.PARENTAL_CONTROL.ordinal(), false);
                finish();
                break;
            case 12:
                // Runs after the accessibility settings round trip; the request is still reported
                // as failed, even when the service was enabled and protection was restarted.
                if (FsAccessibility.isServiceEnabled(getApplicationContext())) {
                    // Clear the malfunction status and restart the protection service
                    FeatureSettings.getInstance().getAppControlHelper().usageTracker.setSettingBoolean(ApplicationControl.Setting.MALFUNCTION_STATUS, false);
                    ProtectionService.start(getApplicationContext());
                }
                sendResultBroadcast("telteno.CustomBroadcastIntent.password_verification_fail", null);
                break;
            case 13:
                // Posted only from onStop, 250 ms after an exploiter-blocking screen stopped while
                // not finishing.
                sendResultBroadcast(
                        "telteno.CustomBroadcastIntent.password_verification_cancel_by_system_ui",
                        null);
                break;
            default:
                // Returning false leaves unknown codes to the Handler's own handleMessage.
                return false;
        }
        return true;
    }

    @Override
    public final void onDialogResult(final String tag, int result, final Bundle extras) {
        // A confirmed time usage dialog first asks for the code, with message 5 as the follow-up,
        // so adding time needs the code; any other result fails.
        if (blockedByTimeUsageTag.equals(tag)) {
            if (result == Activity.RESULT_OK) {
                Message message = handler.obtainMessage(1,
                        5,
                        0);
                handler.sendMessage(message);
            } else {
                sendResultBroadcast("telteno.CustomBroadcastIntent.password_verification_fail", null);
            }
            return;
        }

        if (addMoreTimeTag.equals(tag)) {
            // Maps RESULT_OK (-1) to 0 and RESULT_CANCELED (0) to 1, so only OK reaches the
            // success branch; without this remap, a cancel, being 0, would read as success. Other
            // values pass through unchanged and fail.
            if (result == Activity.RESULT_OK) {
                result = 0;
            } else if (result == Activity.RESULT_CANCELED) {
                result = 1;
            }
            sendResultBroadcast(
                    (result == 0)
                            ? "telteno.CustomBroadcastIntent.password_verification_success"
                            : "telteno.CustomBroadcastIntent.password_verification_fail",
                    getIntent().getStringExtra("com.telteno.activitymonitor.extra.BLOCKED_APP_NAME"));

            return;
        }

        if (malfunctionDialogTag.equals(tag)) {
            // OK asks for the code and then opens accessibility settings (message 10); -2 asks for
            // the code and then turns parental control off (message 11).
            if (result == Activity.RESULT_OK) {
                Message message = handler.obtainMessage(1,
                        10,
                        0);
                handler.sendMessage(message);
            } else if (result == -2) {
                Message message = handler.obtainMessage(1,
                        11,
                        0);
                handler.sendMessage(message);
            } else {
                sendResultBroadcast("telteno.CustomBroadcastIntent.password_verification_fail", null);
            }
            return;
        }

        if (confirmAppControlTag.equals(tag)) {
            // OK asks for the code and then allows the app always (message 7).
            if (result == Activity.RESULT_OK) {
                Message message = handler.obtainMessage(1, 7, 0);
                handler.sendMessage(message);
            } else {
                sendResultBroadcast("telteno.CustomBroadcastIntent.password_verification_fail", null);
            }
            return;
        }

        if (editorDialogTag.equals(tag)) {
            if (result == Activity.RESULT_OK) {
                // An OK without extras returns with no broadcast and leaves followUpMessage set.
                if (extras == null) {
                    return;
                }

                // The follow-up is read and cleared before dispatch, and a wrong code passes it on
                // in arg1 of message 6.
                int msg = followUpMessage;
                followUpMessage = 0;

                if (extras.getBoolean("enter_security_code_dlg_is_code_correct")) {
                    handler.sendEmptyMessage(msg);
                } else {
                    Message message = handler.obtainMessage(6, msg, 0);
                    handler.sendMessage(message);
                }
                return;
            } else if (-3 == result) {
                // Forgotten security code
                followUpMessage = 0;
                // The activity is started from the application context, so FLAG_ACTIVITY_NEW_TASK
                // is required; this screen then finishes without a result broadcast.
                Intent intent = new Intent(getApplicationContext(),
                        ForgotSecurityCodeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);
                this.finish();
                return;
            }

            // Any other result from the code dialog, and any tag not matched above, ends in a
            // failure broadcast.
            followUpMessage = 0;
        }
        sendResultBroadcast("telteno.CustomBroadcastIntent.password_verification_fail", null);
    }

}
