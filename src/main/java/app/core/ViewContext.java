package app.core;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * The context a tab builds its views and dialogs in.
 */
public final class ViewContext extends ContextWrapper {
    public ViewContext(Context base) {
        super(base);
    }
}
