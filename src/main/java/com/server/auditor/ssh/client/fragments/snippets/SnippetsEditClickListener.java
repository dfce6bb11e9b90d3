/*
 * Click listener that calls the static SnippetHostSelectionFragment.onRestoreClicked, passing the
 * fragment captured at construction and the clicked view.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.view.View;

public final class SnippetsEditClickListener implements View.OnClickListener {
  private final SnippetHostSelectionFragment owner;

  public SnippetsEditClickListener(SnippetHostSelectionFragment snippetHostSelectionFragment) {
    this.owner = snippetHostSelectionFragment;
  }

  @Override
  public final void onClick(View view) {
    SnippetHostSelectionFragment.onRestoreClicked(owner, view);
  }
}
