package app.core;

import android.os.Bundle;

/**
 * Custom data that a publisher attaches to an ad request.
 */
public final class CustomData {
    public final Bundle data = new Bundle();
}
