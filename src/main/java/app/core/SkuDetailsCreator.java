package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.telteno.billing.v3.SkuDetails;

/** Rebuilds SkuDetails from the parcel that SkuDetails.writeToParcel fills. */
public final class SkuDetailsCreator implements Parcelable.Creator<SkuDetails> {
    @Override
    public final SkuDetails createFromParcel(Parcel in) {
        return new SkuDetails(in);
    }

    @Override
    public final SkuDetails[] newArray(int size) {
        return new SkuDetails[size];
    }
}
