/*
 * Static helpers shared by the app's screens: screen-size and orientation rules, a redirect to the
 * splash screen when activation state is incomplete, error and subscription dialogs through
 * AppDialog, subscription options filtered by the current UpdateStatusMonitor state, URL
 * placeholder expansion and browser launching, and input rules for activation codes. Most methods
 * read singletons (ApplicationSettings, UpdateStatusMonitor, FsmsUpdateInformation,
 * MobileSecurityApplication) instead of taking that state as arguments. Purchase flows chain
 * through here: action strings from getAvailableSubscriptionTypes go to handleUpgradeAction, whose
 * store branch runs buildStoreUrl, then expandUrlPlaceholders, then openUrl. Both
 * redirectToSplashIfInactive and resetAppAndRestart end by starting SplashScreenActivity in a
 * cleared task.
 */
package com.telteno.ms.ui;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telteno.browser.BrowserActivity;
import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.engine.ProtectionService;
import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.reputation.WebReputationManager;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.FsmsUpdateInformation;
import com.telteno.ms.settings.ServiceState;
import com.telteno.ms.tracking.TrackableActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.regex.Pattern;

import app.core.AndroidVersion;
import app.core.Activity2;
import app.core.AppState;
import app.core.BaseFragment;
import app.core.BlockedCallRecorder;
import app.core.ContactDatabase;
import app.core.ElapsedPeriod;
import app.core.FeatureSettings;
import app.core.FeatureType;
import app.core.PackageHelper;
import app.core.SettingsProvider;
import app.core.SmsLogContract;
import app.core.UpdateStatusMonitor;
import app.core.UsageStatsTracker;

public final class UiHelper {

    /**
     * Tablets never count as small. Otherwise pixels are converted to dp by dividing by density,
     * and the screen is small if either side is under 550 dp. For example, 1080x1920 px at density
     * 3.0 gives 360x640 dp, and 360 < 550, so the result is true.
     */
    public static boolean isSmallScreen(final Activity2 activity) {
        if (AndroidVersion.isTablet(activity)) {
            return false;
        }

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return (dm.widthPixels / dm.density < 550) || (dm.heightPixels / dm.density < 550);
    }

    public static void readTag(final View view) {
        if (view.getTag() != null) {
            view.getTag();
        }
    }

    /**
     * Only small screens are forced to sensor portrait. On larger screens the requested
     * orientation is left as it was, not reset.
     */
    public static void setPortraitIfSmall(Activity2 activity) {
        final Resources resources = activity.getResources();
        final boolean isSmall = isSmallScreen(activity);
        if (isSmall) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    /**
     * SCREEN_ORIENTATION_LOCKED exists only from API 18 and keeps the current rotation. Below
     * that, the code picks the sensor variant that matches the current configuration, so the
     * screen can flip 180 degrees but cannot switch between portrait and landscape.
     */
    public static void setAdaptiveOrientation(Activity activity) {
        if (AndroidVersion.getSdkVersion() >= 18) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
        else {
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
            else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }
    }

    /**
     * Returns true after it has started the splash screen and finished this activity, so callers
     * must stop their own setup when it returns true. If init has not started, the redirect is
     * unconditional. Otherwise it redirects when the stored activation code is stale, the service
     * state is Undefined, or the license is not accepted.
     */
    public static boolean redirectToSplashIfInactive(final TrackableActivity baseActivity) {
        boolean redirect = false;
        MobileSecurityApplication appContext = (MobileSecurityApplication) baseActivity.getApplicationContext();
        if (appContext.isInitStarted()) {
            FsmsUpdateInformation updateInformation = FsmsUpdateInformation.getInstance(appContext);
            String safeActivationCode = ApplicationSettings.getInstance().getString(ApplicationSettings.Key.SAFE_ACTIVATION_CODE);
            // A missing stored code never counts as outdated. Only a non-null code that differs
            // from the update information's activation id does.
            boolean activationSettingsOutdated = safeActivationCode != null && !safeActivationCode.equals(updateInformation.getActivationId());

            redirect =
                    activationSettingsOutdated
                            || updateInformation.getServiceState() == ServiceState.Undefined
                            || !ApplicationSettings.getInstance().isLicenseAccepted();
        }
        else {
            redirect = true;
        }

        if (redirect) {
            final Intent intent = new Intent(baseActivity, SplashScreenActivity.class);
            // NEW_TASK together with CLEAR_TASK makes the splash screen the only activity in the
            // task, so Back cannot return to the screen being left.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            baseActivity.startActivity(intent);
            baseActivity.finish();
            return true;
        }

        return false;
    }

    /**
     * If AndroidVersion.formatErrorMessage yields null or an empty string, no dialog is shown and
     * null is returned. Otherwise the returned dialog id lets the caller match later listener
     * callbacks to this dialog.
     */
    public static String showErrorMessage(String detail, int code, AppDialog.IDialogListener dialogListener, Activity2 activity,
            String tag) {
        String text = AndroidVersion.formatErrorMessage(detail, code, activity);
        if (TextUtils.isEmpty(text)) {
            return null;
        }

        // The "title" and "message" keys are the Bundle fields this dialog type reads. The title
        // is always the localized ERROR string.
        Bundle data = new Bundle();
        data.putString("title", activity.getString(R.string.ERROR));
        data.putString("message", text);
        String dialogId = AppDialog.showTypeTwoDialog(106, data, tag, activity, dialogListener);
        return dialogId;
    }

    public static String showErrorMessageForCode(final int code, final AppDialog.IDialogListener dialogListener, final Activity2 activity,
            final String dialogId) {
        // Passes a null detail, so the text comes only from what formatErrorMessage makes of the
        // code. The dialogId argument is passed on as the dialog tag.
        return showErrorMessage(null, code, dialogListener, activity, dialogId);
    }

    public static void openQuickTips(Activity activity, int quickTipsType, Bundle startupData) {

        // The startup extras are copied in first and the type extra is put after them, so the
        // quick tips type wins over any same-named key in startupData.
        Intent intent = new Intent(activity, QuickTipsActivity.class);
        if (null != startupData) {
            intent.putExtras(startupData);
        }

        intent.putExtra("com.telteno.fsms.QuickTipsType", quickTipsType);
        activity.startActivity(intent);
    }

    /**
     * The regex removes every character that is not an uppercase ASCII letter or a digit, and
     * lowercase letters are dropped, not converted. For example, "abcd-EFGH-1234" becomes
     * "EFGH1234" before it is passed to AndroidVersion.formatActivationCode. A null code is
     * returned as null.
     */
    public static String normalizeActivationCode(String code) {
        if (code == null) {
            return null;
        }

        return AndroidVersion.formatActivationCode(code.replaceAll("[^A-Z0-9]", ""));
    }

    /**
     * Sizes below 1024 go to the bytes string as a long. Anything larger is shown in KB as a
     * float, with no larger unit: 1536 gives 1.5, and 10485760 gives 10240.0.
     */
    public static String formatFileSize(Activity2 activity, long size) {
        if (size < 1024) {
            return activity.getString(R.string.FILE_SIZE_X_BYTES, size);
        }

        float fileSize = size / 1024f;
        return activity.getString(R.string.FILE_SIZE_X_KB, fileSize);
    }

    /**
     * Rewrites known bracketed placeholders in place. Missing values for MCC, MNC and IMSI become
     * empty strings, AFFILIATE_ID is always "0", and LANGUAGE is the default locale's language.
     * For example, with mcc "262" and a null mnc, "MCC=[FSMS_MCC]&MNC=[FSMS_MNC]" becomes
     * "MCC=262&MNC=".
     */
    public static final String expandUrlPlaceholders(final ContextWrapper context, String sourceURL) {
        if ((sourceURL.contains("[FSMS_MNC]") || sourceURL.contains("[FSMS_MCC]"))) {
            final String mcc = AndroidVersion.getMcc(context);
            final String mnc = AndroidVersion.getMnc(context);

            sourceURL = sourceURL
                    .replace("[FSMS_MCC]", mcc == null ? "" : mcc)
                    .replace("[FSMS_MNC]", mnc == null ? "" : mnc);
        }

        if (sourceURL.contains("[FSMS_SUBCODE]")) {
            // The subcode value is the current activation id from FsmsUpdateInformation.
            String activationCodes = FsmsUpdateInformation.getInstance(context).getActivationId();
            sourceURL = sourceURL.replace("[FSMS_SUBCODE]", activationCodes);
        }

        if (sourceURL.contains("[FSMS_AFFILIATE_ID]")) {
            sourceURL = sourceURL.replace("[FSMS_AFFILIATE_ID]", "0");
        }

        if (sourceURL.contains("[FSMS_LANGUAGE]")) {
            sourceURL = sourceURL.replace("[FSMS_LANGUAGE]", Locale.getDefault().getLanguage());
        }

        String imsi = AndroidVersion.getImsi(context);
        if ((imsi == null) && "KPN".equals("TDC") && sourceURL.contains("[FSMS_IMSI]")) {
            // remove imsi parameter if it is not
            // provided.
            sourceURL = sourceURL.replace("imsi=[FSMS_IMSI]&", "");
        }

        // The IMSI placeholder is filled whenever it is still present, with an empty value if no
        // IMSI could be read.
        if (sourceURL.contains("[FSMS_IMSI]")) {
            sourceURL = sourceURL.replace("[FSMS_IMSI]", imsi == null ? "" : imsi);
        }

        // LANG_CODE is replaced without a contains check because String.replace returns the string
        // unchanged when the placeholder is absent. It is always set to "1".
        sourceURL = sourceURL.replace("[FSMS_LANG_CODE]", "1");
        return sourceURL;
    }

    /**
     * Reads the store base URL from FsmsUpdateInformation.getDatabaseVersion. It falls back to the
     * built-in template when that value is only a scheme, equals one specific shop address, or is
     * not an http/https URL according to URLUtil.isNetworkUrl. Either way, placeholders are
     * expanded before the URL is returned.
     */
    public static final String buildStoreUrl() {
        MobileSecurityApplication app = MobileSecurityApplication.getInstance();
        String dapUrl = FsmsUpdateInformation.getInstance(app).getDatabaseVersion();

        // Do not provide URLs without scheme.
        if (dapUrl.equals("http://") || dapUrl.equals("http://www.shop.example/estore/avmobile") || !URLUtil.isNetworkUrl(dapUrl)) {
            dapUrl = "https://mobile.shop.example/cgi-bin/addcart?ARTICLE_ID=FSBP&SUBSCODE=[FSMS_SUBCODE]&MCC=[FSMS_MCC]&MNC=[FSMS_MNC]&AFFILIATE_ID=[FSMS_AFFILIATE_ID]&LANG_CODE=[FSMS_LANG_CODE]&TYPE=PURC";
        }

        return UiHelper.expandUrlPlaceholders(app, dapUrl);
    }

    /**
     * Dispatches on the action strings produced by getAvailableSubscriptionTypes. Any other string
     * does nothing, and action must not be null because equals is called on it.
     */
    public static void handleUpgradeAction(String action, Activity2 activity, Activity2 host, UpgradeFragment caller) {

        if (action.equals("IS_SUBSCRIPTION_ESTORE")) {
            UiHelper.openUrl(activity, UiHelper.buildStoreUrl());
        }
        else if (action.equals("IS_SUBSCRIPTION_SMS_CONFIRMED")) {

            // The handler is both the dialog listener and the holder of the shown dialog's id,
            // which it keeps so it can recognize its own callbacks.
            ContinuousSmsSubscriptionDialogHandler dialog =
                    new ContinuousSmsSubscriptionDialogHandler(activity, host, caller);

            ApplicationSettings settings = ApplicationSettings.getInstance();
            // Zero pending SMS requests means a new choice can be offered: subscribed users get
            // the cancel confirmation and everyone else the buy confirmation. Any non-zero value
            // only shows the pending notification.
            if (0 == settings.getSmsConfirmedSubscriptionPendingRequest()) {
                dialog.context.getResources();
                UpdateStatusMonitor monitor = UpdateStatusMonitor.getInstance();
                if (ServiceState.Subscribed == monitor.getServiceState()) {
                    dialog.dialogId = AppDialog.showTypeThreeDialog(206, null, "CONFIRMATION_CONTINUOUS_SMS_CANCEL",
                            dialog.host, dialog);
                }
                else {
                    Bundle data = new Bundle();
                    dialog.context.getResources();
                    data.putString("param1", "");
                    // The buy variant relabels its positive button to BUY and passes an empty
                    // param1.
                    data.putInt("positive_button_res_id", R.string.BUY);
                    dialog.dialogId = AppDialog.showTypeThreeDialog(205, data, "CONFIRMATION_CONTINUOUS_SMS_BUY",
                            dialog.host, dialog);
                }
            }
            else {
                dialog.dialogId = AppDialog.showTypeSevenDialog(601, null, "NOTIFICATION_CONTINUOUS_SMS_PENDING",
                        dialog.host, dialog);
            }
        }
        else if (action.equals("IN_APP_PURCHASE")) {
            UpdateStatusMonitor monitor = UpdateStatusMonitor.getInstance();
            // Subscribed users are sent to the store page. Otherwise host must implement
            // IabActivityHelper.IIabWrapper, or the cast below throws ClassCastException.
            if (ServiceState.Subscribed == monitor.getServiceState()) {
                PackageHelper.openInGooglePlay(activity);
            }
            else {
                IabActivityHelper.IIabWrapper helper = (IabActivityHelper.IIabWrapper) host;
                helper.onUpgradeAvailable(caller);
            }
        }
        else if (action.equals("IS_SUBSCRIPTION_UPSELL")) {
            // Destroy old activation.
            ApplicationSettings settings = ApplicationSettings.getInstance();
            // The user, activation and license entries are cleared before login starts, so the
            // login screen begins without the previous activation.
            settings.setString(ApplicationSettings.Key.SAFE_USER_UUID, null);
            settings.setString(ApplicationSettings.Key.SAFE_ACTIVATION_CODE, null);
            settings.setString(ApplicationSettings.Key.SAFE_LICENSE_UUID, null);

            host.startActivity(new Intent(host, SafeloginActivity.class));
        }
    }

    /**
     * Keeps the order of R.array.SUBSCRIPTION_TYPES. Subscribed users get exactly one entry:
     * IN_APP_PURCHASE if the array lists it, otherwise IS_SUBSCRIPTION_SMS_CONFIRMED even when the
     * array does not contain it.
     */
    public static ArrayList<String> getAvailableSubscriptionTypes(final Resources resources, boolean includeEnterNewCode) {
        final UpdateStatusMonitor monitor = UpdateStatusMonitor.getInstance();
        final ServiceState serviceState = monitor.getServiceState();
        // periodDays is compared against ElapsedPeriod.Category constants below, not against a day
        // count.
        final int elapsedDays = monitor.getStatus().periodDays;
        final ArrayList<String> subscriptionTypes = new ArrayList<String>();

        final String[] availableTypesArray = resources.getStringArray(R.array.SUBSCRIPTION_TYPES);

        // Subscribed users should see only one option to cancel their current
        // subscription type.
        if (serviceState == ServiceState.Subscribed) {

            if (Arrays.asList(availableTypesArray).contains("IN_APP_PURCHASE")) {
                // IN_APP_PURCHASE
                subscriptionTypes.add("IN_APP_PURCHASE");
            }
            else {
                // SMS
                subscriptionTypes.add("IS_SUBSCRIPTION_SMS_CONFIRMED");
            }
        }
        else {
            // Check which subscription types can be presented to user.
            for (String subscriptionType : availableTypesArray) {
                // Skip quick tips.
                if (subscriptionType.equals("IS_SUBSCRIPTION_QUICKTIPS_VISIBLE")) {
                    continue;
                }

                // Do not show option Enter subscription code if not specified.
                if (!includeEnterNewCode && subscriptionType.equals("IS_SUBSCRIPTION_ENTER_NEW_CODE")) {
                    // Skip
                }
                else if (serviceState == ServiceState.Valid &&
                         (elapsedDays != ElapsedPeriod.Category.THIRD) && (elapsedDays != ElapsedPeriod.Category.FOURTH) &&
                         subscriptionType.equals("IS_SUBSCRIPTION_SMS_CONFIRMED")) {
                    // Skip continuous SMS confirmed subscription type.
                }
                else {
                    subscriptionTypes.add(subscriptionType);
                }
            }
        }

        return subscriptionTypes;
    }

    /**
     * Only ESTORE and SMS_CONFIRMED get a label, and all other types are dropped. Because of this,
     * a position in the returned array can differ from the same type's position in
     * getAvailableSubscriptionTypes.
     */
    public static CharSequence[] getBuyMethodDescriptions(Resources resources) {
        List<String> availableTypes = getAvailableSubscriptionTypes(resources, false);
        List<CharSequence> displayItems = new ArrayList<CharSequence>();

        for (String subsType : availableTypes) {
            if (subsType.equals("IS_SUBSCRIPTION_ESTORE")) {
                displayItems.add(resources.getString(R.string.BUY_METHODS_SELECTION_DESCRIPTION_CREDIT_CARD));
            }
            else if (subsType.equals("IS_SUBSCRIPTION_SMS_CONFIRMED")) {
                displayItems.add(resources.getString(R.string.SUBSCRIPTION_METHODS_SELECTION_CONTINUOUS));
            }
        }

        return displayItems.toArray(new CharSequence[displayItems.size()]);
    }

    public static boolean isInAppPurchaseAvailable(ElapsedPeriod elapsedPeriod, ArrayList<String> subscriptionTypes,
            ServiceState serviceState, int daysToEnableInAppPurchase) {
        // All three conditions must hold. Elapsed days must strictly exceed the threshold, so with
        // 7 days required, 7 gives false and 8 gives true. The state must be Valid or Trial. A
        // null list counts as allowing in-app purchase.
        return elapsedPeriod.elapsedDays() > daysToEnableInAppPurchase
                && (serviceState == ServiceState.Valid || serviceState == ServiceState.Trial)
                && (null == subscriptionTypes || subscriptionTypes
                .contains("IN_APP_PURCHASE"));
    }

    /**
     * Reads the raw resource array, so unlike getAvailableSubscriptionTypes it ignores the service
     * state and the includeEnterNewCode filter.
     */
    public static boolean hasEnterNewCodeOption(Resources resources) {
        final String[] availableTypesArray = resources.getStringArray(R.array.SUBSCRIPTION_TYPES);
        for (String subscriptionType : availableTypesArray) {
            if (subscriptionType.equals("IS_SUBSCRIPTION_ENTER_NEW_CODE")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only FsmsSettingItem and FsmsButton are checked, through their own enabled fields rather
     * than View.isEnabled. Any other view never toasts and returns false. A true result tells a
     * click handler that the action was refused.
     */
    public static boolean toastIfDisabled(ContextWrapper context, View view, int messageId) {
        boolean shouldToast = false;

        if (view instanceof FsmsSettingItem) {
            FsmsSettingItem item = (FsmsSettingItem) view;
            shouldToast = !item.enabled;
        }
        else if (view instanceof FsmsButton) {
            FsmsButton button = (FsmsButton) view;
            shouldToast = !button.enabled;
        }

        if (shouldToast) {
            Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
        }

        return shouldToast;
    }

    /**
     * daysToExpire is passed to Toast.makeText as a string resource id, not as a number. That
     * message is used when elapsed days are positive and the category is not FIFTH, SIXTH or
     * SEVENTH; otherwise the generic SUBSCRIPTION_EXPIRES text is shown.
     */
    public static void showSubscriptionExpiryToast(Activity2 activity, int daysToExpire) {
        final UpdateStatusMonitor monitor = UpdateStatusMonitor.getInstance();
        final ElapsedPeriod status = monitor.getStatus();
        if (!(status.elapsedDays() <= 0 || status.periodDays == ElapsedPeriod.Category.FIFTH
                || status.periodDays == ElapsedPeriod.Category.SIXTH || status.periodDays == ElapsedPeriod.Category.SEVENTH)) {
            Toast.makeText(activity, daysToExpire, Toast.LENGTH_LONG).show();
        }
        else {
            Toast.makeText(activity, R.string.SUBSCRIPTION_EXPIRES, Toast.LENGTH_LONG).show();
        }
    }

    public static boolean showSettingDisabledInfo(Activity2 activity, View view) {
        return toastIfDisabled(activity, view, R.string.SETTING_DISABLED_INFO);
    }

    public static String getSubscribeButtonLabel() {
        Context context = MobileSecurityApplication.getInstance();
        // Buy
        if (UiHelper.getAvailableSubscriptionTypes(context.getResources(), false).contains("IN_APP_PURCHASE")) {
            return context.getString(R.string.BUY);
        }
        AppState.getInstance();
        // Safe Login
        if (!"".isEmpty()) {
            AppState.getInstance();
            if (!(AppState.isLocked() || !TextUtils.isEmpty(ApplicationSettings.getInstance().getString(
                    ApplicationSettings.Key.SAFE_ACTIVATION_CODE)))) {
                return context.getString(R.string.SAFE_LOGIN);
            }
        }
        // Unsubscribe
        if (UpdateStatusMonitor.getInstance().getServiceState() == ServiceState.Subscribed) {
            return context.getString(R.string.CAROUSEL_UNSUBSCRIBE_LABEL);
        }
        // Subscribe
        else if ((UpdateStatusMonitor.getInstance().getServiceState() == ServiceState.Free)
                || (UpdateStatusMonitor.getInstance().getServiceState() == ServiceState.Expired)
                || (UpdateStatusMonitor.getInstance().getServiceState() == ServiceState.Trial)) {
            return context.getString(R.string.SUBSCRIBE);
        }
        // Default My SAFE
        else {
            return "My SAFE";
        }
    }

    /** Shows a long toast with the given string resource. */
    public static void showToastMessage(Context context, int messageId) {
        Toast.makeText(context, messageId, Toast.LENGTH_LONG).show();
    }

    /**
     * Prepares a status line that shows a small status icon as its left compound drawable: the
     * icon is centred on the text and kept default_padding away from it.
     */
    public static void setupStatusText(TextView view) {
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setCompoundDrawablePadding(view.getResources().getDimensionPixelSize(R.dimen.default_padding));
    }

    /** Sets the left and top padding of the view and keeps its right and bottom padding. */
    public static void applyPadding(View view, int left, int top) {
        view.setPadding(left, top, view.getPaddingRight(), view.getPaddingBottom());
    }

    /**
     * Like hasEnterNewCodeOption, this looks only at the resource array and not at the service
     * state.
     */
    public static boolean hasInAppPurchaseOption(Resources resources) {
        final String[] availableTypesArray = resources.getStringArray(R.array.SUBSCRIPTION_TYPES);
        for (String subscriptionType : availableTypesArray) {
            if (subscriptionType.equals("IN_APP_PURCHASE")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Enlarges a view's touch area through its parent's TouchDelegate. It is a Runnable so it can
     * be posted to run after layout, when getHitRect returns real bounds instead of an empty
     * rectangle.
     */
    public static class TouchResizer implements Runnable {

        private final View view;
        private final int top, bottom, left, right;

        public TouchResizer(View view) {
            // The default extends each side by 20 pixels; the values are raw pixels, not dp. Note
            // that the constructor's argument order is top, bottom, left, right.
            this(view, 20, 20, 20, 20);
        }

        public TouchResizer(View view, int top, int bottom, int left, int right) {
            this.view = view;
            this.top = top;
            this.bottom = bottom;
            this.left = left;
            this.right = right;
        }

        @Override
        public void run() {
            final Rect rect = new Rect();
            // The hit rect is in the parent's coordinates, which is the space a TouchDelegate
            // installed on that parent expects.
            view.getHitRect(rect);

            rect.left -= left;
            rect.right += right;

            rect.top -= top;
            rect.bottom += bottom;

            // A view holds one TouchDelegate, so this replaces any delegate the parent already
            // had, and only one child per parent can be enlarged this way.
            TouchDelegate touchArea = new TouchDelegate(rect, view);
            // getParent may be null or a ViewParent that is not a View, for example at the root of
            // a hierarchy. isInstance is false in both cases, so nothing is installed.
            if (View.class.isInstance(view.getParent())) {
                ((View) view.getParent()).setTouchDelegate(touchArea);
            }
        }
    }

    /**
     * Three groups of four uppercase letters or digits, each hyphen optional. "AB12-CD34EF56" and
     * "AB12CD34EF56" match, and the longest form has 14 characters, which matches the LengthFilter
     * below.
     */
    public static final Pattern ACTIVATION_CODE_PATTERN = Pattern.compile("^[A-Z0-9]{4}-?[A-Z0-9]{4}-?[A-Z0-9]{4}$");

    /**
     * Filters run in array order. The custom filter rejects the whole inserted chunk if any
     * character is not a letter, digit or hyphen, so pasting "AB CD" inserts nothing; returning
     * null keeps the input. Length is then capped at 14, and AllCaps uppercases what remains.
     */
    public static final InputFilter[] ACTIVATION_CODE_FILTERS = {
        new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, final int start, final int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    char letter = source.charAt(i);

                    if (!Character.isLetterOrDigit(letter) && letter != '-') {
                        return "";
                    }
                }

                return null;
            }
        },
        new InputFilter.LengthFilter(14),
        new InputFilter.AllCaps()
    };

    /**
     * Folds the status into three levels. FIRST or SIXTH gives FIRST, and SEVENTH gives SECOND.
     * Any other category gives SECOND when elapsed days are zero or more and the category is not
     * FIFTH. Everything else gives FIFTH, for example category THIRD with negative elapsed days.
     */
    public static int getSubscriptionLevel() {
        final UpdateStatusMonitor monitor = UpdateStatusMonitor.getInstance();
        final ElapsedPeriod status = monitor.getStatus();
        if (status.periodDays == ElapsedPeriod.Category.FIRST || status.periodDays == ElapsedPeriod.Category.SIXTH) {
            return ElapsedPeriod.Category.FIRST;
        }
        else if (status.periodDays == ElapsedPeriod.Category.SEVENTH) {
            return ElapsedPeriod.Category.SECOND;
        }
        else if (status.elapsedDays() >= 0 && status.periodDays != ElapsedPeriod.Category.FIFTH) {
            return ElapsedPeriod.Category.SECOND;
        }
        return ElapsedPeriod.Category.FIFTH;
    }

    public static int withTranslucentAlpha(int color) {
        // & binds tighter than |, so the RGB bits are kept and the alpha byte is replaced with
        // 0xAA. For example, 0xFF336699 becomes 0xAA336699.
        return 0xAA000000 | color & 0x00FFFFFF;
    }

    static boolean shouldSkipTracking(TrackableActivity activity) {
        boolean result = false;
        Resources resources = activity.getResources();

        return result;
    }

    /**
     * Null or empty URLs are ignored. Unless browsing protection is enabled and
     * WebReputationManager reports -9, the URL goes to an external browser; otherwise it opens in
     * the in-app BrowserActivity.
     */
    public static void openUrl(Activity2 activity, String url) {
        if (url == null || url.length() == 0) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // The clone keeps an unmodified copy, so a failed explicit launch can fall back without
        // the class name set below.
        Intent browseIntent = (Intent) intent.clone();

        final int statusCode = WebReputationManager.getStatusCode();
        if (!(FeatureType.Checker.getInstance().isEnabled(activity, FeatureType.BROWSING_PROTECTION)
                && statusCode == -9)) {

            // First choice is the resolved default handler, used only if it is not the app's own
            // BrowserActivity and is exported to other apps.
            ResolveInfo launcher = UsageStatsTracker.HomeLauncher.resolveDefaultLauncher(activity, intent);
            if (launcher != null) {
                ActivityInfo info = launcher.activityInfo;
                if (!info.name.equals(BrowserActivity.class.getName()) && info.exported) {
                    intent.setClassName(info.applicationInfo.packageName, info.name);
                    try {
                        activity.startActivity(intent);
                        return;
                    }
                    // Failed to start default browser. Fall through.
                    catch (Exception e) {
                        intent = browseIntent;
                    }
                }
            }

            // Second choice is this specific browser package when it is installed. Exceptions from
            // this startActivity reach the caller.
            if (AndroidVersion.isPackageInstalled(activity, "com.android.chrome")) {
                intent.setPackage("com.android.chrome");
                activity.startActivity(intent);
                return;
            }

            PackageManager packageManager = activity.getPackageManager();
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            // Last choice is the first exported matching activity outside BrowserActivity's
            // package. If none is found, the method returns without opening anything, and the
            // in-app browser is not used as a fallback.
            for (ResolveInfo resolveInfo : list) {
                if (!resolveInfo.activityInfo.packageName.equals(BrowserActivity.class.getPackage().getName())) {
                    if (resolveInfo.activityInfo.exported) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        String className = resolveInfo.activityInfo.name;
                        intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                        activity.startActivity(intent);
                        return;
                    }
                }
            }
            return;
        }

        intent.setClass(activity, BrowserActivity.class);
        activity.startActivity(intent);
    }

    public static String showFeatureDialog(final String message, final Activity2 activity, final BaseFeatureView fragment) {
        // The fragment receives the dialog callbacks. The returned id identifies the dialog for
        // those callbacks.
        return AppDialog.showTypeThreeDialog(212, null, message, activity, fragment);
    }

    public static void handleActionCode(Activity2 activity, int actionCode) {

        // Codes other than 2 and 3 are ignored.
        switch (actionCode) {
            case 2:
                PackageHelper.openInGooglePlay(activity);
                break;
            case 3:
                activity.startActivity(new Intent(MobileSecurityApplication.getInstance(), SafeloginActivity.class));
                break;
        }
    }

    /**
     * opType must name a static int field of AppOpsManager, or the Integer cast throws
     * ClassCastException. The checkOpNoThrow overload taking an int op is looked up by reflection.
     * Only MODE_ALLOWED gives true, so modes such as MODE_DEFAULT count as not granted. Reflection
     * failures are thrown to the caller.
     */
    public static boolean checkAppOpPermission(final Context context, final String opType) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        final Class<?> appOpsClass = Class.forName("android.app.AppOpsManager");
        final Class<?> appOpsManager = Class.forName("android.app.AppOpsManager");
        final Method checkOpNoThrow = appOpsManager.getMethod("checkOpNoThrow", int.class, int.class, String.class);
        final Object appOpsService = context.getSystemService(Context.APP_OPS_SERVICE);
        // The argument to get is ignored for a static field; the read returns the op's numeric
        // value.
        final int opValue = (Integer) appOpsClass.getDeclaredField(opType).get(Integer.class);
        final int uid = context.getApplicationInfo().uid;
        final String packageName = context.getPackageName();

        return ((Integer) checkOpNoThrow.invoke(appOpsService, opValue, uid, packageName)) == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * An explicit stack instead of recursion walks every descendant without deep call chains. A
     * null view is a no-op, and visiting order does not affect the result.
     */
    public static void setEnabledRecursively(final View view, final boolean enabled) {
        if (view != null) {
            final Stack<View> stack = new Stack<View>();
            stack.push(view);

            while (!stack.empty()) {
                View currentView = stack.pop();
                currentView.setEnabled(enabled);

                if (currentView instanceof ViewGroup) {
                    final ViewGroup groupCurrentView = (ViewGroup) currentView;

                    for (int i = 0; i < groupCurrentView.getChildCount(); i++) {
                        stack.push(groupCurrentView.getChildAt(i));
                    }
                }
            }
        }
    }

    /**
     * Only BaseFeatureView instances are refreshed; any other fragment is left alone.
     */
    public static void refreshFeatureView(BaseFragment config) {
        if (config instanceof BaseFeatureView) {
            ((BaseFeatureView) config).startSafeHomeFlow();
        }
    }

    public static void openProtectionStatistics() {
        Context application = MobileSecurityApplication.getInstance();

        // Show current protection statistics activity and flush the information.
        Intent intent = new Intent(application, ProtectionStatisticsActivity.class);
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(ProtectionStatisticsActivity.EXTRA_LAUNCH_HOME, false);
        application.startActivity(intent);
        // Expired statistics are cleared after the launch is requested, and the protection service
        // is started last.
        FeatureSettings.getInstance().statsLogic.clearExpiredStats();
        ProtectionService.start(application);
    }

    public static void openSettings(Activity2 activity, boolean doUninstall) {
        Intent intent = new Intent(activity, SettingsActivity.class);
        // CLEAR_TOP brings an existing SettingsActivity in the task forward and removes the
        // activities above it, instead of stacking a second instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("do_uninstall", doUninstall);
        activity.startActivity(intent);
    }

    /**
     * Only LayerDrawable backgrounds are changed, and the inset goes on layer index 1, so the
     * background needs at least two layers. Only the vertical insets are set, and the horizontal
     * ones become 0.
     */
    public static void setBackgroundInset(LinearLayout layout, int top, int bottom) {
        final Drawable drawable = layout.getBackground();
        if (drawable == null) {
            return;
        }
        if (!LayerDrawable.class.isAssignableFrom(drawable.getClass())) {
            return;
        }

        // Padding is captured before the inset change and reapplied afterwards, so the layout's
        // content padding stays as it was.
        int pBottom = layout.getPaddingBottom();
        int pTop = layout.getPaddingTop();
        int pLeft = layout.getPaddingLeft();
        int pRight = layout.getPaddingRight();

        final LayerDrawable layerDrawable = (LayerDrawable) drawable;
        layerDrawable.setLayerInset(1, 0, top, 0, bottom);

        layout.setPadding(pLeft, pTop, pRight, pBottom);
    }

    public static void fixCompoundDrawablePadding(TextView view) {
        // Applies only on API level 16. It removes every compound drawable while keeping the
        // padding value, so callers must set their drawables afterwards.
        if (AndroidVersion.getSdkVersion() == 16) {
            int paddingStore = view.getCompoundDrawablePadding();
            view.setCompoundDrawablePadding(0);
            view.setCompoundDrawables(null, null, null, null);
            view.setCompoundDrawablePadding(paddingStore);
        }
    }

    /**
     * Null or empty input gives null. Both parameters are appended to any existing query, and a
     * value already present is not replaced. For example, a language code of "en-US" adds
     * lang=en-US&locale=en_US.
     */
    public static String appendLanguageParams(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();

        String language = AndroidVersion.getLanguageCode(MobileSecurityApplication.getInstance());
        builder.appendQueryParameter("lang", language);
        builder.appendQueryParameter("locale", language.replace("-", "_"));
        return builder.build().toString();
    }

    /**
     * Returns whether the companion app or its store page was opened.
     */
    public static boolean launchStoreOrApp(Activity2 activity) {
        String packageID = "";
        PackageManager packageManager = activity.getPackageManager();
        String textMessage = "";

        boolean isPackageInstalled = false;

        try {
            packageManager.getPackageInfo(packageID, 0);
            isPackageInstalled = true;
        }
        catch (PackageManager.NameNotFoundException nameNotFoundException) {
        }

        if (isPackageInstalled) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(textMessage));
            activity.startActivity(packageManager.resolveActivity(intent, 0) != null ? intent : packageManager
                    .getLaunchIntentForPackage(textMessage));
            return true;
        }
        else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + packageID));

            // resolveActivity is checked before launching, so a device with no handler for the
            // store URI returns false instead of throwing ActivityNotFoundException.
            if (intent.resolveActivity(packageManager) != null) {
                activity.startActivity(intent);
                return true;
            }
        }
        return false;
    }

    public static void resetAppAndRestart(Activity2 activity) {
        // Feature settings are reset first, then every row of the settings, contacts, blocked-call
        // and SMS-log providers is deleted, since each delete passes a null selection.
        FeatureSettings.getInstance().reset(activity);
        activity.getContentResolver().delete(SettingsProvider.SETTINGS_URI, null, null);

        // Clear phonebook
        activity.getContentResolver().delete(ContactDatabase.Columns.contentUri, null, null);

        // Clear call logs
        activity.getContentResolver().delete(BlockedCallRecorder.contentUri, null, null);

        // Clear blocked sms log
        activity.getContentResolver().delete(SmsLogContract.contentUri, null, null);

        // Start application
        Intent intent = new Intent(activity, SplashScreenActivity.class);
        // CLEAR_TASK removes every screen from before the reset, including this activity, so the
        // splash screen starts alone.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }
}
