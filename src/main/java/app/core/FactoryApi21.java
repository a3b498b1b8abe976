package app.core;

import android.view.LayoutInflater;

/**
 * Sets an InflaterFactory on a LayoutInflater from API 21 on, where setFactory2 also reaches the
 * inflater's clones.
 */
final class FactoryApi21 extends FactoryApi11 {
    private FactoryApi21() {
    }

    static void setFactory(LayoutInflater inflater, InflaterFactory factory) {
        inflater.setFactory2(wrap(factory));
    }
}
