package com.server.auditor.ssh.client.fragments.snippets;

/** What the snippet list's host does for it: after a delete, and to open an editor. */
public interface SnippetsCallback {
    void onItemsDeleted();

    void editSnippet(long snippetId);

    void editPortKnocking(long portKnockingId);
}
