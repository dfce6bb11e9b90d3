/*
 * Forwards a charset name picked in an ItemPickerFragment to CharsetEditorLayout.setCharset,
 * passing false and null as its other two arguments.
 */
package com.server.auditor.ssh.client.widget.editors;

import com.server.auditor.ssh.client.settings.terminal.ItemPickerFragment;

class CharsetSelectionHandler implements ItemPickerFragment.SelectionListener<String> {
    final CharsetEditorLayout layout;

    CharsetSelectionHandler(CharsetEditorLayout layout) {
        this.layout = layout;
    }

    @Override
    public void select(String charsetName) {
        layout.setCharset(charsetName, false, null);
    }
}
