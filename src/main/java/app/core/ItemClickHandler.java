/*
 * Forwards list item clicks to the owner's presenter, selecting the item held by the clicked row.
 */
package app.core;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickHandler
        implements AdapterView.OnItemClickListener
{
    ItemClickHandler(ToolbarOwner owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Each row view must be an ItemView, or the cast throws.
        owner.presenter.select(((ItemView) view).getItem());
    }

    private ToolbarOwner owner;
}
