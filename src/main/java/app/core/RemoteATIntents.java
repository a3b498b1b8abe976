package app.core;

import android.content.Context;
import android.content.Intent;

import com.telteno.ms.antitheft.RemoteATService;

/**
 * Builds the intents that hand a remote command to RemoteATService.
 */
final class RemoteATIntents {

    private RemoteATIntents() {
    }

    static void start(Context context, String command, String replyTo, String adminId, String extra, String lockKey) {
        Intent intent = new Intent(context, RemoteATService.class);
        intent.setAction("com.telteno.ms.remote.at." + command);
        intent.putExtra("extra.at.reply.addr", replyTo);
        intent.putExtra("extra.at.admin.id", adminId);
        if (extra != null) {
            intent.putExtra("extra.at.extra", extra);
        }
        if (lockKey != null) {
            intent.putExtra("extra.at.lock.key", lockKey);
        }
        context.startService(intent);
    }
}
