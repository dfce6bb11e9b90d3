/*
 * Keeps a label in step with a seek bar and stores the chosen position as an int preference under
 * the owner's preferenceKey once the user lets go.
 */
package com.server.auditor.ssh.client.transfer.dialogs;

import android.widget.SeekBar;
import android.widget.TextView;

import com.server.auditor.ssh.client.app.AppPreferences;

class SeekBarPreferenceListener implements SeekBar.OnSeekBarChangeListener {

    final ActionDialogs owner;
    final AppPreferences preferences;
    final TextView valueText;
    final String[] labels;

    SeekBarPreferenceListener(final ActionDialogs owner,
                              final AppPreferences preferences,
                              final TextView valueText,
                              final String[] labels) {
        this.owner = owner;
        this.preferences = preferences;
        this.valueText = valueText;
        this.labels = labels;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress indexes labels directly, so labels needs one entry for each step from 0 to the
        // bar's max; for example, a max of 3 needs four labels.
        valueText.setText(labels[progress]);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // do nothing
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Saving only when tracking stops writes one value per drag instead of one value per
        // progress step.
        preferences.edit().putInt(owner.preferenceKey, seekBar.getProgress())
                .commit();
    }

}
