/*
 * Forwards a chaining host reported through the ChainingHostsFragment listener to the editor
 * layout's storeChainingHost. The callback keeps no state of its own.
 */
package com.server.auditor.ssh.client.widget.editors;

import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.ui.chaining.ChainingHostsFragment;

public final class ChainingHostSelectionCallback implements ChainingHostsFragment.ChainingHostListener {

    private final ChainingHostsEditorLayout layout;

    public ChainingHostSelectionCallback(ChainingHostsEditorLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onChainingHostChanged(ChainingHost host) {
        layout.storeChainingHost(host);
    }
}
