/*
 * Scans the values of the tag map and collects the value of each Purchase whose tag equals the
 * given string.
 */
package app.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

final class ItemIndex
{
  HashMap entries = new HashMap();
  HashMap tagsByName = new HashMap();
  
  final ArrayList valuesForTag(String paramString)
  {
    ArrayList localArrayList = new ArrayList();
    Iterator localIterator = this.tagsByName.values().iterator();
    while (localIterator.hasNext())
    {
      Purchase localPurchase = (Purchase)localIterator.next();
      // A stored entry with a null tag throws NullPointerException; a null argument matches
      // nothing.
      if (localPurchase.tag.equals(paramString)) {
        localArrayList.add(localPurchase.value);
      }
    }
    return localArrayList;
  }
}
