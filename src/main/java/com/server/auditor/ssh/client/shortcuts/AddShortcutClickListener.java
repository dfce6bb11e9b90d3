package com.server.auditor.ssh.client.shortcuts;

import android.view.View;

/**
 * The add button opens the dialog that creates a shortcut.
 */
class AddShortcutClickListener implements View.OnClickListener {
    private final ShortcutsFragment fragment;

    AddShortcutClickListener(ShortcutsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.showAddGroupDialog();
    }
}
