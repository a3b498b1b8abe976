package app.core;

import android.content.Context;

/** A row of Items by its id, with the context whose resolver reaches it. */
final class UriRecord {
    final Context context;
    final long id;

    UriRecord(Context context, long id) {
        this.context = context;
        this.id = id;
    }
}
