/*
 * Backs a list of rows that each show an icon, a label and a check box, taking its data from a
 * caller-supplied list of ListItem objects. getView reuses a row when the list passes one back,
 * finds the row's child views once through a ViewHolder kept in the row's tag, and copies the
 * icon, label and the item's checked and disabled flags into it on every call. Items hold their
 * own checked and disabled state, so callers change an item and then ask the adapter to refresh.
 * The adapter keeps the caller's list reference rather than a copy.
 */
package com.telteno.ms.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.reputation.OrspCommon;
import com.telteno.ms.tracking.TrackableActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class IconCheckBoxListAdapter extends BaseAdapter {

    private final List<? extends ListItem> items;
    private final TrackableActivity activity;
    /**
     * Drawable resource id applied as the check box button on every row, so one adapter class can
     * draw different check box styles.
     */
    private final int checkBoxDrawable;

    public IconCheckBoxListAdapter(final TrackableActivity activity, final List<? extends ListItem> items, final int checkBoxDrawable) {
        super();

        this.activity = activity;
        this.items = items;
        this.checkBoxDrawable = checkBoxDrawable;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(final int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The row's position doubles as its id, so ids are not stable if the list is reordered or
        // changed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        final ViewHolder holder;

        // A null convertView means there is no row to recycle, so one is inflated and its child
        // views are cached in the tag; otherwise the tag already holds the holder created here.
        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.check_list_item_with_icon, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ListItem selector = this.items.get(position);

        holder.icon.setImageDrawable(selector.icon);
        holder.label.setText(selector.label);

        // Every field is set on each call, because a recycled row still shows whatever the
        // previous item put there.
        holder.checkBox.setButtonDrawable(this.checkBoxDrawable);
        holder.checkBox.setEnabled(!selector.disabled);
        holder.checkBox.setChecked(selector.checked);

        return convertView;
    }

    private class ViewHolder {
        ImageView icon;
        TextView label;
        CheckBox checkBox;

        ViewHolder(final View view) {
            this.icon = (ImageView) view.findViewById(R.id.LIST_ITEM_ICON);
            this.label = (TextView) view.findViewById(R.id.LIST_ITEM_LABEL);
            this.checkBox = (CheckBox) view.findViewById(R.id.LIST_ITEM_CHECKBOX);
        }
    }

    /**
     * Item for a category row; the varargs are copied into a new list, so calling with no extra
     * categories gives an empty list.
     */
    static class WebCategoryListItem extends ListItem {
        final OrspCommon.OrspCategory category;
        final ArrayList<OrspCommon.OrspCategory> categories;

        public WebCategoryListItem(OrspCommon.OrspCategory category, String label, Drawable icon, OrspCommon.OrspCategory... categories) {
            super(icon, label);
            this.category = category;
            this.categories = new ArrayList<OrspCommon.OrspCategory>();
            Collections.addAll(this.categories, categories);
        }
    }

    static class AppControlListItem extends ListItem {
        final String packageName;
        final String className;

        public AppControlListItem(String packageName, String className, Drawable icon, String label) {
            super(icon, label);
            this.packageName = packageName;
            this.className = className;
        }
    }

    public static class ListItem implements Comparable<Object> {
        Drawable icon;
        String label;
        boolean checked = false;
        boolean disabled;

        public ListItem(Drawable icon, String label) {
            this.icon = icon;
            this.label = label;
            this.checked = false;
            this.disabled = false;
        }

        @Override
        public int compareTo(final Object another) {
            if (another instanceof ListItem) {
                final ListItem that = (ListItem) another;
                return this.label.toLowerCase(Locale.US).compareTo(that.label.toLowerCase(Locale.US));
            }

            return 0;
        }
    }
}
