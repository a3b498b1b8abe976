package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.preference.ListPreference;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.telteno.ms.telteno_pc.R;

/**
 * The dialog of the home page setting: the user types an address, which is stored as the home
 * page; the list setting then shows "custom" with the address as its summary.
 */
final class HomepageDialogController {
    static final String VALUE_DEFAULT = "default";
    static final String VALUE_CUSTOM = "custom";

    private final Activity activity;
    private final AppSettings settings;
    private final ListPreference preference;

    HomepageDialogController(Activity activity, AppSettings settings, ListPreference preference) {
        this.activity = activity;
        this.settings = settings;
        this.preference = preference;
    }

    final void show() {
        EditText input = new EditText(activity);
        input.setSingleLine(true);
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        input.setText(getHomepageSummary());
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.homepage)
                .setView(input)
                .setPositiveButton(R.string.ok, new HomepageSaveListener(this, input, settings, preference))
                .setNegativeButton(R.string.cancel, null)
                .create();
        input.setOnEditorActionListener(new DoneActionListener(this, dialog));
        dialog.show();
    }

    /** "default" while the home page is the browser's own, else "custom". */
    final String getHomepageValue() {
        String homepage = settings.preferences.getString("homepage", null);
        return homepage == null || homepage.equals(WebViewManager.getDefaultHomepage()) ? VALUE_DEFAULT : VALUE_CUSTOM;
    }

    final String getHomepageSummary() {
        return settings.preferences.getString("homepage", WebViewManager.getDefaultHomepage());
    }
}
