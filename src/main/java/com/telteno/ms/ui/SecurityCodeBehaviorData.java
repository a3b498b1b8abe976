package com.telteno.ms.ui;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Container for the information needed for the different security code behaviors.
 */
public class SecurityCodeBehaviorData implements Parcelable {

    /** Parcel type */
    final int kind;

    /** Parcel format version */
    final int version;

    private String securityCode;

    public static final Parcelable.Creator<SecurityCodeBehaviorData> CREATOR = new Creator<SecurityCodeBehaviorData>() {

        @Override
        public SecurityCodeBehaviorData createFromParcel(final Parcel parcel) {
            return new SecurityCodeBehaviorData(parcel);
        }

        @Override
        public SecurityCodeBehaviorData[] newArray(final int size) {
            return new SecurityCodeBehaviorData[size];
        }
    };

    /**
     * Create new {@link SecurityCodeBehaviorData} and set the the condition data.
     *
     * @param kind
     *            type.
     * @param securityCode
     */
    public SecurityCodeBehaviorData(final int kind, final String securityCode) {
        this.kind = kind;
        version = 2;
        this.securityCode = securityCode;
    }

    /**
     * Create new {@link SecurityCodeBehaviorData} and set the the condition data.
     */
    public SecurityCodeBehaviorData(final Parcel parcel) {
        kind = parcel.readInt();
        version = parcel.readInt();
        securityCode = parcel.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors in the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        parcel.writeInt(kind);
        parcel.writeInt(version);
        parcel.writeString(securityCode);
    }
}
