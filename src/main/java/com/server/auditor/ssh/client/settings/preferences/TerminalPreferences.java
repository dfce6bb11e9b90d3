/*
 * Binds three terminal preferences to this handler: taps on the colour scheme and bell entries
 * open their editors, and a hotkeys change is applied by hand. refreshPreferences rebuilds every
 * summary from the stored values and runs at the end of initPreferences, after the fields are set.
 * The editors report back through ColorSchemeCallback and BellSettingsCallback, each given this
 * handler and the preference to update.
 */
package com.server.auditor.ssh.client.settings.preferences;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.server.auditor.ssh.client.R;
import core.common.base.theme.ColorSchemeDefaults;
import com.server.auditor.ssh.client.settings.BasePreferenceHandler;
import com.server.auditor.ssh.client.settings.terminal.FontSettingsFragment;
import com.server.auditor.ssh.client.utils.dialogs.BellSettingsDialog;

/**
 * Terminal settings: the default colour scheme, font and size (edited in FontSettingsFragment,
 * opened over the settings), the bell (BellSettingsDialog) and the hotkey modifier.
 */
public class TerminalPreferences extends BasePreferenceHandler implements Preference.OnPreferenceClickListener,
        Preference.OnPreferenceChangeListener {

    private Preference colorSchemePreference;
    private Preference bellPreference;
    private ListPreference hotkeysPreference;

    public TerminalPreferences(Context context, PreferenceCategory preferenceCategory) {
        super(context, preferenceCategory);
    }

    @Override
    protected void initPreferences() {
        colorSchemePreference = findPreference(R.string.settings_key_color_scheme);
        colorSchemePreference.setOnPreferenceClickListener(this);
        bellPreference = findPreference(R.string.settings_key_bell);
        bellPreference.setOnPreferenceClickListener(this);
        hotkeysPreference = (ListPreference) findPreference(R.string.settings_key_hotkeys_settings);
        hotkeysPreference.setOnPreferenceChangeListener(this);
        refreshPreferences();
    }

    /** Summaries from the stored values: "scheme/size/font", the bell's state, the modifier. */
    public void refreshPreferences() {
        // The stored path is looked up in FontValues and its name taken from FontArray at the same
        // index; an empty or unknown path falls back to the first name, and if a path appears
        // twice the last match wins.
        String fontPath = preferences.getString("fontTerminal", "");
        String[] paths = context.getResources().getStringArray(R.array.FontValues);
        String[] names = context.getResources().getStringArray(R.array.FontArray);
        String fontName = names[0];
        for (int i = 0; i < paths.length; i++) {
            if (paths[i].equals(fontPath)) {
                fontName = names[i];
            }
        }
        // With nothing stored this reads the default scheme name, then "8", then names[0], for
        // example "scheme/8/first font".
        colorSchemePreference.setSummary(String.format("%s/%s/%s",
                preferences.getString("color_scheme_settings", ColorSchemeDefaults.getDefaultName()),
                preferences.getString("fontSize", "8"), fontName));
        // The bell summary is built by the same callback the dialog uses, fed the stored flags,
        // each defaulting to true.
        new BellSettingsCallback(this, bellPreference).onSettingsChanged(preferences.getBoolean("bell_settings", true),
                preferences.getBoolean("bell_vibration", true), preferences.getBoolean("bell_sound", true));
        updateSummary(hotkeysPreference);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == colorSchemePreference) {
            FontSettingsFragment fragment = FontSettingsFragment.newInstance(true);
            // The callback gets this handler and the preference, so a saved font or scheme can
            // update the summary.
            fragment.setFontSavedListener(new ColorSchemeCallback(this, colorSchemePreference));
            ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, fragment).addToBackStack(null).commit();
        } else if (preference == bellPreference) {
            // A new dialog on each tap, with a callback that updates the bell summary when the
            // settings change.
            BellSettingsDialog dialog = new BellSettingsDialog(context);
            dialog.setListener(new BellSettingsCallback(this, bellPreference));
            dialog.buildDialog().show();
        }
        // Returns true for any preference, so the tap counts as handled.
        return true;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == hotkeysPreference) {
            // setValue stores the value itself; returning false then stops the framework from
            // applying the change a second time, and any other preference's change is refused.
            hotkeysPreference.setValue((String) newValue);
            updateSummary(hotkeysPreference);
        }
        return false;
    }
}
