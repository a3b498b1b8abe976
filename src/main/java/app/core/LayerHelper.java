package app.core;

import android.graphics.Paint;
import android.view.View;

/**
 * Sets a view's layer type.
 */
final class LayerHelper {
    private LayerHelper() {
    }

    static void setLayerType(View view, int layerType, Paint paint) {
        view.setLayerType(layerType, paint);
    }
}
