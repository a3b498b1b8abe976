package app.core;

import android.os.Parcel;

/**
 * Thrown when a block of numbered parcel fields can't be read as written: a bad object header, a
 * field of the wrong size, or reading that runs past the object's end.
 */
public class ParcelOverreadException extends RuntimeException {
    public ParcelOverreadException(String message, Parcel parcel) {
        super(message + " Parcel: pos=" + parcel.dataPosition() + " size=" + parcel.dataSize());
    }
}
