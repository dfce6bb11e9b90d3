/*
 * Click listener that calls the static PortKnockingProgressFragment.finishView, passing the
 * fragment captured at construction and the clicked view.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.view.View;

public final class SnippetsToolbarClickListener implements View.OnClickListener {
  private final PortKnockingProgressFragment owner;

  public SnippetsToolbarClickListener(PortKnockingProgressFragment portKnockingProgressFragment) {
    this.owner = portKnockingProgressFragment;
  }

  @Override
  public final void onClick(View view) {
    PortKnockingProgressFragment.finishView(owner, view);
  }
}
