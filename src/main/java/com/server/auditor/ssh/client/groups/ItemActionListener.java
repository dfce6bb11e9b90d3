/*
 * Contract for item click, check and long-click events by position, each of which gets a
 * SelectionCallback for reporting changes.
 */
package com.server.auditor.ssh.client.groups;

public interface ItemActionListener {
    void onItemClick(int i, SelectionCallback callback);

    boolean onItemCheck(int i, SelectionCallback callback);

    boolean onItemLongClick(int i, SelectionCallback callback);
}
