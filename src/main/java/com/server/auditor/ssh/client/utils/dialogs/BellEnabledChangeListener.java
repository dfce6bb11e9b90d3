package com.server.auditor.ssh.client.utils.dialogs;

import android.widget.CompoundButton;

/**
 * The bell box: keeps its flag and enables the vibration and sound boxes only while it is on.
 */
final class BellEnabledChangeListener implements CompoundButton.OnCheckedChangeListener {

    private final BellSettingsDialog dialog;

    BellEnabledChangeListener(BellSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        dialog.enabledFlag = isChecked;
        dialog.vibrationBox.setEnabled(isChecked);
        dialog.soundBox.setEnabled(isChecked);
    }
}
