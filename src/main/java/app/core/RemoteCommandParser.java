/*
 * Recognises remote anti-theft commands in the text of a message, checks their HMAC, and runs the
 * matching action. parseCommand takes the last occurrence of the first known marker found (LOCK#,
 * WIPE#, OPEN#, ALRM#, LOCA#, PUSH#, tried in that order), splits from there on '#', and rejects
 * the text unless the token count equals required. Three tokens are checked against an HMAC over
 * "command#adminId#" and dispatched to AntiTheftManager helpers; two tokens are matched against
 * the fixed commands list. The HMAC key is decoded with ByteCodec from the getSupportEmail value
 * of FsmsUpdateInformation.
 */
package app.core;

import android.content.Context;
import android.content.Intent;

import com.telteno.common.Hmac;
import com.telteno.ms.antitheft.RemoteATService;
import com.telteno.ms.settings.FsmsUpdateInformation;

import java.security.MessageDigest;
import java.util.Locale;

public final class RemoteCommandParser {
    // Commands accepted in the two-token form "{command}#{HMAC}".
    private static final String[] commands = {
        "cmd_update",
    };

    /**
     * Processes received message and executes predefined
     * command contained in the message, if present.
     * Messages have the form "{command}#{admin id}#{HMAC}" or "{command}#{HMAC}".
     *
     * @param context  Context to get the preferences.
     * @param body     Body of text message to parse.
     * @param required Required number of fields (tokens) in the encoded command.
     * @return Command recognised in the message, or null if there is none.
     */
    public static String parseCommand(Context context, String body, int required) {
        // Looks for a command in the message. If no command found, return null.
        String command;
        if (body == null) {
            command = null;
        } else {
            // Markers are searched in an upper-cased copy, but the command is cut from the
            // original body at the same index, so it keeps the sender's case.
            String upper = body.toUpperCase(Locale.US);
            // Markers are tried in a fixed order, so a body containing both LOCK# and WIPE# is
            // treated as LOCK. Example: "hi LOCK#7#abc " yields "LOCK#7#abc".
            if (upper.contains("LOCK#")) {
                command = body.substring(upper.lastIndexOf("LOCK#")).trim();
            } else if (upper.contains("WIPE#")) {
                command = body.substring(upper.lastIndexOf("WIPE#")).trim();
            } else if (upper.contains("OPEN#")) {
                // From API level 24, the OPEN marker yields null. Because it ends the chain here,
                // a later ALRM#, LOCA# or PUSH# in the same body is not searched for either.
                if (PlatformUtils.getSdkInt() >= 24) {
                    command = null;
                } else {
                    command = body.substring(upper.lastIndexOf("OPEN#")).trim();
                }
            } else if (upper.contains("ALRM#")) {
                command = body.substring(upper.lastIndexOf("ALRM#")).trim();
            } else if (upper.contains("LOCA#")) {
                command = body.substring(upper.lastIndexOf("LOCA#")).trim();
            } else if (upper.contains("PUSH#")) {
                command = body.substring(upper.lastIndexOf("PUSH#")).trim();
            } else {
                command = null;
            }
        }
        if (command == null) {
            return null;
        }

        // Parse the command to get individual tokens.
        final String[] tokens = command.split("#");
        // Example: with required 3, "WIPE#12#sig" passes this check, while "WIPE#sig" has two
        // tokens and returns null.
        if (tokens.length != required) {
            return null;
        }

        if (tokens.length == 3) {
            // Check HMAC signature.
            final String text = tokens[0] + "#" + tokens[1] + "#";
            final String secret = FsmsUpdateInformation.getInstance(context).getSupportEmail();
            final byte[] key = ByteCodec.decode(secret);

            // The expected signature is the ByteCodec encoding of the HMAC, compared byte for
            // byte, so the received token must match that encoding exactly.
            final String correctSignature = ByteCodec.encode(Hmac.digest(key, text.getBytes()));
            if (!MessageDigest.isEqual(correctSignature.getBytes(), tokens[2].getBytes())) {
                return null;
            }

            final String commandName = tokens[0] + "#";
            final String adminId = tokens[1];
            final String hmacToken = tokens[2];

            final AntiTheftManager controller = AntiTheftManager.getInstance();

            // Execute command. In all cases, tokens[0] is the command.
            //tokens[1] is the ID of an administrator.
            if (commandName.equalsIgnoreCase("LOCK#")) {
                // Command is LOCK.

                Context app = new AppHolder(controller.app).application;
                FsmsUpdateInformation update = FsmsUpdateInformation.getInstance(app);
                String msisdn = update.getContactNumber();

                final AntiTheftManager ctlr = AntiTheftManager.getInstance();
                final RemoteLockController info = ctlr.getPolicy();
                String lockCode;
                String instanceId = update.getActivationId();
                // The lock code is the HMAC token unless the policy is not default and the
                // activation id has exactly 12 characters. In that case, characters 7 to 11 are
                // used; for example, "ABCDEFG12345" gives "12345".
                if (info.isDefault() || instanceId == null || instanceId.length() != 12) {
                    lockCode = hmacToken;
                } else {
                    lockCode = instanceId.substring(7, 12);
                }

                // Each branch marks anti-theft as active before starting its action, and passes
                // the contact number as the reply address along with the admin id.
                ctlr.antiTheftActive = true;
                final RemoteLockController policy = ctlr.getPolicy();
                policy.lock(msisdn, adminId, lockCode);
            } else if (commandName.equalsIgnoreCase("WIPE#")) {
                // Command is WIPE.
                Context app = new AppHolder(controller.app).application;
                FsmsUpdateInformation update = FsmsUpdateInformation.getInstance(app);
                String msisdn = update.getContactNumber();

                final AntiTheftManager ctlr = AntiTheftManager.getInstance();
                ctlr.antiTheftActive = true;
                final LocationHelper locationHelper = ctlr.getLocationHelper();
                locationHelper.wipe(msisdn, adminId, hmacToken);
            } else if (commandName.equalsIgnoreCase("OPEN#")) {
                // Command is OPEN.
                final AppHolder app = new AppHolder(controller.app);
                String msisdn = FsmsUpdateInformation.getInstance(app.application).getContactNumber();
                AntiTheftManager.getInstance().antiTheftActive = true;
                // OPEN is handed to RemoteATService as a reset intent carrying the reply address
                // and admin id as extras.
                final Intent intent = new Intent(app.application, RemoteATService.class);
                intent.setAction("com.telteno.ms.remote.at.RESET");
                intent.putExtra("extra.at.reply.addr", msisdn);
                intent.putExtra("extra.at.admin.id", adminId);
                app.application.startService(intent);
            } else if (commandName.equalsIgnoreCase("LOCA#")) {
                // Command is LOCA.
                Context app = new AppHolder(controller.app).application;
                FsmsUpdateInformation update = FsmsUpdateInformation.getInstance(app);
                String msisdn = update.getContactNumber();

                final AntiTheftManager ctlr = AntiTheftManager.getInstance();
                ctlr.antiTheftActive = true;
                final AccountState locationService = new AccountState(ctlr.app);
                locationService.locate(msisdn, adminId);
            } else if (commandName.equalsIgnoreCase("ALRM#")) {
                // Command is ALRM.
                Context app = new AppHolder(controller.app).application;
                FsmsUpdateInformation update = FsmsUpdateInformation.getInstance(app);
                String msisdn = update.getContactNumber();
                final AntiTheftManager ctlr = AntiTheftManager.getInstance();
                ctlr.antiTheftActive = true;
                final SimStateHelper simStateController = ctlr.getSimStateHelper();
                simStateController.playAlarm(msisdn, adminId, "-1", hmacToken);
            } else {
                // A three-token PUSH# command has no branch here, so it returns null without
                // running anything.
                return null;
            }
            // Returns the command word with its '#', in the case it was received.
            return commandName;
        } else if (tokens.length == 2) {
            // The HMAC is computed over each list entry alone and compared with tokens[1]; a match
            // returns that entry rather than tokens[0].
            for (String commandName : commands) {
                final String secret = FsmsUpdateInformation.getInstance(context).getSupportEmail();
                final byte[] key = ByteCodec.decode(secret);

                final String correctSignature = ByteCodec.encode(Hmac.digest(key, commandName.getBytes()));
                if (MessageDigest.isEqual(correctSignature.getBytes(), tokens[1].getBytes())) {
                    return commandName;
                }
            }
        }
        return null;
    }
}
