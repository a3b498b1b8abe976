/*
 * Parcel creator that rebuilds ViewPager.SavedState from a parcel using the given class loader,
 * and allocates typed arrays of it.
 */
package app.core;

import android.os.Parcel;
import android.support.v4.view.ViewPager;

public final class SavedStateCreator
  implements ParcelCreator
{
  @Override
  public final Object createFromParcel(Parcel parcel, ClassLoader loader)
  {
    return new ViewPager.SavedState(parcel, loader);
  }
  
  @Override
  public final Object[] newArray(int size)
  {
    return new ViewPager.SavedState[size];
  }
}
