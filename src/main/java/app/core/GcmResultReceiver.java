package app.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telteno.ms.push.PushNotificationMessage;
import com.telteno.ms.settings.FsmsNotification;
import com.telteno.ms.tracking.TrackingHelper;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Final receiver of the ordered push broadcast that GcmService sends. It reports every push to
 * tracking; when no registered ActionReceiver consumed the push (the result code is still
 * RESULT_OK) and push messages are on, the message is shown as a notification.
 */
public final class GcmResultReceiver extends BroadcastReceiver {
    private final Context context;

    public GcmResultReceiver(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public void onReceive(Context receiverContext, Intent intent) {
        if (intent == null) {
            return;
        }
        Bundle bundle = (Bundle) intent.getParcelableExtra("alhkd726  eq");
        if (bundle == null) {
            return;
        }
        String typeId = bundle.getString("pns_message_type_id", "");
        boolean optedOut = !FsmsNotification.SHOW_IN_APP_PUSH_NOTIFICATION.isEnabled();
        // Push received: its type and whether the user turned push messages off.
        TrackingHelper.getInstance().dispatchEvent(41, typeId, optedOut);
        if (getResultCode() != Activity.RESULT_OK || optedOut) {
            return;
        }
        String title = bundle.getString("pns_message_title", "");
        String body = bundle.getString("pns_message_body", "");
        if (title.isEmpty() && body.isEmpty()) {
            return;
        }
        try {
            URI uri = new URI(bundle.getString("pns_message_button_url", ""));
            PushNotificationMessage message = new PushNotificationMessage(typeId, title, body,
                    bundle.getString("pns_message_button_title", ""), uri);
            new NotificationHelper(context).showNotification(-48, message);
        } catch (URISyntaxException e) {
            // a malformed button URL drops the notification, as in the foreground
        }
    }
}
