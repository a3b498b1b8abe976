package app.core;

import android.content.Context;
import android.net.Uri;

/**
 * A search engine of the browser's own list: the string array named like the engine holds its
 * label and its search address, with {searchTerms} standing for the query.
 */
public final class PresetSearchEngine {
    private final String name;
    private final String label;
    private final String searchUri;

    /** Throws IllegalArgumentException for a name the list does not have. */
    public PresetSearchEngine(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "array", context.getPackageName());
        if (id == 0) {
            throw new IllegalArgumentException("No such search engine: " + name);
        }
        String[] data = context.getResources().getStringArray(id);
        if (data.length < 2) {
            throw new IllegalArgumentException("Incomplete search engine: " + name);
        }
        this.name = name;
        this.label = data[0];
        this.searchUri = data[1];
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    /** The address that searches for the query. */
    public String getSearchUri(String query) {
        return searchUri.replace("{searchTerms}", Uri.encode(query));
    }
}
