/*
 * Receives the checked flag and item id whenever an item's selection changes.
 */
package com.server.auditor.ssh.client.groups;

public interface SelectionCallback {
    void onSelectionChanged(boolean checked, long id);
}
