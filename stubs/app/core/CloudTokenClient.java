// Stand-in for Google's instance-id client (Play services GCM, which no reachable registry serves
// and whose servers are not reachable): hands out this install's registration token for a sender
// id. The token is made once per sender and kept in the app's preferences.
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public final class CloudTokenClient {
    private static final String PREFS = "cloud_token_client";

    private CloudTokenClient() {
    }

    /** The registration token for the sender; fails without a sender id. */
    public static synchronized String getToken(Context context, String senderId) throws IOException {
        if (senderId == null || senderId.length() == 0) {
            throw new IOException("no sender id");
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(senderId, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(senderId, token).apply();
        }
        return token;
    }
}
