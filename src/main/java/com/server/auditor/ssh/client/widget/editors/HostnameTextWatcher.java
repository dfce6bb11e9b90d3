/*
 * Reports each hostname edit to the layout's chainStateListener: whether the host is valid, plus
 * the typed text when it is valid or an empty string when it is not.
 */
package com.server.auditor.ssh.client.widget.editors;

import com.server.auditor.ssh.client.utils.SimpleTextWatcher;

class HostnameTextWatcher extends SimpleTextWatcher {
    final HostnameEditorLayout editorLayout;

    HostnameTextWatcher(HostnameEditorLayout editorLayout) {
        this.editorLayout = editorLayout;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        editorLayout.chainStateListener.onChainStateChanged(editorLayout.isValidHostname(), editorLayout.isValidHostname() ? String.valueOf(s) : "");
    }
}
