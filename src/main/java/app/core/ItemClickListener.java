package app.core;

import android.view.View;

/**
 * Passes a click on a tab item to the adapter's listener.
 * */
final class ItemClickListener implements View.OnClickListener {

    private TabPanel.TabAdapter holder;
    private BrowserTab item;

    ItemClickListener(final TabPanel.TabAdapter holder, final BrowserTab item) {
        super();
        this.holder = holder;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        // The listener is read at click time, so one set after construction still gets the click.
        holder.listener.onTabClicked(item);
    }

}
