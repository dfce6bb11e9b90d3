/*
 * Handles a font choice in FontSettingsFragment by recording it as a FontInfo. For every font
 * except the built-in default, it also loads the typeface from app assets and applies it to the
 * terminal preview.
 */
package com.server.auditor.ssh.client.settings.terminal;

import android.graphics.Typeface;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

class FontSelectedListener implements AdapterView.OnItemSelectedListener {
    /**
     * Indexed by spinner position in step with fontPaths, so both lists must be at least as long
     * as the spinner's item list.
     */
    final List fontNames;
    final List fontPaths;
    final FontSettingsFragment fragment;

    FontSelectedListener(FontSettingsFragment fontSettingsFragment, List list, List list2) {
        this.fragment = fontSettingsFragment;
        this.fontNames = list;
        this.fontPaths = list2;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Each position yields one entry from each list, and the entry from fontNames is the one
        // loaded below as an asset path.
        String path = (String) this.fontNames.get(position);
        String name = (String) this.fontPaths.get(position);
        this.fragment.selectedFont = new FontSettingsFragment.FontInfo(name, path);
        // The default font is built in, not an asset (as in FontSettingsFragment.loadSavedSettings).
        Typeface fromAsset = path.equals("fonts/SourceCodePro-Medium.ttf") ? null
                : Typeface.createFromAsset(this.fragment.getActivity().getAssets(), path);
        // fromAsset is null for the default font, so in that case the preview keeps its current
        // typeface.
        if (fromAsset != null) {
            this.fragment.terminalPreview.setTypeface(fromAsset);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
