package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.mimeren.browser.addons.DownloadInfo;

/**
 * Parcelable creator that rebuilds DownloadInfo objects from a Parcel and allocates typed arrays.
 */
public final class DownloadInfoCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new DownloadInfo(parcel);
    }

    @Override
    public final Object[] newArray(int i) {
        return new DownloadInfo[i];
    }
}
