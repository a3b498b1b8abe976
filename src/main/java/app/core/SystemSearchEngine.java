package app.core;

import android.app.SearchableInfo;
import android.content.Context;

/**
 * The device's web search app as a search engine.
 */
public final class SystemSearchEngine implements SearchEngine {
    private final SearchableInfo searchable;

    SystemSearchEngine(Context context, SearchableInfo searchable) {
        this.searchable = searchable;
    }

    /** The search app's component, the name under which the setting stores it. */
    @Override
    public String getName() {
        return searchable.getSearchActivity().flattenToShortString();
    }
}
