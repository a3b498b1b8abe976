package com.telteno.browser;

import android.preference.PreferenceActivity;

import com.telteno.browser.preferences.WebsiteSettingsFragment;
import com.telteno.ms.telteno_pc.R;

import java.util.List;

import app.core.LabPreferenceFragment;

/**
 * The browser's settings: the data that websites keep, and the lab features.
 */
public class BrowserPreferencesPage extends PreferenceActivity {

    @Override
    public void onBuildHeaders(List<Header> target) {
        Header websites = new Header();
        websites.titleRes = R.string.pref_website_settings;
        websites.fragment = WebsiteSettingsFragment.class.getName();
        target.add(websites);
        Header lab = new Header();
        lab.titleRes = R.string.pref_lab;
        lab.fragment = LabPreferenceFragment.class.getName();
        target.add(lab);
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        return WebsiteSettingsFragment.class.getName().equals(fragmentName)
                || LabPreferenceFragment.class.getName().equals(fragmentName);
    }
}
