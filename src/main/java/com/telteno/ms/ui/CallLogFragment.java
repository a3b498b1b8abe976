/*
 * Lists the device call log, newest first, and returns the tapped entry's name and number to the
 * calling activity. onActivityCreated styles the list and sets up a CursorBinder over name, number
 * and date. Its view binder fills in missing names and formats times; the method then hides the
 * list and starts loader 0. onCreateLoader queries CallLog.Calls with a fixed projection and
 * leaves out the excluded numbers. onLoadFinished swaps the cursor in and shows the list, and
 * onLoaderReset clears it. A tap sets the activity result and finishes the activity.
 */
package com.telteno.ms.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telteno.ms.telteno_pc.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Loader;
import app.core.BaseListFragment;
import app.core.CursorBinder;
import app.core.CursorQueryLoader;
import app.core.LoaderManagerCompat;

public class CallLogFragment extends BaseListFragment implements LoaderManagerCompat.LoaderCallbacks
{
    /**
     * Every column the binder and click handler read by name must be listed here.
     */
    private static String[] projection;
    private static final String[] excludedNumbers;
    private CursorBinder adapter;
    
    static {
        CallLogFragment.projection = new String[] { "_id", "name", "number", "date", "type" };
        excludedNumbers = new String[] { "-1", "-2", "-3" };
    }
    
    @Override
    public final void onLoadFinished(final Loader loader, final Object o) {
        this.adapter.swapCursor((Cursor)o);
        if (this.isResumed()) {
            this.setListShown(true);
            return;
        }
        this.setListShownNoAnimation();
    }
    
    @Override
    public final void onActivityCreated(final Bundle bundle) {
        super.onActivityCreated(bundle);
        final ListView listView = this.getListView();
        listView.setCacheColorHint(0);
        listView.setDivider(this.getResources().getDrawable(R.color.c5));
        listView.setDividerHeight(1);
        listView.setSelector(R.drawable.fsec_list_item_selector);
        this.setEmptyText(this.getString(R.string.CALL_LOG_NO_CALLS));
        final View emptyView = listView.getEmptyView();
        if (emptyView != null && emptyView instanceof TextView) {
            final Resources resources = this.getResources();
            ((TextView)emptyView).setTextColor(-16777216);
            ((TextView)emptyView).setTextSize(0, resources.getDimension(R.dimen.font_size_medium));
            ((TextView)emptyView).setGravity(3);
        }
        this.adapter = new CursorBinder(this.getActivity(), R.layout.call_log_item, new String[] { "name", "number", "date" }, new int[] { R.id.call_log_name, R.id.call_log_phone, R.id.call_log_time });
        this.setListAdapter(this.adapter);
        this.adapter.setViewBinder(new CursorBinder.ViewBinder() {
            @Override
            public final boolean bind(final View view, final Cursor cursor, final int n) {
                // n is the index of the column mapped to this view, so string is that view's own
                // value: the name, the number or the date.
                final String string = cursor.getString(n);
                // With no name, the name view shows the number and the phone view is blanked, so
                // the number appears only once.
                if (view.getId() == R.id.call_log_name && string == null) {
                    ((TextView)view).setText(cursor.getString(cursor.getColumnIndex("number")));
                    return true;
                }
                if (view.getId() == R.id.call_log_phone && cursor.getString(cursor.getColumnIndex("name")) == null) {
                    ((TextView)view).setText("");
                    return true;
                }
                if (view.getId() == R.id.call_log_time) {
                    // The date column holds epoch milliseconds, read as a string and parsed back
                    // to a long.
                    final Date date = new Date(Long.parseLong(string));
                    // Calls within the last 24 hours show a time such as 9:05; older calls show
                    // only a date.
                    if (isToday(date)) {
                        ((TextView)view).setText(new SimpleDateFormat("H:mm", Locale.getDefault()).format(date));
                    }
                    else {
                        final DateFormat instance = DateFormat.getDateInstance(3);
                        ((TextView)view).setText(instance.format(date));
                    }
                    return true;
                }
                // Returns true only where it set the text itself.
                return false;
            }
        });
        this.setListShown(false);
        this.getLoaderManager().initLoader(0, null, this);
    }
    
    // True when the date lies less than 24 hours in the past.
    public static boolean isToday(final Date date) {
        return new Date().getTime() - date.getTime() < 86400000L;
    }
    
    @Override
    public final void onListItemClick(final ListView listView, final int n) {
        // Returns result code -1 with the row's name, which may be null, and its number, then
        // closes the activity.
        final Cursor cursor = (Cursor)listView.getItemAtPosition(n);
        final Intent intent = new Intent();
        intent.putExtra("name", cursor.getString(cursor.getColumnIndex("name")));
        intent.putExtra("phone", cursor.getString(cursor.getColumnIndex("number")));
        this.getActivity().setResult(-1, intent);
        this.getActivity().finish();
    }
    
    @Override
    public final Loader onCreateLoader(final int n, final Bundle bundle) {
        // The selection expands to number NOT IN (-1,-2,-3), which leaves those rows out. No
        // selection arguments are passed, and rows are ordered by date descending.
        return new CursorQueryLoader(this.getActivity(), CallLog.Calls.CONTENT_URI, CallLogFragment.projection, String.format("%s NOT IN (%s)", "number", TextUtils.join(",", CallLogFragment.excludedNumbers)), null, "date DESC");
    }
    
    @Override
    public final void onLoaderReset() {
        // Drops the cursor once the loader's data is no longer available.
        this.adapter.swapCursor(null);
    }
}
