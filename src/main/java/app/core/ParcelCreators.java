package app.core;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

public class ParcelCreators {
	/**
	 * Wraps a ParcelCreator as a Parcelable.Creator. From API level 13 the
	 * creator is a ParcelableCreatorAdapter.
	 * 
	 * @param creator
	 *            The ParcelCreator object to convert.
	 * @return Parcelable.Creator (CREATOR) implementation.
	 */
	@SuppressWarnings("deprecation")
	public static <T> Parcelable.Creator<T> createCreator(ParcelCreator<T> creator) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
			return new ParcelableCreatorAdapter<T>(creator);

		return new CreatorWrapper<T>(creator);
	}
	/**
	 * Used below API 13. It passes a null class loader, so the wrapped ParcelCreator must accept
	 * null.
	 */
	static class CreatorWrapper<T> implements Parcelable.Creator<T> {
		public CreatorWrapper(ParcelCreator<T> creator) {
			super();
			this.creator = creator;
		}

		final ParcelCreator<T> creator;

		@Override
		public T createFromParcel(Parcel source) {
			return creator.createFromParcel(source, null /* no loader */);
		}

		@Override
		public T[] newArray(int size) {
			return creator.newArray(size);
		}
	}
}
