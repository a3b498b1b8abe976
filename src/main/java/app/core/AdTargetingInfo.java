/*
 * Holds a fixed set of ad targeting values: birthday, gender code, keyword set, a child-directed
 * flag and location.
 */
package app.core;

import android.location.Location;

import java.util.Date;
import java.util.HashSet;

@Deprecated
public final class AdTargetingInfo
{
  private final Date birthday;
  private final boolean childDirected;
  private final int gender;
  private final HashSet keywords;
  private final Location location;
  
  /**
   * Assigns each argument directly, with no null checks and no copy of the keyword set.
   */
  public AdTargetingInfo(Date paramDate, int paramInt, HashSet paramHashSet, boolean paramBoolean, Location paramLocation)
  {
    this.birthday = paramDate;
    this.gender = paramInt;
    this.keywords = paramHashSet;
    this.childDirected = paramBoolean;
    this.location = paramLocation;
  }
}
