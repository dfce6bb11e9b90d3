/*
 * Mirrors the sound box into the dialog's soundFlag, which the OK handler reports later; it
 * touches no other view.
 */
package com.server.auditor.ssh.client.utils.dialogs;

import android.widget.CompoundButton;

final class BellSoundChangeListener implements CompoundButton.OnCheckedChangeListener {

    private final BellSettingsDialog dialog;

    BellSoundChangeListener(BellSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        dialog.soundFlag = isChecked;
    }
}
