/*
 * On construction, builds one ordered list of web content category rows for the UI, each pairing
 * an OrspCategory with a localized label and an icon from the activity's resources. Some rows also
 * pass extra OrspCategory values to the item constructor after the icon. Rows are added in a fixed
 * order of fourteen and are never changed after the constructor finishes.
 */
package com.telteno.ms.ui;

import android.content.res.Resources;

import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.reputation.OrspCommon.OrspCategory;

import java.util.ArrayList;

import app.core.Activity2;

/**
 * Adds "friendly" UI elements to OrspCategories
 * @see OrspCategory
 */
public class WebContentCategoryToUiHelper {
    /**
     * Package-private and final, so code in this package reads the list directly; the list order
     * is the order in which the constructor adds rows.
     */
    final ArrayList<IconCheckBoxListAdapter.WebCategoryListItem> items = new ArrayList<IconCheckBoxListAdapter.WebCategoryListItem>();

    /**
     * All labels and icons are loaded eagerly from this activity's resources, so a language change
     * needs a new instance to be reflected.
     */
    public WebContentCategoryToUiHelper(Activity2 activity) {
        final Resources resources = activity.getResources();
        items.add(new IconCheckBoxListAdapter.WebCategoryListItem(OrspCategory.ADULT,
                resources.getString(R.string.ADULT), resources.getDrawable(R.drawable.icon_content_adult_content)));

        items.add(new IconCheckBoxListAdapter.WebCategoryListItem(OrspCategory.DRUGS,
                resources.getString(R.string.DRUGS), resources.getDrawable(R.drawable.icon_content_drugs)));

        items.add(new IconCheckBoxListAdapter.WebCategoryListItem(OrspCategory.ALCOHOL_AND_TOBACCO,
                resources.getString(R.string.ALCOHOL_AND_TOBACCO),
                resources.getDrawable(R.drawable.icon_content_tobacco_and_alcohol)));

        // The trailing arguments attach related categories to a row; here DISTURBING also carries
        // ABORTION, CULTS, OCCULTS and SELFHARM.
        items.add(new IconCheckBoxListAdapter.WebCategoryListItem(OrspCategory.DISTURBING,
                resources.getString(R.string.DISTURBING),
                resources.getDrawable(R.drawable.icon_content_disturbing), 
                OrspCategory.ABORTION, OrspCategory.CULTS, OrspCategory.OCCULTS,
                OrspCategory.SELFHARM));

        items.add(new IconCheckBoxListAdapter.WebCategoryListItem(OrspCategory.GAMBLING,
                resources.getString(R.string.GAMBLING),
                resources.getDrawable(R.drawable.icon_content_gambling)));

        items.add(new IconCheckBoxListAdapter.WebCategoryListItem(OrspCategory.ILLEGAL,
                resources.getString(R.string.ILLEGAL),
                resources.getDrawable(R.drawable.icon_content_illegal), 
                OrspCategory.HACKING, OrspCategory.WAREZ));

        // The label resource names both parts of the row, HATE_VIOLENCE, while VIOLENCE is passed
        // as the extra category.
        items.add(new IconCheckBoxListAdapter.WebCategoryListItem(OrspCategory.HATE,
                resources.getString(R.string.HATE_VIOLENCE),
                resources.getDrawable(R.drawable.icon_content_violence), 
                OrspCategory.VIOLENCE));

        items.add(new IconCheckBoxListAdapter.WebCategoryListItem(OrspCategory.WEAPONS,
                resources.getString(R.string.WEAPONS),
                resources.getDrawable(R.drawable.icon_content_weapons_and_military), 
                OrspCategory.MILITARY));

        items.add(new IconCheckBoxListAdapter.WebCategoryListItem(OrspCategory.DATING,
                resources.getString(R.string.DATING),
                resources.getDrawable(R.drawable.icon_content_dating)));

        items.add(new IconCheckBoxListAdapter.WebCategoryListItem(OrspCategory.SHOPPING,
                resources.getString(R.string.SHOPPING_AUCTIONS),
                resources.getDrawable(R.drawable.icon_content_shopping_and_auctions), 
                OrspCategory.AUCTIONS));

        items.add(new IconCheckBoxListAdapter.WebCategoryListItem(OrspCategory.BLOGS,
                resources.getString(R.string.BLOGS),
                resources.getDrawable(R.drawable.icon_content_news_and_blogs), 
                OrspCategory.NEWS));

        items.add(new IconCheckBoxListAdapter.WebCategoryListItem(OrspCategory.CHAT,
                resources.getString(R.string.CHAT),
                resources.getDrawable(R.drawable.icon_content_chats_and_forums), 
                OrspCategory.FORUM));

        items.add(new IconCheckBoxListAdapter.WebCategoryListItem(OrspCategory.SOCIAL_NETWORKING,
                resources.getString(R.string.SOCIAL_NETWORKING),
                resources.getDrawable(R.drawable.icon_content_social_networks)));

        // UNKNOWN is added last, so it is always the final row in the list.
        items.add(new IconCheckBoxListAdapter.WebCategoryListItem(OrspCategory.UNKNOWN,
                resources.getString(R.string.UNKNOWN),
                resources.getDrawable(R.drawable.icon_content_unknown)));
    }
}
