/*
 * Runnable whose run calls checkCompletion on the PortKnockingProgressFragment given at
 * construction, so the call can be deferred.
 */
package com.server.auditor.ssh.client.fragments.snippets;

public final class SnippetsRefreshRunnable implements Runnable {
  private final PortKnockingProgressFragment owner;

  public SnippetsRefreshRunnable(PortKnockingProgressFragment portKnockingProgressFragment) {
    this.owner = portKnockingProgressFragment;
  }

  @Override
  public final void run() {
    owner.checkCompletion();
  }
}
