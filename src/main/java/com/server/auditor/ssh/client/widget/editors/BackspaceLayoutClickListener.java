package com.server.auditor.ssh.client.widget.editors;

import android.view.View;

/**
 * A click anywhere on the row toggles its checkbox.
 */
class BackspaceLayoutClickListener implements View.OnClickListener {
    final BackspaceTypeEditorLayout owner;

    BackspaceLayoutClickListener(BackspaceTypeEditorLayout owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.backspaceCheckBox.toggle();
    }
}
