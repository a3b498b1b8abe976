/*
 * Saves the homepage typed into a dialog's text field: the trimmed text is normalized by
 * UrlPatterns.normalizeUrl and written to the "homepage" preference, and the list preference's
 * value and summary are then refreshed from the controller.
 */
package app.core;

import android.content.DialogInterface;
import android.preference.ListPreference;
import android.widget.EditText;

final class HomepageSaveListener implements DialogInterface.OnClickListener {
    private HomepageDialogController owner;
    private AppSettings prefs;
    private ListPreference preference;
    private EditText input;

    HomepageSaveListener(HomepageDialogController homepageDialogController, EditText editText, AppSettings appSettings, ListPreference listPreference) {
        this.owner = homepageDialogController;
        this.input = editText;
        this.prefs = appSettings;
        this.preference = listPreference;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // apply() writes to disk later, but the in-memory preferences change at once, so reads of
        // the same preferences right after this already see the new value.
        this.prefs.preferences.edit().putString("homepage", UrlPatterns.normalizeUrl(this.input.getText().toString().trim())).apply();
        this.preference.setValue(this.owner.getHomepageValue());
        this.preference.setSummary(this.owner.getHomepageSummary());
    }
}
