/*
 * Text watcher for the group name that invalidates the activity's options menu on each change, so
 * the save icon is redrawn.
 */
package com.server.auditor.ssh.client.editor;

import com.server.auditor.ssh.client.utils.SimpleTextWatcher;

class GroupNameWatcher extends SimpleTextWatcher {
    final GroupEditorFragment owner;

    GroupNameWatcher(GroupEditorFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        owner.getActivity().invalidateOptionsMenu();
    }
}
