/*
 * Static helpers switch the activation flow based on whether the resource array of allowed
 * activation types contains the SMS opt-out type. That answer is computed on first use and cached
 * in a static field shared by all callers. When opt-out applies, the EULA can be skipped and an
 * activation SMS is requested. A single SMS listener is registered until an incoming message
 * yields an activation code, which then starts the welcome screen. The description, product and
 * display-name helpers return alternative texts while opt-out applies.
 */
package com.telteno.ms.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.telteno.ms.engine.SmsStateKeeper;
import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.settings.ServiceState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.core.Activity2;
import app.core.FeatureSettings;
import app.core.SmsActivationHandler;
import app.core.UpdateStatusMonitor;

public class ActivationSmsOptOut {

  /**
   * Null means not yet computed. Once set, the value is never recomputed for the life of the
   * process.
   */
  static private Boolean smsOptOutAllowed = null;
  /**
   * At most one listener exists. onSmsReceived clears it so it can be registered again.
   */
  static private SmsActivationHandler subscriptionListener = null;

  public static boolean isSmsOptOutAllowed(Resources res) {
    if (ActivationSmsOptOut.smsOptOutAllowed == null) {
      List<String> allowedTypes = Arrays.asList(res.getStringArray(R.array.ALLOWED_ACTIVATION_TYPES));
      ActivationSmsOptOut.smsOptOutAllowed = allowedTypes.contains("ACTIVATION_TYPE_SMS_OPT_OUT");
      if (ActivationSmsOptOut.smsOptOutAllowed) {
        allowedTypes.contains("ACTIVATION_TYPE_SMS");
        res.getString(R.string.EULA_CUSTOMIZED);
      }
    }
    return ActivationSmsOptOut.smsOptOutAllowed;
  }

  static boolean shouldSkipEula(EulaActivity activity) {
    // The EULA is skipped when opt-out is not allowed, or when an activation SMS is already found.
    return !isSmsOptOutAllowed(activity.getResources()) || SmsActivationHandler.getInstance().findActivationSms(activity) != null;
  }

  /**
   * Returns true only when opt-out is allowed and SMS is disabled, after opening a URL. In every
   * other case it returns false, having requested an activation SMS when none was found.
   */
  static boolean handleSmsActivation(EulaActivity activity) {
    if (isSmsOptOutAllowed(activity.getResources())) {
      SmsStateKeeper smsStateHandler = SmsStateKeeper.getInstance();
      if (!smsStateHandler.isEnabled(activity)) {
        /* SMS sending is turned off */
        UiHelper.openUrl(activity, "");
        return true;
      }

      if (SmsActivationHandler.getInstance().findActivationSms(activity) == null) {
        ArrayList<String> activationSmsPatterns = new ArrayList<String>();
        SmsActivationHandler.requestActivationSms("", "", activationSmsPatterns);
      }
    }
    return false;
  }

  public static void onSmsReceived(Context context, String sender) {
    UpdateStatusMonitor.getInstance().getServiceState();
    if (isSmsOptOutAllowed(context.getResources()) &&
         UpdateStatusMonitor.getInstance().getServiceState() == ServiceState.Undefined) {
      SmsActivationHandler.getInstance();
      String activationCode = SmsActivationHandler.extractActivationCode(sender);
      if (activationCode != null) {
        /* Start production activation with scanned activation code */
        Intent intent = new Intent(context, WelcomeScreenActivity.class);
        // NEW_TASK lets this start from a non-activity context such as a receiver. CLEAR_TOP
        // reuses an existing welcome screen in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("wsa.extra.subscription.code", activationCode);
        context.startActivity(intent);
        // Once a code is used, the listener is removed and the field reset so no further SMS are
        // processed.
        FeatureSettings.getInstance().getSmsHelper().removeFilter(subscriptionListener);
        ActivationSmsOptOut.subscriptionListener = null;
      }
    }
  }

  public static void registerSubscriptionListener(WelcomeScreenActivity activity) {
    SmsStateKeeper smsStateHandler = SmsStateKeeper.getInstance();
    // The listener is added only while SMS is enabled and none is registered, which prevents
    // duplicate filters.
    if (smsStateHandler.isEnabled(activity) && subscriptionListener == null) {
      subscriptionListener = new SmsActivationHandler();
      FeatureSettings.getInstance().getSmsHelper().addFilter(subscriptionListener);
    }
  }

  /**
   * There are three outcomes: the SKU description when opt-out is not allowed, a fixed dialog
   * description when SMS is enabled, and an empty string when SMS is disabled.
   */
  public static String getActivationDescription(Activity2 activity, String skuDescription) {
    if (isSmsOptOutAllowed(activity.getResources())) {
      SmsStateKeeper smsStateHandler = SmsStateKeeper.getInstance();
      if (smsStateHandler.isEnabled(activity)) {
        return activity.getResources().getString(R.string.ACTIVATION_DLG_DESCRIPTION);
      }
      else {
        activity.getResources();
        return "";
      }
    } else {
      return skuDescription;
    }

  }

  public static String getProductName(Resources res, String skuName) {
    if (ActivationSmsOptOut.isSmsOptOutAllowed(res)) {
      // Under opt-out a fixed product name replaces the SKU name.
      return "Example Safe Browsing";
    }
    return skuName;
  }

  public static String getDisplayNameOrEmpty(Resources res, String displayName) {
    if (ActivationSmsOptOut.isSmsOptOutAllowed(res)) {
      // Under opt-out the display name is suppressed entirely.
      return "";
    }
    return displayName;
  }
}
