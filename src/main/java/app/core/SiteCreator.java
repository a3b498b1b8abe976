/*
 * Parcelable.Creator that rebuilds WebsiteSettingsFragment.Site objects from a Parcel and
 * allocates arrays of them.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.telteno.browser.preferences.WebsiteSettingsFragment;

public final class SiteCreator
    implements android.os.Parcelable.Creator
{

    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        return new WebsiteSettingsFragment.Site(parcel, (byte)0);
    }

    @Override
    public final Object[] newArray(int i)
    {
        // The declared type is Object[], but the runtime array is Site[], so callers can cast it
        // to that type.
        return new WebsiteSettingsFragment.Site[i];
    }

    public SiteCreator()
    {
    }
}
