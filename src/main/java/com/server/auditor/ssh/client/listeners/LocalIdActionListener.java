package com.server.auditor.ssh.client.listeners;

/** An action on list rows, given by their local database ids. */
public interface LocalIdActionListener {
    void onItemAction(long id);

    void onItemsAction(long[] ids);
}
