package com.server.auditor.ssh.client.shortcuts;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Told when a shortcut row's handle is touched, so the row can be dragged to a new place.
 */
public interface OnShortcutOrderChangeListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
