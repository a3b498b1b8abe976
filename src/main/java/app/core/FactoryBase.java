package app.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Sets an InflaterFactory on a LayoutInflater as a plain Factory, which knows no parent view.
 */
final class FactoryBase {
    private FactoryBase() {
    }

    static void setFactory(LayoutInflater inflater, final InflaterFactory factory) {
        inflater.setFactory(factory == null ? null : new LayoutInflater.Factory() {
            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                return factory.onCreateView(null, name, context, attrs);
            }
        });
    }
}
