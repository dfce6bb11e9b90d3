/*
 * Inflates the settings XML, then gives each category to its handler object. The terminal and
 * connection handlers are only constructed; the security handler is kept, gets a launcher wrapping
 * this fragment, and receives this fragment's activity results. setPreferencesFromResource has to
 * run first, or findPreference finds no categories.
 */
package com.server.auditor.ssh.client.settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.settings.preferences.ConnectionPreferences;
import com.server.auditor.ssh.client.settings.preferences.SecurityPreferences;
import com.server.auditor.ssh.client.settings.preferences.TerminalPreferences;
import com.server.auditor.ssh.client.settings.preferences.handlers.ActivityLauncher;

/**
 * The settings list (res/xml/settings.xml): terminal, connection and security categories, each
 * run by its handler. Screens the security handler starts report back here, and go on to it.
 */
public class SettingsPreferenceFragment extends PreferenceFragmentCompat {

    private SecurityPreferences securityPreferences;

    public int getScreenId() {
        return R.string.section_settings;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings, rootKey);
        new TerminalPreferences(getActivity(), (PreferenceCategory) findPreference(getString(R.string.settings_key_category_terminal)));
        new ConnectionPreferences(getActivity(), (PreferenceCategory) findPreference(getString(R.string.settings_key_category_connection)));
        securityPreferences = new SecurityPreferences(getActivity(), (PreferenceCategory) findPreference(getString(R.string.settings_key_category_security)));
        // Screens started through this launcher deliver their results to this fragment's
        // onActivityResult.
        securityPreferences.setLauncher(new ActivityLauncher(new FragmentActivityLauncher(this)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result is forwarded after super, whatever its request code.
        securityPreferences.onActivityResult(requestCode, resultCode, data);
    }
}
