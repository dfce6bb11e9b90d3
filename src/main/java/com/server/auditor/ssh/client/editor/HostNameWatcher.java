/*
 * Text watcher for the hostname field that invalidates the options menu on each change, so the
 * save icon's dimming follows isInputEmpty.
 */
package com.server.auditor.ssh.client.editor;

import com.server.auditor.ssh.client.utils.SimpleTextWatcher;

class HostNameWatcher extends SimpleTextWatcher {
    final HostEditorFragment owner;

    HostNameWatcher(HostEditorFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        owner.getActivity().invalidateOptionsMenu();
    }
}
