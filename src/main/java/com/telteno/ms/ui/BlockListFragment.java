/*
 * Shows the blocked-number entries from ContactDatabase in a list and lets the user delete one
 * through a long-press menu. onActivityCreated styles the list, builds the CursorBinder, hides the
 * list and starts loader 0. onCreateLoader queries the database URI. onLoadFinished swaps the
 * cursor into the adapter and reveals the list, and onLoaderReset drops it. Rows map column c1 to
 * the name view and c0 to the phone view, with a view binder that handles empty names. The context
 * menu opens only when setting c3 is non-zero, and its single item deletes the row by _id.
 */
package com.telteno.ms.ui;

import android.content.ContentUris;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telteno.ms.telteno_pc.R;

import android.content.Loader;
import app.core.BaseListFragment;
import app.core.ContactDatabase;
import app.core.CursorBinder;
import app.core.CursorQueryLoader;
import app.core.LoaderManagerCompat;
import app.core.SettingsProvider;

public class BlockListFragment extends BaseListFragment implements LoaderManagerCompat.LoaderCallbacks
{
    /**
     * Set in onActivityCreated; the loader callbacks swap cursors into it, so they rely on that
     * method having run first.
     */
    private CursorBinder adapter;
    
    @Override
    public final void onLoadFinished(final Loader loader, final Object o) {
        // The loader's result is the cursor from onCreateLoader; the list is revealed with
        // animation only while the fragment is resumed, and without animation otherwise.
        adapter.swapCursor((Cursor)o);
        if (isResumed()) {
            setListShown(true);
            return;
        }
        setListShownNoAnimation();
    }

    @Override
    public final void onActivityCreated(final Bundle bundle) {
        super.onActivityCreated(bundle);
        setListView(getListView());
        final ListView listView = getListView();
        listView.setCacheColorHint(0);
        listView.setDivider(this.getResources().getDrawable(R.color.c5));
        listView.setDividerHeight(1);
        listView.setSelector(R.drawable.fsec_list_item_selector);
        this.setEmptyText(this.getString(R.string.BLOCK_LIST_NO_BLOCKED));
        final View emptyView = listView.getEmptyView();
        if (emptyView != null && emptyView instanceof TextView) {
            Resources resources = this.getResources();
            ((TextView)emptyView).setTextColor(-16777216);
            ((TextView)emptyView).setTextSize(0, resources.getDimension(R.dimen.font_size_medium));
            ((TextView)emptyView).setGravity(3);
        }
        // The two arrays pair by position: column c1 fills R.id.name and c0 fills R.id.phone.
        this.adapter = new CursorBinder(this.getActivity(), R.layout.blocked_item, new String[] { "c1", "c0" }, new int[] { R.id.name, R.id.phone });
        this.setListAdapter(this.adapter);
        // The list stays hidden until onLoadFinished delivers the first cursor.
        this.setListShown(false);
        this.getLoaderManager().initLoader(0, null, this);
        this.adapter.setViewBinder(new CursorBinder.ViewBinder() {
            @Override
            public final boolean bind(final View view, final Cursor cursor, final int n) {
                final String string = cursor.getString(cursor.getColumnIndex("c0"));
                final String string2 = cursor.getString(cursor.getColumnIndex("c1"));
                // An empty name counts the same as a null one.
                final boolean b = string2 == null || string2.length() == 0;
                if (view.getId() == R.id.name) {
                    if (b) {
                        ((TextView)view).setText(string);
                        return true;
                    }
                }
                else if (view.getId() == R.id.phone && (b || string2.equals(string))) {
                    ((TextView)view).setText("");
                    return true;
                }
                return false;
            }
        });
    }
    
    @Override
    public final Loader onCreateLoader(final int n, final Bundle bundle) {
        // Ordered by c1 without regard to case, then by c0, so ann sorts before Bob and equal
        // names fall back to the number.
        return new CursorQueryLoader(this.getActivity(), ContactDatabase.Columns.contentUri, null, null, null, String.format("%s COLLATE NOCASE, %s", "c1", "c0"));
    }
    
    @Override
    public final void onLoaderReset() {
        this.adapter.swapCursor(null);
    }
    
    @Override
    public void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
        // While setting c3 is 0 the menu gets no header or items, so only the toast appears.
        if (SettingsProvider.getInt(this.getActivity(), "c3") == 0) {
            Toast.makeText(this.getActivity(), R.string.SETTING_DISABLED_INFO, 0).show();
            return;
        }
        final Cursor cursor = (Cursor)this.getListAdapter().getItem(((AdapterView.AdapterContextMenuInfo)contextMenuInfo).position);
        // The header falls back to the number when the name is null or empty.
        String s = cursor.getString(cursor.getColumnIndex("c1"));
        if (s == null || s.length() == 0) {
            s = cursor.getString(cursor.getColumnIndex("c0"));
        }
        contextMenu.setHeaderTitle(s);
        contextMenu.add(0, 0, 0, this.getString(R.string.DELETE));
    }
    
    @Override
    public final boolean onContextItemSelected(final MenuItem menuItem) {
        // Any selected item deletes, since DELETE is the only item added. The row is found by the
        // long-pressed position and removed by its _id appended to the database URI.
        final Cursor cursor = (Cursor)this.getListAdapter().getItem(((AdapterView.AdapterContextMenuInfo)menuItem.getMenuInfo()).position);
        final long long1 = cursor.getLong(cursor.getColumnIndex("_id"));
        this.getActivity().getContentResolver().delete(ContentUris.withAppendedId(ContactDatabase.Columns.contentUri, long1), null, null);
        Toast.makeText(this.getActivity(), this.getString(R.string.BLOCK_NUMBER_REMOVE), 0).show();
        return true;
    }
}
