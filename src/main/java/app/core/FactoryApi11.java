package app.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Sets an InflaterFactory on a LayoutInflater as a Factory2, which is told the parent view.
 */
class FactoryApi11 {
    FactoryApi11() {
    }

    static LayoutInflater.Factory2 wrap(final InflaterFactory factory) {
        return factory == null ? null : new LayoutInflater.Factory2() {
            @Override
            public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                return factory.onCreateView(parent, name, context, attrs);
            }

            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                return factory.onCreateView(null, name, context, attrs);
            }
        };
    }

    static void setFactory(LayoutInflater inflater, InflaterFactory factory) {
        inflater.setFactory2(wrap(factory));
    }
}
