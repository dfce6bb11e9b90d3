/*
 * Picker listener that sets the chosen SnippetItem as the layout's startup snippet, passing the
 * fixed arguments false, true and an empty string. It then pops one entry off the back stack of
 * the layout's fragment manager.
 */
package com.server.auditor.ssh.client.widget.editors;

import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.settings.terminal.ItemPickerFragment;

class SnippetSelectionCallback implements ItemPickerFragment.SelectionListener<SnippetItem> {

    final SnippetEditorLayout snippetLayout;

    SnippetSelectionCallback(SnippetEditorLayout snippetEditorLayout) {snippetLayout = snippetEditorLayout;}

    @Override
    public void select(SnippetItem item) {
        snippetLayout.setStartupSnippet(item, false, true, "");
        snippetLayout.fragmentManager.popBackStack();
    }
}
