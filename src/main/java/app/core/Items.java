package app.core;

import android.net.Uri;

/** The logged items of the anti-spam provider: the SMS log rows. */
final class Items {
    static final Uri CONTENT_URI = SmsLogContract.contentUri;

    private Items() {
    }
}
