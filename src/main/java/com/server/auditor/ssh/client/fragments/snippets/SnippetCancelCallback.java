/*
 * Callback whose onAction calls onNewPortKnockingClick on the SnippetsFragment it was given at
 * construction, and does nothing else.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import com.server.auditor.ssh.client.groups.BaseListFragment;

public final class SnippetCancelCallback implements BaseListFragment.Callback {
  private final SnippetsFragment fragment;

  public SnippetCancelCallback(SnippetsFragment snippetsFragment) {
    this.fragment = snippetsFragment;
  }

  @Override
  public final void onAction() {
    fragment.onNewPortKnockingClick();
  }
}
