/*
 * Static wrappers over the platform AccessibilityRecord that take and return it as Object, so
 * callers hold no reference to the platform type.
 */
package app.core;

import android.view.accessibility.AccessibilityRecord;

class AccessibilityRecordCompat
{
  public static Object obtain()
  {
    return AccessibilityRecord.obtain();
  }
  
  /**
   * paramObject must be an AccessibilityRecord, such as one from obtain(); any other object throws
   * ClassCastException.
   */
  public static void setFromIndex(Object paramObject, int paramInt)
  {
    ((AccessibilityRecord)paramObject).setFromIndex(paramInt);
  }
  
  public static void setItemCount(Object paramObject, int paramInt)
  {
    ((AccessibilityRecord)paramObject).setItemCount(paramInt);
  }
  
  public static void setScrollable(Object paramObject, boolean paramBoolean)
  {
    ((AccessibilityRecord)paramObject).setScrollable(paramBoolean);
  }
  
  public static void setToIndex(Object paramObject, int paramInt)
  {
    ((AccessibilityRecord)paramObject).setToIndex(paramInt);
  }
}
