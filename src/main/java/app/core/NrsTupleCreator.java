/*
 * A Parcelable.Creator that rebuilds OrspNrsTuple objects from a Parcel with the (Parcel, byte)
 * constructor and allocates typed OrspNrsTuple arrays.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.telteno.spapi.OrspNrsTuple;

public final class NrsTupleCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel source) {
		return new OrspNrsTuple(source, (byte) 0);
	}

	@Override
	public final Object[] newArray(int size) {
		return new OrspNrsTuple[size];
	}
}
