/*
 * Adapts a ParcelCreator to the platform's Parcelable.ClassLoaderCreator, so it can be used
 * wherever Android expects a parcel creator.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

class ParcelableCreatorAdapter<T> implements Parcelable.ClassLoaderCreator<T> {
	private final ParcelCreator<T> creator;

	public ParcelableCreatorAdapter(ParcelCreator<T> creator) {
		this.creator = creator;
	}

	/**
	 * Passes a null loader, so the wrapped creator has to accept null.
	 */
	public T createFromParcel(Parcel in) {
		return creator.createFromParcel(in, null);
	}

	public T createFromParcel(Parcel in, ClassLoader loader) {
		return creator.createFromParcel(in, loader);
	}

	public T[] newArray(int size) {
		return creator.newArray(size);
	}
}
