package com.server.auditor.ssh.client.interfaces;

/** Deletes rows by their local ids. */
public interface DeleteCallback {
    void onItemDeleted(long itemId);

    void deleteItems(long[] itemIds);
}
