/*
 * Holds one LocalStore created from the context given at construction.
 */
package app.core;

import android.content.Context;

public final class ComponentHolder {
    public final LocalStore store;
    
    public ComponentHolder(Context ctx) {
        store = new LocalStore(ctx);
    }
}
