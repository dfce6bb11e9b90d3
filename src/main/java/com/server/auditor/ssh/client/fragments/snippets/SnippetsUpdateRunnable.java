/*
 * Runnable whose run calls hideBottomPanel on the SnippetHostSelectionFragment given at
 * construction, so the call can be deferred.
 */
package com.server.auditor.ssh.client.fragments.snippets;

public final class SnippetsUpdateRunnable implements Runnable {
  private final SnippetHostSelectionFragment owner;

  public SnippetsUpdateRunnable(SnippetHostSelectionFragment snippetHostSelectionFragment) {
    this.owner = snippetHostSelectionFragment;
  }

  @Override
  public final void run() {
    owner.hideBottomPanel();
  }
}
