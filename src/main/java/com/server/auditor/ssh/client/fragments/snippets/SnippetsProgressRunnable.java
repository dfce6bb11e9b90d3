/*
 * Runnable whose run calls showBottomPanel on the SnippetHostSelectionFragment given at
 * construction, so the call can be deferred.
 */
package com.server.auditor.ssh.client.fragments.snippets;

public final class SnippetsProgressRunnable implements Runnable {
  private final SnippetHostSelectionFragment owner;

  public SnippetsProgressRunnable(SnippetHostSelectionFragment snippetHostSelectionFragment) {
    this.owner = snippetHostSelectionFragment;
  }

  @Override
  public final void run() {
    owner.showBottomPanel();
  }
}
