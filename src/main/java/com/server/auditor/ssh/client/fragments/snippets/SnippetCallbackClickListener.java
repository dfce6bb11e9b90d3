package com.server.auditor.ssh.client.fragments.snippets;

import android.view.View;

import com.server.auditor.ssh.client.groups.BaseListFragment;

/**
 * Forwards a click to the fragment's onFabMenuButtonClick, passing the callback fixed at construction
 * and the clicked view.
 */
public final class SnippetCallbackClickListener implements View.OnClickListener {
  private final SnippetsFragment fragment;
  private final BaseListFragment.Callback callback;

  public SnippetCallbackClickListener(SnippetsFragment snippetsFragment, BaseListFragment.Callback snippetCallback) {
    this.fragment = snippetsFragment;
    this.callback = snippetCallback;
  }

  @Override
  public final void onClick(View view) {
    fragment.onFabMenuButtonClick(callback, view);
  }
}
