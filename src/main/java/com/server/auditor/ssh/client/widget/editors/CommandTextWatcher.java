package com.server.auditor.ssh.client.widget.editors;

import com.server.auditor.ssh.client.utils.SimpleTextWatcher;

/**
 * A command typed by the user (the field has focus) that differs from the loaded one turns saving
 * back on.
 */
class CommandTextWatcher extends SimpleTextWatcher {
    final MoshEditorLayout owner;

    CommandTextWatcher(MoshEditorLayout owner) {
        this.owner = owner;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (owner.mergeFlag && !s.toString().equals(owner.previousCommand)) {
            owner.shouldSave = true;
        }
    }
}
