package com.server.auditor.ssh.client.fragments.snippets;

import android.view.View;

import com.server.auditor.ssh.client.identity.ui.SelectionFragment.SnippetCallback;

/**
 * Forwards a click to the fragment's onFabButtonClick, passing the callback fixed at construction
 * and the clicked view.
 */
public final class SnippetCallbackClickListener implements View.OnClickListener {
  private final SnippetsFragment fragment;
  private final SnippetCallback callback;

  public SnippetCallbackClickListener(SnippetsFragment snippetsFragment, SnippetCallback snippetCallback) {
    this.fragment = snippetsFragment;
    this.callback = snippetCallback;
  }

  @Override
  public final void onClick(View view) {
    fragment.onFabButtonClick(callback, view);
  }
}
