/*
 * Passes each emitted value to SnippetsFragment.setRefreshing. Because the raw Observer type is
 * used, every value is cast to Boolean first.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import androidx.lifecycle.Observer;

public final class SnippetLiveDataObserver implements Observer {
  private final SnippetsFragment fragment;

  public SnippetLiveDataObserver(SnippetsFragment snippetsFragment) {
    this.fragment = snippetsFragment;
  }

  @Override
  public final void onChanged(Object obj) {
    fragment.setRefreshing((Boolean) obj);
  }
}
