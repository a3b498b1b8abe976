package app.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Creates the views that a LayoutInflater asks for; null leaves a view to the inflater.
 */
public interface InflaterFactory {
    View onCreateView(View parent, String name, Context context, AttributeSet attrs);
}
