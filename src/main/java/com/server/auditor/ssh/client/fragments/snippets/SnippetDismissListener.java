package com.server.auditor.ssh.client.fragments.snippets;

/** A target picker's run panel: shown while targets are selected, dismissed after. */
public interface SnippetDismissListener {
    void onShow();

    void onDismiss();
}
