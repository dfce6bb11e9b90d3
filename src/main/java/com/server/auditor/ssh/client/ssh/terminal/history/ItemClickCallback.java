/*
 * Tap handler for history rows. In selection mode a tap toggles the row and closes the action mode
 * once nothing stays selected; otherwise the tapped SnippetItem goes to the fragment's listener.
 */
package com.server.auditor.ssh.client.ssh.terminal.history;

import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel.ItemClickListener;

class ItemClickCallback implements ItemClickListener {
    final CommandHistoryFragment fragment;

    ItemClickCallback(CommandHistoryFragment commandHistoryFragment) {
        this.fragment = commandHistoryFragment;
    }

    @Override
    public void onItemClick(int position) {
        if (this.fragment.inSelectionMode) {
            // Any tap in selection mode drops a pending selection request, so the long-click
            // callback no longer keeps an empty action mode open because of it.
            this.fragment.selectionRequested = false;
            this.fragment.adapter.toggleSelection(position);
            this.fragment.adapter.notifyItemChanged(position);
            if (this.fragment.adapter.getSelectedItemCount() == 0) {
                this.fragment.actionMode.finish();
                this.fragment.adapter.clearSelections();
                return;
            }
            this.fragment.actionMode.invalidate();
            return;
        }
        SnippetItem item = this.fragment.adapter.getItem(position);
        if (this.fragment.listener != null) {
            this.fragment.listener.onSnippetSelected(item);
        }
    }
}
