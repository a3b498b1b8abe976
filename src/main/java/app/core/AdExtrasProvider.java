package app.core;

import android.os.Bundle;

/**
 * Names the ad type that a request's extras ask for.
 */
public interface AdExtrasProvider {
    String getAdType(Bundle extras);
}
