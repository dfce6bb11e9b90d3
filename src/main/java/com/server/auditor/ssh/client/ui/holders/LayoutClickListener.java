/*
 * Click listener for a row's main area. Each tap goes, with the view, to the holder's
 * onItemClicked along with the ItemActionListener it was built with.
 */
package com.server.auditor.ssh.client.ui.holders;

import android.view.View;

import com.server.auditor.ssh.client.groups.ItemActionListener;

public final class LayoutClickListener implements View.OnClickListener {

    private final CheckableViewHolder holder;
    private final ItemActionListener listener;

    public LayoutClickListener(CheckableViewHolder holder, ItemActionListener listener) {
        this.holder = holder;
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        holder.onItemClicked(listener, view);
    }
}
