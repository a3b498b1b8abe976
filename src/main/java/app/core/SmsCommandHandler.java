/*
 * Turns incoming SMS texts, and plain text given to handleText, into anti-theft actions.
 * processMessage first requires the anti-theft or finder feature to be supported. It then tries
 * handleCommand, which matches the parsed CommandRequest against two string resources per action
 * and runs the matching AntiTheftManager callback. Failing that, it asks RemoteCommandParser for
 * an admin command name. Either kind of match is tracked and reported to the filter result and
 * manager through trackAndCallback. A lazily created singleton acts as the interceptor.
 */
package app.core;

import android.content.Context;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.tracking.TrackingHelper;

import java.util.Locale;

public final class SmsCommandHandler implements SmsInterceptor {
    /**
     * Action codes returned by handleCommand and getMessageAction. UNKNOWN (1) means no user
     * command matched and lets processMessage try the admin path.
     */
    static final class MessageAction {
        public static final int UNKNOWN = 1;
        public static final int LOCK = 2;
        public static final int WIPE = 3;
        public static final int LOCATE = 4;
        public static final int ALARM = 5;

        protected MessageAction() {
        }
    }

    /**
     * Created by the first getInstance call and reused afterwards.
     */
    private static SmsCommandHandler instance;

    static {
        instance = null;
    }

    @Override
    public final boolean handleSms(MobileSecurityApplication application,
            SmsMessage message, SmsFilterManager callback,
            SmsFilterResult result) {

        String address = message.getOriginatingAddress();
        String body = message.getDisplayMessageBody();
        application.getResources();

        // Wraps the sender address and display body in an SmsEntry; the filter manager and result
        // are passed on unchanged.
        return processMessage(application, new SmsEntry(
                address, body, (byte) 0), callback, result);

    }

    private static boolean processMessage(Context context,
            SmsEntry messageInfo, SmsFilterManager callback,
            SmsFilterResult result) {
        // The result starts disabled and only trackAndCallback enables it, so every path that
        // returns false leaves it disabled.
        if (result != null) {
            result.enabled = false;
        }

        FeatureType antiTheft = FeatureType.ANTI_THEFT;
        // A feature counts as supported when its primary or secondary boolean resource is true and
        // it is enabled for this context. Finder is checked only when anti-theft is not supported,
        // and with neither supported the message is ignored.
        boolean antiTheftSupported = (context.getResources().getBoolean(
                antiTheft.primaryResId) && antiTheft.isEnabled(context))
                || (context.getResources().getBoolean(
                        antiTheft.secondaryResId) && antiTheft
                        .isEnabled(context));

        if (!antiTheftSupported) {
            FeatureType finder = FeatureType.FINDER;
            boolean finderSupported = (context.getResources().getBoolean(
                    finder.primaryResId) && finder.isEnabled(context))
                    || (context.getResources().getBoolean(
                            finder.secondaryResId) && finder
                            .isEnabled(context));
            if (!finderSupported) {
                return false;
            }
        }

        // Surrounding whitespace is trimmed before parsing, so a blank body stops here with false.
        String text = messageInfo.body.trim();
        if (TextUtils.isEmpty(text)) {
            return false;
        }

        CommandRequest command = new CommandRequest(text);
        int messageAction = handleCommand(context, messageInfo, command);

        // A user command takes precedence over the admin path. It is tracked as user_sent_SMS with
        // its action label; for example, a LOCK match tracks lock.
        if (messageAction != MessageAction.UNKNOWN) {
            trackAndCallback("user_sent_SMS", actionName(messageAction),
                    messageInfo, callback, result);
            return true;
        }

        // Only a non-empty name returned by RemoteCommandParser, called with argument 3, counts as
        // an admin command.
        String name = RemoteCommandParser.parseCommand(context, text, 3);

        if (!TextUtils.isEmpty(name)) {
            // A non-null filter manager gives the admin_sent_SMS tracking type, and a null one, as
            // handleText passes, gives admin_IP.
            trackAndCallback(callback != null ? "admin_sent_SMS" : "admin_IP",
                    parseCommand(name), messageInfo, callback, result);
            return true;
        }

        return false;
    }

    /**
     * Maps an action code to its tracking label; UNKNOWN and any other code give an empty string.
     */
    private static String actionName(int messageAction) {
        switch (messageAction) {
        case MessageAction.LOCATE:
            return "locate";

        case MessageAction.LOCK:
            return "lock";

        case MessageAction.WIPE:
            return "wipe";

        case MessageAction.ALARM:
            return "alarm";

        default:
            return "";
        }
    }

    /**
     * Upper-cases the admin name in the US locale and compares it with five fixed tokens. For
     * example, lock# becomes lock and open# becomes reset, and anything else yields an empty
     * label.
     */
    private static String parseCommand(String name) {
        if (name.toUpperCase(Locale.US).equals("LOCA#")) {
            return "locate";
        } else if (name.toUpperCase(Locale.US).equals("LOCK#")) {
            return "lock";
        } else if (name.toUpperCase(Locale.US).equals("WIPE#")) {
            return "wipe";
        } else if (name.toUpperCase(Locale.US).equals("OPEN#")) {
            return "reset";
        } else if (name.toUpperCase(Locale.US).equals("ALRM#")) {
            return "alarm";
        } else {
            return "";
        }
    }

    @Override
    public final int getPriority() {
        return 5;
    }

    public static SmsCommandHandler getInstance() {
        if (instance == null) {
            instance = new SmsCommandHandler();
        }
        return instance;
    }

    private SmsCommandHandler() {
    }

    /**
     * Checks the actions in a fixed order: lock, wipe, locate, then alarm. It returns the first
     * action whose string equals the message exactly, so if a text matched two actions the earlier
     * one would win.
     */
    private static int getMessageAction(Context context, String message) {
        if (matchesMessage(
                context,
                message,
                new Integer[] {
                        Integer.valueOf(R.string.LOCK_DEVICE_MESSAGE_DEFAULT),
                        Integer.valueOf(R.string.LOCK_DEVICE_MESSAGE) })) {
            return MessageAction.LOCK;
        } else if (matchesMessage(
                context,
                message,
                new Integer[] {
                        Integer.valueOf(R.string.WIPE_DEVICE_MESSAGE_DEFAULT),
                        Integer.valueOf(R.string.WIPE_DEVICE_MESSAGE) })) {
            return MessageAction.WIPE;
        } else if (matchesMessage(
                context,
                message,
                new Integer[] {
                        Integer.valueOf(R.string.LOCATE_DEVICE_MESSAGE_DEFAULT),
                        Integer.valueOf(R.string.LOCATE_DEVICE_MESSAGE) })) {
            return MessageAction.LOCATE;
        } else if (matchesMessage(
                context,
                message,
                new Integer[] {
                        Integer.valueOf(R.string.SOUND_ALARM_MESSAGE_DEFAULT),
                        Integer.valueOf(R.string.SOUND_ALARM_MESSAGE) })) {
            return MessageAction.ALARM;
        } else {
            return MessageAction.UNKNOWN;
        }
    }

    /**
     * Compares the message with the strings of only the first two resource ids using
     * case-sensitive equals, so the array must hold at least two ids.
     */
    private static boolean matchesMessage(Context context, String message,
            Integer[] resourceIds) {
        for (int i = 0; i < 2; i++) {
            int resId = resourceIds[i];
            String resourceString = context.getString(resId);
            boolean matches = resourceString.equals(message);
            if (matches) {
                return true;
            }
        }
        return false;
    }

    private static int handleCommand(Context context,
            SmsEntry messageInfo, CommandRequest command) {
        int actionResult;
        // User commands are acted on only when anti-theft is active and the CommandRequest parse
        // marked the text valid. Otherwise UNKNOWN sends processMessage on to the admin path.
        boolean antiTheftActive = FeatureType.ANTI_THEFT.isActive(context);

        if (!antiTheftActive) {
            return MessageAction.UNKNOWN;
        }

        boolean isValid = command.valid;

        if (!isValid) {
            return MessageAction.UNKNOWN;
        }

        AntiTheftCallbacks antiTheftCallbacks = AntiTheftManager.getInstance();

        String messageText = command.text;
        // Matching uses the command's text part, not the whole body; the payload and, for alarm,
        // the option are passed to the callbacks.
        int action = getMessageAction(context, messageText);

        switch (action) {
        case MessageAction.LOCATE:
            // Each callback gets the sender address, which is null when the text came through
            // handleText.
            antiTheftCallbacks.getLocate().execute(messageInfo.address, null);
            actionResult = MessageAction.LOCATE;
            break;

        case MessageAction.LOCK:
            antiTheftCallbacks.getLock().execute(messageInfo.address, null,
                    command.payload);
            actionResult = MessageAction.LOCK;
            break;

        case MessageAction.WIPE:
            antiTheftCallbacks.getWipe().execute(messageInfo.address, null,
                    command.payload);
            actionResult = MessageAction.WIPE;
            break;

        case MessageAction.ALARM:
            antiTheftCallbacks.getAlarm().execute(messageInfo.address, null,
                    command.option, command.payload);
            actionResult = MessageAction.ALARM;
            break;

        default:
            return MessageAction.UNKNOWN;
        }

        return actionResult;
    }

    /**
     * Tracks the event under category 18 and marks the result as handled. When a filter manager is
     * present, it passes the message to that manager's trackPending.
     */
    private static void trackAndCallback(String trackingType,
            String actionName, SmsEntry messageInfo,
            SmsFilterManager callback, SmsFilterResult result) {
        TrackingHelper.getInstance().track(18, trackingType, actionName);
        if (result != null)
            result.enabled = true;
        if (callback != null) {
            callback.trackPending(messageInfo);
        }
    }

    /**
     * Runs plain text through the same checks as an SMS but with no sender, filter manager or
     * result, so only tracking and the actions themselves take effect.
     */
    @Override
    public final boolean handleText(MobileSecurityApplication application,
            String text) {
        return processMessage(application,
                new SmsEntry((String) null, text), null, null);
    }
}
