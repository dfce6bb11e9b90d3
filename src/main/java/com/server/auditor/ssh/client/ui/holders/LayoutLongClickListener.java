/*
 * Long-click listener for a row's main area that defers to the holder's onItemLongClicked. Its
 * result is returned unchanged, so the long click counts as handled only when that method says so.
 */
package com.server.auditor.ssh.client.ui.holders;

import android.view.View;

import com.server.auditor.ssh.client.groups.ItemActionListener;

public final class LayoutLongClickListener implements View.OnLongClickListener {

    private final CheckableViewHolder holder;
    private final ItemActionListener listener;

    public LayoutLongClickListener(CheckableViewHolder holder, ItemActionListener listener) {
        this.holder = holder;
        this.listener = listener;
    }

    @Override
    public final boolean onLongClick(View view) {
        return holder.onItemLongClicked(listener, view);
    }
}
