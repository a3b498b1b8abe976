/*
 * Rebuilds AlertDialogBuilder objects from a Parcel for Android's Parcelable mechanism, passing a
 * zero byte as the second constructor argument, and allocates typed arrays.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.mimeren.browser.addons.AlertDialogBuilder;

public final class AlertDialogBuilderCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new AlertDialogBuilder(parcel, (byte) 0);
    }

    @Override
    public final Object[] newArray(int i) {
        return new AlertDialogBuilder[i];
    }
}
