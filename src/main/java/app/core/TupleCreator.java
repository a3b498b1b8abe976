/*
 * A Parcelable.Creator that rebuilds OrspTuple objects from a Parcel with the (Parcel, byte)
 * constructor and creates typed OrspTuple arrays.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.telteno.spapi.OrspTuple;

public final class TupleCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel source) {
		return new OrspTuple(source, (byte) 0);
	}

	@Override
	public final Object[] newArray(int size) {
		return new OrspTuple[size];
	}
}
