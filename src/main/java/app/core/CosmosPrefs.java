/*
 * Opens the service's private SharedPreferences file, named from its package name plus a fixed
 * suffix, for the token and settings clients to share.
 */
package app.core;

import android.content.SharedPreferences;

import com.telteno.ms.cosmos.CosmosService;

public final class CosmosPrefs {
    public SharedPreferences prefs;

    public CosmosPrefs(final CosmosService cosmosService) {
        this.prefs = cosmosService.getSharedPreferences(cosmosService.getPackageName() + "FSCosmosSdkPrefs", 0);
    }
}
