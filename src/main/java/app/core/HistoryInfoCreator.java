package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.mimeren.browser.addons.HistoryInfo;

/**
 * Parcelable creator that rebuilds HistoryInfo objects from a Parcel and allocates typed arrays.
 */
public final class HistoryInfoCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new HistoryInfo(parcel);
    }

    @Override
    public final Object[] newArray(int i) {
        return new HistoryInfo[i];
    }
}
