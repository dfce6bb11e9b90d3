package com.server.auditor.ssh.client.widget.editors;

import com.server.auditor.ssh.client.settings.terminal.ItemPickerFragment;
import com.server.auditor.ssh.client.ui.suggestions.bonjour.items.HostItem;

/**
 * The listener is raw, so the item arrives as Object and is cast to HostItem. Any other type
 * throws ClassCastException.
 */
public final class HostnameSelectionCallback implements ItemPickerFragment.SelectionListener {

    private final HostnameEditorLayout layout;

    public HostnameSelectionCallback(HostnameEditorLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onItemSelected(Object item) {
        HostnameEditorLayout.onConnectionParsed(layout, (HostItem) item);
    }
}
