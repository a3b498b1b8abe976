/*
 * Carries a result's name, items, subtitle, image, url, label, config and extras, all set once by
 * the constructor and returned as stored by the getters. The tag and version are fixed constants.
 * Only the callback changes after construction: setCallback writes it under lock, and toFuture
 * wraps the callback current at call time in a BinderWrapper.
 */
package app.core;

import android.os.Bundle;

import java.util.ArrayList;

@KeepAnnotation
public final class ResultHolder extends ResultInterface.Base implements Callback.Listener {
    private final String name;
    private final ArrayList items;
    private final String subtitle;
    private final ImageResource meta;
    private final String url;
    private final String label;
    private final Config config;
    private final Bundle extras;

    @Override
    public final ImageHandle toFuture() {
        // Reads the field once into a local, so the wrapper gets a single consistent value.
        Callback callback = this.callback;
        return new BinderWrapper<>(callback);
    }
    public Callback callback;
    public final Object lock = new Object();

    public ResultHolder(String name, ArrayList items, String subtitle, ImageResource meta, String url, String label, Config config, Bundle extras) {
        this.name = name;
        this.items = items;
        this.subtitle = subtitle;
        this.meta = meta;
        this.url = url;
        this.label = label;
        this.config = config;
        this.extras = extras;
    }

    @Override
    public final String getLabel() {
        return label;
    }

    @Override
    public final Bundle getExtras() {
        return extras;
    }

    @Override
    public final String getTag() {
        // Always empty, because no tag is stored.
        return "";
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final void setCallback(Callback callback) {
        synchronized (lock) {
            this.callback = callback;
        }
    }

    @Override
    public final ArrayList getItems() {
        return items;
    }

    @Override
    public final String getSubtitle() {
        return subtitle;
    }

    @Override
    public final ImageResource getMeta() {
        return meta;
    }

    @Override
    public final String getUrl() {
        return url;
    }

    @Override
    public final String getVersion() {
        // Fixed, whatever the constructor was given.
        return "1";
    }
}
