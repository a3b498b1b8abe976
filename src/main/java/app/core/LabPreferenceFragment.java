/*
 * Preference screen that loads its preferences from the lab_preferences XML resource when the
 * fragment is created.
 */
package app.core;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.telteno.ms.telteno_pc.R;

public class LabPreferenceFragment extends PreferenceFragment {
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.lab_preferences);
    }
}
