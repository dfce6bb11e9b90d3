package com.server.auditor.ssh.client.widget.editors;

import android.widget.CompoundButton;

/**
 * Writes the checkbox state into the edited model's backspace type.
 */
class BackspaceCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final BackspaceTypeEditorLayout owner;

    BackspaceCheckedListener(BackspaceTypeEditorLayout owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        owner.onBackspaceChecked(isChecked);
    }
}
