/*
 * Handles a tap in the owner's list. The tapped row's text becomes both title arguments, the
 * adapter's selected index moves to the position and the list redraws, and the row is marked
 * checked.
 */
package app.core;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

final class TabItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{

    TabItemClickListener(ToolbarOwner toolbarowner)
    {
        owner = toolbarowner;
    }

    public final void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        // The row view is cast to TextView, so every row the adapter supplies must be one.
        CharSequence charsequence = ((TextView)view).getText();
        owner.titleView.setTitle(charsequence, charsequence);
        ToolbarOwner.ItemAdapter itemadapter = owner.adapter;
        itemadapter.selected = i;
        itemadapter.notifyDataSetChanged();
        owner.list.setItemChecked(i, true);
    }

    private ToolbarOwner owner;
}
