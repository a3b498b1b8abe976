/*
 * Shows the web content categories as a multi-choice list of checkboxes and writes each toggle to
 * the parental control category store. The items come from WebContentCategoryToUiHelper and are
 * given to the adapter. onResume sets their checked flags from the stored category defaults. A
 * click flips one item and writes the same allowed value to its category and to each of its
 * sub-categories.
 */
package com.telteno.ms.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.reputation.OrspCommon;
import com.telteno.ms.tracking.TrackableActivity;

import java.util.Hashtable;
import java.util.Iterator;

import app.core.Activity2;
import app.core.CategoryStore;
import app.core.ParentalControlDb;

/**
 * This class is used for web categories list
 */

public class ParentalControlWebCategoriesActivity extends
        TrackableActivity implements AdapterView.OnItemClickListener {

    private ListView listView;

    private TextView titleView;

    private IconCheckBoxListAdapter adapter;

    private WebContentCategoryToUiHelper categoryHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.parental_control_web_categories_list);

        UiHelper.setPortraitIfSmall((Activity2) this);

        categoryHelper = new WebContentCategoryToUiHelper(this);

        titleView = (TextView) findViewById(R.id.pcSettingsListTitle);
        listView = (ListView) findViewById(R.id.pcSettingsListView);

        // The helper's item list is passed to the adapter, and onResume and onItemClick change
        // those same item objects in place.
        adapter = new IconCheckBoxListAdapter(this, categoryHelper.items,
                R.drawable.fsec_checkbox_selector_lockable_redtick);
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // An item is checked when its category is not set in the stored states
        final Hashtable<String, Boolean> statesMap =
                ParentalControlDb.getInstance().getCategoryDefaults();
        for (int i = 0; i < categoryHelper.items.size(); i++) {
            IconCheckBoxListAdapter.WebCategoryListItem item =
                    (IconCheckBoxListAdapter.WebCategoryListItem) categoryHelper.items
                            .get(i);
            // A stored value of true gives an unchecked item and false gives a checked one, and
            // the flag is set on the shared item object.
            item.checked = !(statesMap.get(item.category.code));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Ignores clicks that come before the helper exists or at positions past the end of the
        // item list.
        if (categoryHelper != null
                && position < categoryHelper.items.size()) {
            IconCheckBoxListAdapter.WebCategoryListItem item =
                    (IconCheckBoxListAdapter.WebCategoryListItem) (categoryHelper.items.get(position));

            CategoryStore categoryStore = ParentalControlDb.getInstance();
            OrspCommon.OrspCategory categoryItem = item.category;
            int state = categoryStore.getCategoryState(categoryItem.code);
            // A state of -1 leaves both the item and the store untouched, so the click has no
            // effect.
            if (state == -1) {
                return;
            }

            item.checked = !item.checked;

            // The int state becomes the new boolean: a current state of 0 writes true, and any
            // other value (except -1, which returned above) writes false.
            boolean allowed = state == 0;
            categoryStore.setCategoryState(categoryItem.code, allowed);
            Iterator<OrspCommon.OrspCategory> iter = item.categories.iterator();
            while (iter.hasNext()) {
                OrspCommon.OrspCategory subCategoryItem = iter.next();

                // Set the same state for all sub-categories
                categoryStore.setCategoryState(subCategoryItem.code, allowed);
            }

            // Redraws the list so the flipped checkbox shows.
            adapter.notifyDataSetChanged();
        }
    }
}
