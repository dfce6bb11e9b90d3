/*
 * Long-click listener for the history list that toggles the pressed row's selection and enters
 * selection mode through the fragment.
 */
package com.server.auditor.ssh.client.ssh.terminal.history;

import com.server.auditor.ssh.client.ssh.terminal.sidepanel.ItemLongClickListener;

class HistoryPanelSelectionCallback implements ItemLongClickListener {
    final CommandHistoryFragment fragment;

    HistoryPanelSelectionCallback(CommandHistoryFragment commandHistoryFragment) {
        this.fragment = commandHistoryFragment;
    }

    @Override
    public boolean onItemLongClick(int position) {
        this.fragment.adapter.toggleSelection(position);
        this.fragment.adapter.notifyItemChanged(position);
        this.fragment.startSelection();
        // The action mode is kept and refreshed while rows stay selected or a selection was
        // requested, and the request flag is reset so it counts only once; otherwise the mode ends
        // and all selections clear.
        if (this.fragment.adapter.getSelectedItemCount() != 0 || this.fragment.selectionRequested) {
            this.fragment.actionMode.invalidate();
            this.fragment.selectionRequested = false;
        } else {
            this.fragment.actionMode.finish();
            this.fragment.adapter.clearSelections();
        }
        return true;
    }
}
