/*
 * Reacts to a color scheme choice in FontSettingsFragment by repainting the terminal preview with
 * the scheme's foreground and background and recording the choice in the fragment. A choice equal
 * to the fragment's colorScheme is stored as null and disables the default-color button; any other
 * choice enables it.
 */
package com.server.auditor.ssh.client.settings.terminal;

import android.view.View;
import android.widget.AdapterView;

import core.terminal.engine.colors.ColorScheme;
import core.terminal.engine.colors.ColorSchemes;

class ColorSelectedListener implements AdapterView.OnItemSelectedListener {
    final FontSettingsFragment fragment;

    ColorSelectedListener(FontSettingsFragment fontSettingsFragment) {
        this.fragment = fontSettingsFragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // The spinner position indexes straight into ColorSchemes.NAMES, so the spinner must list
        // the schemes in that same order.
        String scheme = ColorSchemes.NAMES.get(position);
        ColorScheme colorScheme = ColorSchemes.findByName(scheme);
        this.fragment.terminalPreview.setTextColor(colorScheme.getForeground());
        this.fragment.terminalPreview.setBackgroundColor(colorScheme.getBackground());
        this.fragment.fontName = scheme;
        // If the picked name equals colorScheme, fontName ends up null rather than holding the
        // name, and the default button is greyed out.
        if (this.fragment.fontName.equals(this.fragment.colorScheme)) {
            this.fragment.fontName = null;
            this.fragment.defaultColorButton.setEnabled(false);
            return;
        }
        this.fragment.defaultColorButton.setEnabled(true);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
