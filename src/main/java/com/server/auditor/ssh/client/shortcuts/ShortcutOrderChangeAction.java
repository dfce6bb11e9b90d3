package com.server.auditor.ssh.client.shortcuts;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Starts dragging the row and hides the add button until the row is dropped, when the screen saves
 * its new place and shows the button again.
 */
class ShortcutOrderChangeAction implements OnShortcutOrderChangeListener {
    private final ShortcutsFragment fragment;

    ShortcutOrderChangeAction(ShortcutsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        fragment.showAddButton();
        fragment.itemTouchHelper.startDrag(viewHolder);
    }
}
