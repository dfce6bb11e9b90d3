/*
 * Receives the values saved in FontSettingsFragment, writes the font size and color scheme into
 * the layout's connection properties, then redraws the label with the inherited indicator hidden.
 */
package com.server.auditor.ssh.client.widget.editors;

import com.server.auditor.ssh.client.settings.terminal.FontSettingsFragment;

class FontSizeColorCallback implements FontSettingsFragment.OnFontSavedListener {
    final FontEditorLayout layout;

    FontSizeColorCallback(FontEditorLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onFontSaved(Integer fontSize, String colorScheme, FontSettingsFragment.FontInfo fontInfo) {
        layout.connectionProperties.setFontSize(fontSize);
        layout.connectionProperties.setColorScheme(colorScheme);
        layout.setFontSizeAndColor(colorScheme, false, null);
    }
}
