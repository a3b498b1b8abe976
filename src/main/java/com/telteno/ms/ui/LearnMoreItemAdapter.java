/*
 * Lists title and description pairs read from parallel string array resources, with a third array
 * of URLs that getItem returns so a click handler can open the page for the tapped row. Rows are
 * recycled through a holder stored in the view tag, and each bind sets the text and the vertical
 * padding.
 */
package com.telteno.ms.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telteno.ms.telteno_pc.R;

import app.core.Activity2;

public class LearnMoreItemAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final String[] titles;
    private final String[] descriptions;
    private final String[] urls;
    private final int verticalPadding;

    public LearnMoreItemAdapter(final Activity2 activity) {
        this.inflater = activity.getLayoutInflater();
        this.titles = activity.getResources().getStringArray(R.array.LEARN_MORE_SELECTIONS);
        this.descriptions = activity.getResources().getStringArray(R.array.LEARN_MORE_SELECTIONS_DESCRIPTION);
        this.urls = activity.getResources().getStringArray(R.array.LEARN_MORE_SELECTIONS_LISTVIEW_ITEMS_URL);
        // getDimension returns pixels as a float and the cast truncates, so 12.75 becomes 12.
        this.verticalPadding = (int) activity.getResources().getDimension(R.dimen.navigation_menu_text_vertical_margin);
    }

    @Override
    public int getCount() {
        // The count comes from titles alone, so the description and URL arrays need at least as
        // many entries, or binding and getItem will throw ArrayIndexOutOfBoundsException.
        return this.titles.length;
    }

    @Override
    public Object getItem(final int position) {
        return this.urls[position];
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        Viewholder holder;

        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.learn_more_list_item, parent, false);
            holder = new Viewholder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Viewholder) convertView.getTag();
        }

        holder.title.setText(this.titles[position]);
        holder.description.setText(this.descriptions[position]);
        // Padding is reapplied on every bind so rows keep the same spacing whatever the inflated
        // layout declares.
        convertView.setPadding(0, this.verticalPadding, 0, this.verticalPadding);

        return convertView;
    }

    private final class Viewholder {
        TextView title;
        TextView description;

        Viewholder(final View v) {
            this.title = (TextView) v.findViewById(R.id.listItemTitle);
            this.description = (TextView) v.findViewById(R.id.listItemDescription);
        }
    }
}
