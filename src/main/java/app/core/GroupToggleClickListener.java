/*
 * Toggles an expandable list group on click, reading the group position from the clicked view's
 * group_position tag; expanding is animated, collapsing is not.
 */
package app.core;

import android.view.View;
import android.widget.ExpandableListView;

import com.telteno.ms.telteno_pc.R;

final class GroupToggleClickListener
  implements View.OnClickListener
{
  private ExpandableListView expandableList;
  
  GroupToggleClickListener(ExpandableListView list)
  {
    expandableList = list;
  }
  
  @Override
  public final void onClick(View view)
  {
    int position = ((Integer)view.getTag(R.id.group_position)).intValue();
    if (expandableList.isGroupExpanded(position))
    {
      expandableList.collapseGroup(position);
      return;
    }
    expandableList.expandGroup(position, true);
  }
}
