/*
 * Builds instances from a parcel, with an optional class loader, and builds typed arrays.
 */
package app.core;

import android.os.Parcel;

public interface ParcelCreator<T> {
	T createFromParcel(Parcel in, ClassLoader loader);

	T[] newArray(int size);
}
