package app.core;

import android.content.Context;

/**
 * What the service hands to its queue workers: the application context they run in.
 */
public final class HandlerContext {
    public final Context context;

    public HandlerContext(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
