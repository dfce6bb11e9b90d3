/*
 * Mirrors the vibration box into the dialog's vibrationFlag, which the OK handler reports later;
 * it touches no other view.
 */
package com.server.auditor.ssh.client.utils.dialogs;

import android.widget.CompoundButton;

final class BellVibrationChangeListener implements CompoundButton.OnCheckedChangeListener {

    private final BellSettingsDialog dialog;

    BellVibrationChangeListener(BellSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        dialog.vibrationFlag = isChecked;
    }
}
