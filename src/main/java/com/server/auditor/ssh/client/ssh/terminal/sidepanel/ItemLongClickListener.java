/*
 * Callback for a long press on a side panel list row, by position.
 */
package com.server.auditor.ssh.client.ssh.terminal.sidepanel;

public interface ItemLongClickListener {
    boolean onItemLongClick(int position);
}
