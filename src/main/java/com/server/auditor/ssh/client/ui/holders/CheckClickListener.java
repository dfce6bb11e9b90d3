/*
 * Click listener for a row's check area. Each tap goes, with the view, to onFlipClicked of its
 * holder, along with the ItemActionListener it was built with.
 */
package com.server.auditor.ssh.client.ui.holders;

import android.view.View;

import com.server.auditor.ssh.client.groups.ItemActionListener;

public final class CheckClickListener implements View.OnClickListener {

    private final CheckableViewHolder holder;
    private final ItemActionListener listener;

    public CheckClickListener(CheckableViewHolder holder, ItemActionListener listener) {
        this.holder = holder;
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        holder.onFlipClicked(listener, view);
    }
}
