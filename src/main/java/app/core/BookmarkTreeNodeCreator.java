/*
 * Rebuilds BookmarkTreeNode objects from a Parcel through their Parcel constructor and allocates
 * typed arrays of them for Android's Parcelable mechanism.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.mimeren.browser.addons.BookmarkTreeNode;

public final class BookmarkTreeNodeCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new BookmarkTreeNode(parcel);
    }

    @Override
    public final Object[] newArray(int i) {
        return new BookmarkTreeNode[i];
    }
}
