/*
 * Merges the font size and color scheme reported by the font settings screen with the stored
 * values, writes scheme, size and font path back to the app's preferences, shows all three in the
 * preference summary and then asks the parent screen to refresh.
 */
package com.server.auditor.ssh.client.settings.preferences;

import android.text.TextUtils;

import androidx.preference.Preference;

import com.server.auditor.ssh.client.app.TermiusStorage;
import core.common.base.theme.ColorSchemeDefaults;
import com.server.auditor.ssh.client.settings.terminal.FontSettingsFragment;

/**
 * Stores the color scheme and font chosen in the font settings and refreshes the parent preferences.
 */
class ColorSchemeCallback implements FontSettingsFragment.OnFontSavedListener {

    private Preference p;
    private TerminalPreferences parent;

    ColorSchemeCallback(TerminalPreferences parent, Preference p){
        this.parent = parent;
        this.p = p;
    }

    @Override
    public void onFontSaved(Integer fontSize, String colorScheme, FontSettingsFragment.FontInfo fontInfo) {

        // A null size keeps the stored "fontSize" string, or "8" if none is stored; a size of 12
        // replaces it with "12".
        String fontSizeTemp = p.getSharedPreferences().getString("fontSize", "8");

        if (fontSize != null) {
            fontSizeTemp = Integer.toString(fontSize);
        }

        String colorSchemeTemp = parent.preferences.getString("color_scheme_settings", ColorSchemeDefaults.getDefaultName());

        if (!TextUtils.isEmpty(colorScheme)) {
            // A non-empty color scheme from the font settings takes precedence over the stored one.
            colorSchemeTemp = colorScheme;
        }

        // fontInfo must not be null, since both its path and its name are read; the scheme is
        // written under this preference's own key.
        TermiusStorage.getInstance().getPreferences()
                .edit()
                .putString(p.getKey(), colorSchemeTemp)
                .putString("fontSize", fontSizeTemp)
                .putString("fontTerminal", fontInfo.path)
                .apply();

        // For scheme "Dark", size "12" and font name "Mono" the summary reads "Dark/12/Mono".
        p.setSummary(String.format("%s/%s/%s",
                colorSchemeTemp,
                fontSizeTemp,
                fontInfo.name
        ));

        // Runs after the write so the parent reads the new values.
        parent.refreshPreferences();
    }
}
