package app.core;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * One result of an ad request as the ad service hands it out: its texts, items, image and
 * the callback that is told when it is used.
 */
public interface ResultInterface {
    String getLabel();

    Bundle getExtras();

    String getTag();

    String getName();

    void setCallback(Callback callback);

    ArrayList getItems();

    String getSubtitle();

    ImageResource getMeta();

    String getUrl();

    String getVersion();

    ImageHandle toFuture();

    /** Base of the local results. */
    abstract class Base implements ResultInterface {
    }
}
