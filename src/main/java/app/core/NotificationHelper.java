/*
 * Builds and posts Android status-bar notifications from a negative integer id plus optional
 * arguments. The id picks a content builder that fills a NotificationContent with strings from
 * resources or from the arguments. A second switch on the same id picks the notification flags and
 * default sound. showNotification runs the whole path: content, fallback ticker, content intent
 * from NotificationResources, flags, then build and notify under that same id. createNotification
 * returns an unposted Notification instead, and skips the flag switch.
 */
package app.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.push.PushNotificationMessage;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.ui.PasswordVerificationActivity;
import com.telteno.ms.ui.UiHelper;

import java.util.Iterator;

public final class NotificationHelper {
    /**
     * Held for every resource lookup. The content builders return null when it is null, so nothing
     * is shown; the action builder does not check it.
     */
    private Context context = null;
    /**
     * Stays null when the helper is built with a null context, and showNotification calls notify
     * on it without a check.
     */
    public NotificationManager notificationManager = null;

    /**
     * Looks up the notification system service only when a context is given.
     */
    public NotificationHelper(Context context) {
        this.context = context;
        if (context != null) {
            notificationManager = (NotificationManager) context.getSystemService("notification");
        }
    }

    /**
     * Returns false when no builder handles the id, or when a builder rejects the number of
     * arguments, so nothing is posted. Otherwise it posts under the id and returns true, replacing
     * any notification already shown with that id.
     */
    public final boolean showNotification(int id, Object... args) {
        NotificationContent content = createContent(id, args);
        if (content == null) {
            return false;
        }
        
        // The infection id gets its own small icon; every other id keeps whatever icon its content
        // set.
        if (id == -5) {
            content.iconRes = R.drawable.icon_notification_infection_detected;
        }
        
        // Action and push content can leave the ticker null. buildNotification uses the ticker as
        // the visible content title, so this fallback keeps that title from being empty.
        if (content.ticker == null || content.ticker.length() == 0) {
            content.ticker = "Shieldo Suite";
        }
        
        // The content intent gets the same id and arguments the content was built from, so a tap
        // can open the screen that matches this notification.
        content.contentIntent = NotificationResources.getContentIntentWithArgs(context, id, args);
        applyFlags(content, id);
        
        Notification notification = buildNotification(content);
        // Set after build so the flags chosen by applyFlags replace whatever flags the builder
        // produced.
        notification.flags = content.flags;
        notificationManager.notify(id, notification);
        return true;
    }

    /**
     * Turns a filled NotificationContent into a Notification. Optional parts are added only when
     * present: the big-text style when bigText is non-null, and one action button per entry in the
     * actions list.
     */
    private Notification buildNotification(NotificationContent content) {
        NotificationSupport.NotificationBuilder builder = new NotificationSupport.NotificationBuilder(context);
        builder.setSmallIcon(content.iconRes);
        // The content's title field feeds the ticker, and the ticker field feeds the content title
        // on the next call but one.
        builder.setTicker(content.title);
        builder.setContentIntent(content.contentIntent);
        builder.setContentTitle(content.ticker);
        builder.setContentText(content.text);
        builder.setWhen(System.currentTimeMillis());
        builder.setDefaults(content.defaults);
        // A fixed priority of -1 is used for every notification built here, whatever the id.
        builder.setPriority(-1);
        
        if (content.bigText != null) {
            builder.setStyle(new NotificationSupport.BigTextStyle().bigText(content.bigText));
        }
        
        // Actions are added in the order the content builder appended them.
        Iterator<NotificationSupport.NotificationAction> iterator = content.actions.iterator();
        while (iterator.hasNext()) {
            builder.addAction(iterator.next());
        }
        
        return builder.build();
    }

    /**
     * Gives a caller a Notification without posting it, with the id used only to pick content and
     * intent.
     */
    public final Notification createNotification(int id, boolean forService, Object... args) {
        Notification notification;
        // Below API 18, and when the notification is not for a service, an empty ongoing,
        // non-clearable notification is returned and the id and arguments are ignored.
        if (AndroidVersion.getSdkVersion() < 18 && !forService) {
            notification = new Notification();
            notification.flags |= Notification.FLAG_NO_CLEAR;
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notification.setLatestEventInfo(context, null, null, null);
        } else {
            // No null check follows, so an id that no builder handles, or a wrong argument count,
            // leaves content null at this point.
            NotificationContent content = createContent(id, args);
            // Uses the intent lookup without arguments. applyFlags is not called on this path, so
            // the content's flags and defaults stay as the content class sets them.
            content.contentIntent = NotificationResources.getContentIntent(context, id);
            notification = buildNotification(content);
        }
        return notification;
    }

    /**
     * Chooses flags and sound per id, returning right after each group. Any id not listed falls to
     * the default, for example -3 gets auto-cancel plus the default sound.
     */
    private static void applyFlags(NotificationContent content, int id) {
        switch (id) {
            case -47:
            case -28:
            case -5:
                // Auto-cancel together with no-clear means the user cannot swipe these away, but
                // tapping them still removes them.
                content.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_NO_CLEAR;
                content.defaults = Notification.DEFAULT_SOUND;
                return;
            case -41:
            case -30:
            case -27:
            case -16:
            case -10:
            case -7:
                // These ids only auto-cancel, with no default sound.
                content.flags = Notification.FLAG_AUTO_CANCEL;
                return;
            case -40:
                // Only the sound is set here, so the flags keep whatever the content already held.
                content.defaults = Notification.DEFAULT_SOUND;
                return;
            case -18:
                // FLAG_INSISTENT makes the sound repeat until the notification is cancelled or
                // opened.
                content.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
                return;
            case -14:
            case -13:
                // Browsing-protection on/off stays as an ongoing event and is not auto-cancelled
                // on tap.
                content.flags = Notification.FLAG_ONGOING_EVENT;
                return;
            case -9:
            case -6:
                // Scan-in-progress ids are ongoing and cannot be cleared by the user.
                content.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_NO_CLEAR
                        | Notification.FLAG_ONGOING_EVENT;
                return;
            default:
                content.flags = Notification.FLAG_AUTO_CANCEL;
                content.defaults = Notification.DEFAULT_SOUND;
                return;
        }
    }

    /**
     * Maps each supported id to its content builder. Ids without a case, such as -1, -17 or -21,
     * leave content null, which makes showNotification return false.
     */
    private NotificationContent createContent(int id, Object... args) {
        NotificationContent content = null;
        switch (id) {
            case -48:
                content = buildPushContent(args);
                break;
            case -47:
            case -46:
            case -45:
            case -44:
            case -23:
                content = buildActionContent(id, args);
                break;
            case -43:
                content = buildNoLicenseContent();
                break;
            case -42:
                content = buildSecurityCodeResetContent();
                break;
            case -41:
                content = buildBrowsingPluginCheckContent();
                break;
            case -40:
                content = buildActivationSmsContent(args);
                break;
            case -33:
                content = buildPurchaseVerifyErrorContent();
                break;
            case -32:
                content = buildPurchaseSuccessContent();
                break;
            case -31:
                content = buildPurchaseErrorContent();
                break;
            case -30:
                content = buildSettingsChangedContent();
                break;
            case -29:
                content = buildLocateDisabledContent(args);
                break;
            case -28:
                content = buildEulaContent();
                break;
            case -27:
                content = buildFullScanNeededContent();
                break;
            case -26:
                content = buildStringContent(R.string.DEVICE_IS_SAFE);
                break;
            case -25:
                content = buildStringContent(R.string.SCHEDULED_SCAN_ABORTED_TITLE);
                break;
            case -24:
                content = buildStringContent(R.string.SCHEDULED_SCAN_STARTED);
                break;
            case -22:
                content = buildUninstallContent();
                break;
            case -20:
                content = buildExpiredContent();
                break;
            case -19:
                content = buildIncompatibleVersionContent();
                break;
            case -18:
                content = buildTextContent(args);
                break;
            case -16:
                content = buildRegisterPhoneContent();
                break;
            case -15:
                content = buildActivateContent();
                break;
            case -14:
            case -13:
                content = buildBrowsingProtectionContent(id);
                break;
            case -12:
                // Ids passed to buildStringContent with args take at most one argument for the
                // format string. Two or more arguments make that builder return null.
                content = buildStringContent(R.string.INSTALLED_PACKAGE_SCAN_ABORTED_TITLE, args);
                break;
            case -11:
                content = buildStringContent(R.string.MEMORY_CARD_SCAN_ABORTED_TITLE);
                break;
            case -10:
                content = buildStringContent(R.string.FILE_IS_CLEAN_TITLE, args);
                break;
            case -9:
                content = buildStringContent(R.string.SCANNING_MEMORY_CARD_TITLE);
                break;
            case -8:
                content = buildStringContent(R.string.UNABLE_TO_SCAN_TITLE, args);
                break;
            case -7:
                content = buildStringContent(R.string.FILE_IS_CLEAN_TITLE, args);
                break;
            case -6:
                content = buildStringContent(R.string.SCANNING_INSTALLED_PACKAGE_TITLE, args);
                break;
            case -5:
                content = buildStringContent(R.string.INFECTION_DETECTED_TITLE);
                break;
            case -4:
                content = buildInstallableUpdateContent(args);
                break;
            case -3:
                content = buildSoftwareUpdateContent(args);
                break;
            case -2:
                content = buildExpiringContent();
                break;
        }
        return content;
    }

    /**
     * Adds a blank line and a second paragraph to the text. The activated variant is chosen when
     * the app is locked or when a non-empty activation code is stored; otherwise the trial variant
     * is used. Both variants are formatted with a fixed string argument.
     */
    private String withActivationInfo(String text) {
        int suffixResId;
        AppState.getInstance();
        boolean isDeviceAdmin;
        if (AppState.isLocked()) {
            isDeviceAdmin = true;
        } else {
            isDeviceAdmin = !TextUtils.isEmpty(ApplicationSettings.getInstance().getString(
                    ApplicationSettings.Key.SAFE_ACTIVATION_CODE));
        }
        if (isDeviceAdmin) {
            suffixResId = R.string.SAFE_NOTIFICATION_ACTIVATED_INFO;
        } else {
            suffixResId = R.string.SAFE_NOTIFICATION_TRIAL_INFO;
        }
        return String.format("%s\n\n%s", text, context.getString(suffixResId, "Shieldo Portal"));
    }

    /**
     * Returns null only for a missing context. Building this content can also start the launch
     * activity, as a side effect on both the show and create paths.
     */
    private NotificationContent buildExpiredContent() {
        boolean canPostNotification = context == null;
        if (canPostNotification) {
            return null;
        }
        try {
            // When the app-op check fails and the stored counter is still 0, the launch screen
            // opens once as a new task and the counter is set to 1. Later expirations therefore do
            // not reopen it.
            if (!UiHelper.checkAppOpPermission(context, "OP_POST_NOTIFICATION")) {
                if (ApplicationSettings.getInstance().getInteger(
                        ApplicationSettings.Key.UI_LAUNCHED_ON_EXPIRATION_COUNT).intValue() == 0) {
                    Intent intent = NotificationResources.getLaunchIntent(context);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    ApplicationSettings.getInstance().setInteger(
                            ApplicationSettings.Key.UI_LAUNCHED_ON_EXPIRATION_COUNT, 1);
                }
            }
        } catch (Exception ex) {
            // Ignore
        }
        NotificationContent content = new NotificationContent();
        content.title = context.getString(R.string.SERVICE_NOTIFICATION_TITLE);
        content.ticker = "Shieldo\u200d\u200d Suite Telco";
        String expandedText = null;
        AppState.getInstance();
        String mainText;
        if (!"".isEmpty() ? true : false) {
            mainText = context.getString(R.string.SAFE_NOTIFICATION_EXPIRED);
            expandedText = withActivationInfo(mainText);
        } else {
            mainText = context.getString(R.string.SERVICE_EXPIRED);
        }
        content.text = mainText;
        // expandedText stays null on the branch that uses the plain expired string, so no big-text
        // style is added there.
        content.bigText = expandedText;
        return content;
    }

    private NotificationContent buildExpiringContent() {
        // The remaining days are cast to int before being put into the message.
        int daysLeft = (int) UpdateStatusMonitor.getInstance().getStatus().getRemainingDays();
        String title = context.getString(R.string.SERVICE_NOTIFICATION_TITLE);
        String expandedText = null;
        AppState.getInstance();
        String mainText;
        if (!"".isEmpty() ? true : false) {
            mainText = context.getString(R.string.SAFE_NOTIFICATION_EXPIRING, daysLeft);
            expandedText = withActivationInfo(mainText);
        } else if (daysLeft == 1) {
            mainText = context.getString(R.string.SERVICE_IS_GOING_TO_EXPIRE_TODAY);
        } else {
            mainText = context.getString(R.string.SERVICE_IS_GOING_TO_EXPIRE, daysLeft);
        }
        NotificationContent content = new NotificationContent();
        content.title = title;
        content.ticker = "Shieldo\u200d\u200d Suite Telco";
        content.text = mainText;
        content.bigText = expandedText;
        return content;
    }

    /**
     * Needs exactly two arguments: the first goes into the message as is, and the second must be
     * an Integer or the cast throws. Any other count returns null.
     */
    private NotificationContent buildSoftwareUpdateContent(Object... args) {
        boolean isInvalid = context == null;
        if (args.length != 2) {
            isInvalid = true;
        }
        if (isInvalid) {
            return null;
        }
        String title = context.getString(R.string.SOFTWARE_UPDATE_NOTIFICATION_TITLE);
        NotificationContent content = new NotificationContent();
        content.title = title;
        content.ticker = "Shieldo\u200d\u200d Suite Telco";
        content.text = context.getString(R.string.NEW_SOFTWARE_AVAILABLE, args[0], (Integer) args[1]);
        return content;
    }

    /**
     * Needs exactly one argument, which is formatted into the installable-update message.
     */
    private NotificationContent buildInstallableUpdateContent(Object... args) {
        boolean isInvalid = context == null;
        if (args.length != 1) {
            isInvalid = true;
        }
        if (isInvalid) {
            return null;
        }
        String title = context.getString(R.string.SOFTWARE_UPDATE_NOTIFICATION_TITLE);
        NotificationContent content = new NotificationContent();
        content.title = title;
        content.ticker = "Shieldo\u200d\u200d Suite Telco";
        content.text = context.getString(R.string.NEW_SOFTWARE_AVAILABLE_FOR_INSTALLATION, args[0]);
        return content;
    }

    /**
     * Uses the same resolved string as both title and text. With one argument it is passed to the
     * format string, and with none the plain string is used.
     */
    private NotificationContent buildStringContent(int resId, Object... args) {
        boolean isInvalid = context == null;
        if (args.length != 0 && args.length != 1) {
            isInvalid = true;
        }
        if (isInvalid) {
            return null;
        }
        String text;
        if (args.length == 0) {
            text = context.getString(resId);
        } else {
            text = context.getString(resId, args[0]);
        }
        NotificationContent content = new NotificationContent();
        content.title = text;
        content.ticker = "Shieldo\u200d\u200d Suite Telco";
        content.text = text;
        return content;
    }

    /**
     * Title and text are the same resource string.
     */
    private NotificationContent buildFullScanNeededContent() {
        boolean isInvalid = context == null;
        if (isInvalid) {
            return null;
        }
        NotificationContent content = new NotificationContent();
        content.title = context.getString(R.string.FULLSCAN_NEEDED);
        content.ticker = "Shieldo\u200d\u200d Suite Telco";
        content.text = context.getString(R.string.FULLSCAN_NEEDED);
        return content;
    }

    private NotificationContent buildEulaContent() {
        boolean isInvalid = context == null;
        if (isInvalid) {
            return null;
        }
        NotificationContent content = new NotificationContent();
        content.title = context.getString(R.string.EULA_TITLE);
        content.ticker = "Shieldo\u200d\u200d Suite Telco";
        content.text = context.getString(R.string.EULA_TITLE);
        return content;
    }

    /**
     * Needs exactly one argument. That argument must be a String, and it becomes the body text
     * under a fixed resource title.
     */
    private NotificationContent buildLocateDisabledContent(Object... args) {
        boolean isInvalid = context == null;
        if (args.length != 1) {
            isInvalid = true;
        }
        if (isInvalid) {
            return null;
        }
        NotificationContent content = new NotificationContent();
        content.title = context.getString(R.string.LOCATE_DISABLE_NOTIFICATION);
        content.ticker = "Shieldo\u200d\u200d Suite Telco";
        content.text = (String) args[0];
        return content;
    }

    private NotificationContent buildSettingsChangedContent() {
        boolean isInvalid = context == null;
        if (isInvalid) {
            return null;
        }
        NotificationContent content = new NotificationContent();
        content.title = context.getString(R.string.SETTINGS_CHANGED_NOTIFICATION);
        content.ticker = "Shieldo\u200d\u200d Suite Telco";
        content.text = context.getString(R.string.SETTINGS_CHANGED_NOTIFICATION);
        return content;
    }

    /**
     * Id -13 selects the "on" string and -14 the "off" string. Both are formatted with a fixed
     * string argument and have no title.
     */
    private NotificationContent buildBrowsingProtectionContent(int id) {
        boolean isInvalid = context == null;
        if (isInvalid) {
            return null;
        }
        int resId;
        if (id == -13) {
            resId = R.string.BROWSING_PROTECTION_IS_ON;
        } else {
            resId = R.string.BROWSING_PROTECTION_IS_OFF;
        }
        String text = context.getString(resId, "Shieldo Browse");
        NotificationContent content = new NotificationContent();
        content.title = null;
        content.ticker = "Shieldo\u200d\u200d Suite Telco";
        content.text = text;
        return content;
    }

    /**
     * Title and ticker are the same fixed string, and the text comes from resources.
     */
    private NotificationContent buildActivateContent() {
        boolean isInvalid = context == null;
        if (isInvalid) {
            return null;
        }
        String text = context.getString(R.string.PLEASE_ACTIVATE_TELTENO_MOBILE_SECURITY);
        NotificationContent content = new NotificationContent();
        content.title = "Shieldo\u200d\u200d Suite Telco";
        content.ticker = "Shieldo\u200d\u200d Suite Telco";
        content.text = text;
        return content;
    }

    private NotificationContent buildRegisterPhoneContent() {
        boolean isInvalid = context == null;
        if (isInvalid) {
            return null;
        }
        String text = context.getString(R.string.PLEASE_REGISTER_PHONE_NUMBER);
        NotificationContent content = new NotificationContent();
        content.title = "Shieldo\u200d\u200d Suite Telco";
        content.ticker = "Shieldo\u200d\u200d Suite Telco";
        content.text = text;
        return content;
    }

    /**
     * The title comes from the incompatible-version string and the text from the check-for-updates
     * string.
     */
    private NotificationContent buildIncompatibleVersionContent() {
        boolean isInvalid = context == null;
        if (isInvalid) {
            return null;
        }
        String title = context.getString(R.string.INCOMPATIBLE_VERSION_TITLE);
        AppState.getInstance();
        String text = context.getString(R.string.CHECK_UPDATES_FROM_ANDROID_MARKET);
        NotificationContent content = new NotificationContent();
        content.title = title;
        content.ticker = "Shieldo\u200d\u200d Suite Telco";
        content.text = text;
        return content;
    }

    /**
     * The fixed string is used three times: as the format argument of the text, as the title and
     * as the ticker.
     */
    private NotificationContent buildUninstallContent() {
        boolean isInvalid = context == null;
        if (isInvalid) {
            return null;
        }
        String text = context.getString(R.string.PLEASE_UNINSTALL_APPLICATION, "Shieldo\u200d\u200d Suite Telco");
        NotificationContent content = new NotificationContent();
        content.title = "Shieldo\u200d\u200d Suite Telco";
        content.ticker = "Shieldo\u200d\u200d Suite Telco";
        content.text = text;
        return content;
    }

    /**
     * The title and the text come from different purchase-error resources.
     */
    private NotificationContent buildPurchaseErrorContent() {
        boolean isInvalid = context == null;
        if (isInvalid) {
            return null;
        }
        NotificationContent content = new NotificationContent();
        content.title = context.getString(R.string.IAB_NOTIF_PURCHASE_ERROR_TICKER);
        content.ticker = "Shieldo\u200d\u200d Suite Telco";
        content.text = context.getString(R.string.IAB_NOTIF_PURCHASE_ERROR_TEXT);
        return content;
    }

    private NotificationContent buildPurchaseSuccessContent() {
        boolean isInvalid = context == null;
        if (isInvalid) {
            return null;
        }
        NotificationContent content = new NotificationContent();
        content.title = context.getString(R.string.IAB_NOTIF_PURCHASE_SUCCESS_TICKER);
        content.ticker = "Shieldo\u200d\u200d Suite Telco";
        content.text = context.getString(R.string.IAB_NOTIF_PURCHASE_SUCCESS_TEXT);
        return content;
    }

    /**
     * Shares its title resource with the purchase-error content; only the text resource differs.
     */
    private NotificationContent buildPurchaseVerifyErrorContent() {
        boolean isInvalid = context == null;
        if (isInvalid) {
            return null;
        }
        NotificationContent content = new NotificationContent();
        content.title = context.getString(R.string.IAB_NOTIF_PURCHASE_ERROR_TICKER);
        content.ticker = "Shieldo\u200d\u200d Suite Telco";
        content.text = context.getString(R.string.IAB_NOTIF_PURCHASE_VERIFY_ERROR_TEXT);
        return content;
    }

    /**
     * Accepts exactly two arguments and returns null for any other count. Title and text both come
     * from resources.
     */
    private NotificationContent buildActivationSmsContent(Object... args) {
        boolean isInvalid = context == null;
        if (args.length != 2) {
            isInvalid = true;
        }
        if (isInvalid) {
            return null;
        }
        NotificationContent content = new NotificationContent();
        content.title = context.getString(R.string.ACTIVATION_SMS_TICKER);
        content.ticker = "Shieldo\u200d\u200d Suite Telco";
        content.text = context.getString(R.string.SUBSCRIPTION_RENEW_KEY);
        return content;
    }

    private NotificationContent buildBrowsingPluginCheckContent() {
        boolean isInvalid = context == null;
        if (isInvalid) {
            return null;
        }
        NotificationContent content = new NotificationContent();
        content.title = context.getString(R.string.BROWSING_PLUGIN_URL_CHECK_NOTIFICATION);
        content.ticker = "Shieldo\u200d\u200d Suite Telco";
        content.text = context.getString(R.string.BROWSING_PLUGIN_URL_CHECK_NOTIFICATION);
        return content;
    }

    /**
     * Needs exactly two arguments. The first must be a String and is used as both title and text.
     * The short ticker set here is non-empty, so showNotification leaves it in place.
     */
    private NotificationContent buildTextContent(Object... args) {
        boolean isInvalid = context == null;
        if (args.length != 2) {
            isInvalid = true;
        }
        if (isInvalid) {
            return null;
        }
        NotificationContent content = new NotificationContent();
        content.title = (String) args[0];
        content.ticker = "Shieldo Suite";
        content.text = (String) args[0];
        return content;
    }

    /**
     * Handles several ids that share one shape. The ticker is chosen per id, the title stays null,
     * and text doubles as the big-text body. Every case here reads from the context.
     */
    private NotificationContent buildActionContent(int id, Object... args) {
        NotificationContent content = new NotificationContent();
        String ticker = null;
        String text = null;
        // From API 16 the text defaults to a hint about disabling notifications. Only cases that
        // assign text replace it, and below API 16 text stays null unless a case sets it.
        if (AndroidVersion.getSdkVersion() >= 16) {
            text = context.getString(R.string.NOTIFICATION_TEXT_DISABLE_NOTIFICATIONS);
        }
        switch (id) {
            case -47:
                ticker = context.getString(R.string.PC_MALFUNCTION_TITLE);
                text = context.getString(R.string.PC_MALFUNCTION_NOTIFICATION_DESC);
                break;
            case -46:
                ticker = context.getString(R.string.NOTIFICATION_TEXT_STATISTICS_AVAILABLE);
                break;
            case -45:
                ticker = context.getString(R.string.PARENTAL_CONTROL_ENABLED);
                // Requires args[0] to be an Integer giving the remaining time in milliseconds and
                // args[1] to be a Boolean saying whether a time limit applies.
                int remainingMillis = (Integer) args[0];
                boolean hasTimeLimit = (Boolean) args[1];
                if (hasTimeLimit && remainingMillis > 0) {
                    // Whole minutes split into hours and minutes, for example 5,400,000 ms gives
                    // 90 minutes, shown as 1 hour 30 minutes.
                    int totalMinutes = remainingMillis / 60000;
                    int hours = totalMinutes / 60;
                    int minutes = totalMinutes % 60;
                    text = context.getString(R.string.TIME_LIMIT_NOTIFICATION_TIME_REMAINING, hours, minutes);
                    context.getResources();
                } else if (hasTimeLimit && remainingMillis <= 0) {
                    Intent verifyIntent = new Intent(context, PasswordVerificationActivity.class);
                    verifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    verifyIntent.putExtra("com.telteno.activitymonitor.extra.EXTRA_ADD_ADHOC_TIME_REQUESTED", true);
                    // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent
                    // for the same activity intent, so only the newest button's intent stays live.
                    PendingIntent verifyPendingIntent = PendingIntent.getActivity(context, 0,
                            verifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                    text = context.getString(R.string.TIME_LIMIT_NOTIFICATION_TIMES_UP);
                    NotificationSupport.NotificationAction action = new NotificationSupport.NotificationAction(
                            R.drawable.ic_add_string,
                            context.getText(R.string.TIME_LIMIT_ADD_MORE_TIME),
                            verifyPendingIntent);
                    content.actions.add(action);
                }
                break;
            case -44:
                // On API 16 and later, adds a button that opens this package's app details
                // settings screen.
                if (AndroidVersion.getSdkVersion() >= 16) {
                    Intent appInfoIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    appInfoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    appInfoIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
                    PendingIntent settingsPendingIntent = PendingIntent.getActivity(context, 0,
                            appInfoIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                    NotificationSupport.NotificationAction disableAction = new NotificationSupport.NotificationAction(
                            R.drawable.icon_setting_apps_white,
                            context.getText(R.string.NOTIFICATION_BUTTON_DISABLE_NOTIFICATIONS),
                            settingsPendingIntent);
                    content.actions.add(disableAction);
                }
                ticker = context.getString(R.string.FEATURE_TITLE_ENABLED_SAFE_BROWSING);
                break;
            case -23:
                ticker = context.getString(R.string.HOME_VIEW_STATUS_DEVICE_PROTECTED);
                break;
        }
        // No title is set, so buildNotification gets a null ticker line from these ids.
        content.ticker = ticker;
        content.text = text;
        content.bigText = text;
        return content;
    }

    /**
     * Title stays null, and the text comes from resources.
     */
    private NotificationContent buildSecurityCodeResetContent() {
        boolean isInvalid = context == null;
        if (isInvalid) {
            return null;
        }
        NotificationContent content = new NotificationContent();
        content.title = null;
        content.ticker = "Shieldo\u200d\u200d Suite Telco";
        content.text = context.getString(R.string.SECURITY_CODE_RESET_NOTIFICATION);
        return content;
    }

    /**
     * The license text is formatted with a fixed string argument, and the title stays null.
     */
    private NotificationContent buildNoLicenseContent() {
        boolean isInvalid = context == null;
        if (isInvalid) {
            return null;
        }
        NotificationContent content = new NotificationContent();
        content.title = null;
        content.ticker = "Shieldo\u200d\u200d Suite Telco";
        content.text = context.getString(R.string.NO_LICENSE_SECURITY_TURNED_OFF, "Shieldo Suite");
        return content;
    }

    /**
     * Needs exactly one argument, which must be a PushNotificationMessage. Its title becomes the
     * ticker and its body the text. A null or empty title is later replaced by the fallback in
     * showNotification.
     */
    private NotificationContent buildPushContent(Object... args) {
        boolean isInvalid = context == null;
        if (args.length != 1) {
            isInvalid = true;
        }
        if (isInvalid) {
            return null;
        }
        PushNotificationMessage message = (PushNotificationMessage) args[0];
        NotificationContent content = new NotificationContent();
        content.ticker = message.title;
        content.text = message.body;
        return content;
    }
}
