/*
 * Decides which search engine to use: a preset named in the app's search_engines resource array,
 * or the system web search activity wrapped as a SystemSearchEngine. resolveSearchEngine ties the
 * static helpers together and falls back to the system engine for empty or rejected names. An
 * instance built with a BrowserSession also acts as that session's addon registry: it adds and
 * removes addon services and reads addon entries by index from the session's lists.
 */
package app.core;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import com.telteno.ms.dolphin.MsAddonService;

import java.util.ArrayList;

public final class SearchEngineRegistry implements AddonRegistry
{
    private BrowserSession session;
    
    SearchEngineRegistry(final BrowserSession session) {
        this.session = session;
    }
    
    @Override
    public final void detach(final MsAddonService service) throws android.os.RemoteException {
        this.session.addonServices.remove(service);
    }
    
    @Override
    public final Addon getAddon(final int index) {
        // Any failure, such as an index outside addonEntries, gives null instead of an exception.
        try {
            return this.session.addonEntries.get(index);
        }
        catch (Exception ex) {
            return null;
        }
    }
    
    @Override
    public final void attach(final MsAddonService service) throws android.os.RemoteException {
        this.session.addonServices.add(service);
    }
    
    public SearchEngineRegistry() {
    }
    
    public static SystemSearchEngine getWebSearchEngine(final Context context) {
        final String[] stringArray = context.getResources().getStringArray(com.telteno.ms.telteno_pc.R.array.search_engines);
        if (stringArray != null && stringArray.length > 0) {
            // When the first configured preset equals this literal, no system engine is offered
            // and the method returns null.
            if (stringArray[0].equals("telteno")) {
                return null;
            }
        }
        final SearchManager searchManager = (SearchManager)context.getSystemService("search");
        final ComponentName webSearchActivity = searchManager.getWebSearchActivity();
        if (webSearchActivity == null) {
            return null;
        }
        final SearchableInfo searchableInfo = searchManager.getSearchableInfo(webSearchActivity);
        if (searchableInfo == null) {
            return null;
        }
        return new SystemSearchEngine(context, searchableInfo);
    }
    
    public static ArrayList<PresetSearchEngine> getSearchEngines(final Context context) {
        final ArrayList<PresetSearchEngine> list = new ArrayList<PresetSearchEngine>();
        final String[] stringArray = context.getResources().getStringArray(com.telteno.ms.telteno_pc.R.array.search_engines);
        // Builds one PresetSearchEngine per resource entry, in resource order; unlike
        // createSearchEngine, this loop does not catch IllegalArgumentException.
        for (int i = 0; i < stringArray.length; ++i) {
            list.add(new PresetSearchEngine(context, stringArray[i]));
        }
        return list;
    }
    
    public static SearchEngine resolveSearchEngine(final Context context, final String anObject) {
        final SearchEngine webSearchEngine = getWebSearchEngine(context);
        // An empty name, or one equal to the system engine's name, returns the system engine,
        // which may itself be null.
        if (TextUtils.isEmpty((CharSequence)anObject) || (webSearchEngine != null && anObject.equals(webSearchEngine.getName()))) {
            return webSearchEngine;
        }
        final PresetSearchEngine engine = createSearchEngine(context, anObject);
        if (engine == null) {
            // createSearchEngine returns null for a name the constructor rejects, so such a name
            // also falls back to the system engine.
            return webSearchEngine;
        }
        return new PresetSearchEngineAdapter(engine);
    }
    
    public static PresetSearchEngine createSearchEngine(final Context context, final String s) {
        try {
            return new PresetSearchEngine(context, s);
        }
        catch (IllegalArgumentException ex) {
            return null;
        }
    }
}
