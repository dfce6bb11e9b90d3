/*
 * Maps the seek bar to a terminal font size and keeps FontSettingsFragment in step. Each move
 * updates the size label and the preview, records the size or null when it equals the default, and
 * toggles the default-size button to match.
 */
package com.server.auditor.ssh.client.settings.terminal;

import android.widget.SeekBar;
import android.widget.TextView;

class TextSizeChangeListener implements SeekBar.OnSeekBarChangeListener {
    final FontSettingsFragment fragment;
    final TextView sizeLabel;

    TextSizeChangeListener(FontSettingsFragment fontSettingsFragment, TextView textView) {
        this.fragment = fontSettingsFragment;
        this.sizeLabel = textView;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 0 stands for size 2, so progress 10 gives a font size of 12.
        int fontSize = progress + 2;
        // intValue unboxes defaultFontSize, so it must be set before the bar moves; with a default
        // of 12, progress 10 stores null and disables the button.
        if (fontSize == this.fragment.defaultFontSize.intValue()) {
            this.fragment.fontSize = null;
            this.fragment.defaultFontButton.setEnabled(false);
        } else {
            this.fragment.fontSize = fontSize;
            this.fragment.defaultFontButton.setEnabled(true);
        }
        this.sizeLabel.setText(String.valueOf(fontSize));
        this.fragment.terminalPreview.setTextSize(fontSize);
        this.fragment.terminalPreview.invalidate();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
