/*
 * Click listener bound to one port-knocking host row. Each click goes back to that row's view
 * holder through notifyClick, along with the item action listener fixed at construction and the
 * clicked view.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.view.View;

import com.server.auditor.ssh.client.groups.ItemActionListener;

public final class SnippetHolderClickListener implements View.OnClickListener {
  private final PortKnockingHostsAdapter.PortKnockingHostViewHolder holder;
  private final ItemActionListener item;

  public SnippetHolderClickListener(PortKnockingHostsAdapter.PortKnockingHostViewHolder portKnockingHostViewHolder, ItemActionListener itemActionListener) {
    this.holder = portKnockingHostViewHolder;
    this.item = itemActionListener;
  }

  @Override
  public final void onClick(View view) {
    holder.notifyClick(item, view);
  }
}
