/*
 * Click listener that calls the static SnippetHostSelectionFragment.onRunClicked, passing the
 * fragment captured at construction and the clicked view.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.view.View;

public final class SnippetsAddClickListener implements View.OnClickListener {
  private final SnippetHostSelectionFragment owner;

  public SnippetsAddClickListener(SnippetHostSelectionFragment snippetHostSelectionFragment) {
    this.owner = snippetHostSelectionFragment;
  }

  @Override
  public final void onClick(View view) {
    SnippetHostSelectionFragment.onRunClicked(owner, view);
  }
}
