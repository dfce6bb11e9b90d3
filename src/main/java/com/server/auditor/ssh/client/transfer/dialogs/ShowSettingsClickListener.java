/*
 * Saves the two file-list checkboxes, hidden settings and more info, to preferences when the
 * dialog button is pressed, and calls the wrapped listener only if either value changed.
 */
package com.server.auditor.ssh.client.transfer.dialogs;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.server.auditor.ssh.client.app.AppPreferences;

class ShowSettingsClickListener implements DialogInterface.OnClickListener {

    final ActionDialogs owner;
    final AppPreferences preferences;
    final CheckBox hiddenSettingsBox;
    final CheckBox moreInfoBox;
    final DialogInterface.OnClickListener listener;

    ShowSettingsClickListener(final ActionDialogs owner,
                              final AppPreferences preferences,
                              final CheckBox hiddenSettingsBox,
                              final CheckBox moreInfoBox,
                              final DialogInterface.OnClickListener listener) {
        this.owner = owner;
        this.preferences = preferences;
        this.hiddenSettingsBox = hiddenSettingsBox;
        this.moreInfoBox = moreInfoBox;
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Both stored values default to true, so on a first run with both boxes checked the press
        // counts as no change.
        boolean oldHiddenSettings = preferences.getBoolean("show_hidden_settings", true);
        boolean oldMoreInfoSettings = preferences.getBoolean("more_info_for_files", true);
        if (oldHiddenSettings == hiddenSettingsBox.isChecked()
                && oldMoreInfoSettings == moreInfoBox.isChecked()) {
            // The early return skips both the write and the callback, so the wrapped listener
            // hears only about real changes.
            return;
        }

        // Both keys are written in one edit, even when only one box changed.
        preferences.edit()
                .putBoolean("show_hidden_settings", hiddenSettingsBox.isChecked())
                .putBoolean("more_info_for_files", moreInfoBox.isChecked())
                .apply();

        listener.onClick(dialog, which);
    }

}
