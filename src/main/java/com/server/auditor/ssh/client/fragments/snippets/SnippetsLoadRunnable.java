/*
 * Runnable whose run calls the static SnippetHostSelectionFragment.restoreSelection for the
 * fragment given at construction, so the call can be deferred.
 */
package com.server.auditor.ssh.client.fragments.snippets;

public final class SnippetsLoadRunnable implements Runnable {
  private final SnippetHostSelectionFragment owner;

  public SnippetsLoadRunnable(SnippetHostSelectionFragment snippetHostSelectionFragment) {
    this.owner = snippetHostSelectionFragment;
  }

  @Override
  public final void run() {
    SnippetHostSelectionFragment.restoreSelection(owner);
  }
}
