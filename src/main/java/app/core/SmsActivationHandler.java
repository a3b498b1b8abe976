/*
 * Recognizes activation SMS messages and turns them into a stored subscription key. Incoming
 * messages arrive through handleSms or handleText, both of which feed handleActivationMessage,
 * while findActivationSms scans the newest inbox messages instead. A message containing the
 * activation marker is checked by isValidActivationMessage, which on success leaves the
 * 28-character key in the shared activationKey field for its caller to read. During an inbox scan,
 * other messages may still yield a hyphenated code through extractActivationCode. The handler is a
 * lazily created process-wide singleton.
 */
package app.core;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.SmsMessage;

import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.engine.SmsStateKeeper;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.ServiceState;
import com.telteno.ms.ui.ActivationSmsOptOut;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SmsActivationHandler implements SmsInterceptor {
    private static final Uri INBOX_URI = Uri.parse("content://sms/inbox");

    private static final String[] PROJECTION = {"address", "body"};
    private static SmsActivationHandler instance = null;
    /**
     * Written by isValidActivationMessage while it parses; it holds a usable key only right after
     * that method returns true and may keep a partial value after a failure.
     */
    private String activationKey = null;

    /**
     * Result of findActivationSms: text is the key or code that was found, and message is the SMS
     * entry it came from.
     */
    public final class ActivationResult {
        // 1: key taken from an activation message, 2: code found in another message
        private final int kind;
        private SmsActivationHandler owner = SmsActivationHandler.this;
        public final SmsEntry message;
        public final String text;

        public ActivationResult(int i, String str, SmsEntry smsEntry) {
            this.kind = i;
            this.text = str;
            this.message = smsEntry;
        }
    }

    public static void initialize() {
        AppState.getInstance();
    }

    @Override
    public final boolean handleSms(MobileSecurityApplication mobileSecurityApplication, SmsMessage smsMessage, SmsFilterManager smsFilterManager, SmsFilterResult toggle) {
        // Builds an entry from the sender and the display body; the toggle is passed on so the
        // activation path can switch it.
        return handleActivationMessage(mobileSecurityApplication, new SmsEntry(smsMessage.getOriginatingAddress(), smsMessage.getDisplayMessageBody()), toggle);
    }

    @Override
    public final int getPriority() {
        return 10;
    }

    @Override
    public final boolean handleText(MobileSecurityApplication mobileSecurityApplication, String str) {
        // Text arrives with no sender and no toggle, so only the key handling applies.
        return handleActivationMessage(mobileSecurityApplication, new SmsEntry(null, str), null);
    }

    /**
     * Lazily creates the single instance; synchronizing on the class keeps concurrent first calls
     * from creating two.
     */
    public static synchronized SmsActivationHandler getInstance() {
        if (instance == null) {
            instance = new SmsActivationHandler();
        }
        return instance;
    }

    private boolean handleActivationMessage(Context context, SmsEntry smsEntry, SmsFilterResult toggle) {
        String str = smsEntry.body;
        // Messages without the marker are passed to ActivationSmsOptOut and reported as not
        // handled.
        if (!(str != null && str.trim().contains("Anti-Virus activation:"))) {
            ActivationSmsOptOut.onSmsReceived(context, smsEntry.body);
            return false;
        }
        // For a marker message the toggle is turned off before validation and stays off if
        // validation fails; both success branches turn it back on.
        if (toggle != null) {
            toggle.enabled = false;
        }
        if (!isValidActivationMessage(smsEntry)) {
            return false;
        }
        // A service state other than Undefined only shows notification -40 carrying the key; only
        // an Undefined state stores the key as the long subscription number.
        if (UpdateStatusMonitor.getInstance().updateInfo.getServiceState() != ServiceState.Undefined) {
            context.getResources();
            new NotificationHelper(MobileSecurityApplication.getInstance()).showNotification(-40, new Object[]{this.activationKey, Boolean.valueOf(true)});
            if (toggle != null) {
                toggle.enabled = true;
            }
        } else {
            ApplicationSettings.getInstance().setLongSubscriptionNumber(this.activationKey);
            if (toggle != null) {
                toggle.enabled = true;
            }
        }
        return true;
    }

    /**
     * Returns null when SMS reading isn't allowed or none of the scanned messages gives a result.
     */
    public final synchronized ActivationResult findActivationSms(ContextWrapper contextWrapper) {
        ActivationResult activationResult = null;
        if (SmsStateKeeper.getInstance().isReadable(contextWrapper)) {
            String str;
            // One entry is reused for every row; because the loop stops at the first result, the
            // result's message still holds that row's sender and body.
            SmsEntry smsEntry = new SmsEntry(null, null);
            // The sort clause limits the scan to the 20 newest inbox rows, newest first.
            Cursor query = contextWrapper.getContentResolver().query(INBOX_URI, PROJECTION, null, null, "date DESC LIMIT 20");
            if (query != null) {
                try {
                    if (query.moveToFirst()) {
                        do {
                            String address = query.getString(0);
                            smsEntry.body = query.getString(1);
                            smsEntry.address = address;
                            str = smsEntry.body;
                            // Non-marker messages are searched for a hyphenated code (kind 2);
                            // marker messages must pass validation, which also stores the key
                            // (kind 1). A marker message that fails validation, or a plain one
                            // with no code, is skipped.
                            if (!(str != null && str.trim().contains("Anti-Virus activation:"))) {
                                String code = extractActivationCode(smsEntry.body);
                                if (code != null) {
                                    activationResult = new ActivationResult(2, code, smsEntry);
                                } else {
                                    activationResult = null;
                                }
                            } else if (isValidActivationMessage(smsEntry)) {
                                ApplicationSettings.getInstance().setLongSubscriptionNumber(this.activationKey);
                                activationResult = new ActivationResult(1, this.activationKey, smsEntry);
                            } else {
                                activationResult = null;
                            }
                        } while (activationResult == null && query.moveToNext());
                    }
                } finally {
                    // The cursor is closed in finally, so an exception while reading rows still
                    // releases it.
                    query.close();
                }
            }
        }
        return activationResult;
    }

    // The text after the marker is an encoded payload ending with ';' whose first field is "Key=" and a 28 character key
    private boolean isValidActivationMessage(SmsEntry smsEntry) {
        String trim = smsEntry.body.trim();
        // 22 is the marker's length, so a body no longer than the marker can't carry a payload.
        if (trim.length() <= 22) {
            return false;
        }
        // Takes the text after the last marker; callers check that the marker is present first, so
        // lastIndexOf doesn't return -1.
        String trim2 = trim.substring(trim.lastIndexOf("Anti-Virus activation:") + 22).trim();
        if (!trim2.endsWith(";")) {
            return false;
        }
        try {
            // The trailing ';' is dropped before decoding, and decode failures surface as
            // IllegalArgumentException, which counts as invalid.
            String decode = Base64Codec.decode(trim2.substring(0, trim2.length() - 1));
            String[] split = decode.split(";");
            // split drops trailing empty fields, so a decoded "Key=abc;" gives one field and is
            // rejected; a second non-empty field is needed.
            if (split.length < 2) {
                return false;
            }
            this.activationKey = split[0];
            if (!this.activationKey.startsWith("Key=")) {
                return false;
            }
            // Example: a first field of "Key=" plus 28 characters is 32 long; removing the
            // 4-character prefix leaves 28, and the check passes.
            this.activationKey = this.activationKey.substring(4);
            if (this.activationKey.length() == 28) {
                return true;
            }
            return false;
        } catch (IllegalArgumentException unused) {
            return false;
        }
    }

    /**
     * Asks for an activation code by SMS: text goes to number, and the answer arrives as an
     * incoming SMS that handleSms and findActivationSms recognise. patterns, the reply forms that
     * the caller expects, are not sent; an empty number means no request service is configured,
     * and nothing is sent.
     */
    public static void requestActivationSms(String number, String text, ArrayList<String> patterns) {
        if (number == null || number.length() == 0) {
            return;
        }
        new SmsSendThread(number, text, null).start();
    }

    public static String extractActivationCode(String str) {
        if (str != null) {
            // Matches three groups of four capital letters or digits joined by hyphens, with no
            // hyphen directly before or after. So "ABCD-1234-EF56" matches, while
            // "ABCD-1234-EF56-GH78" gives no match, because every run of three groups touches a
            // hyphen.
            Matcher matcher = Pattern.compile("(?:[^-]|^)((?:[A-Z0-9]{4}-){2}[A-Z0-9]{4})(?:[^-]|$)").matcher(str);
            // Only the first match is tried; if it fails isValidKey, null is returned without
            // looking further.
            if (matcher.find()) {
                String group = matcher.group(1);
                if (AndroidVersion.isValidKey(group)) {
                    return AndroidVersion.normalizeKey(group);
                }
            }
        }
        return null;
    }
}
