/*
 * Callback for a tap on a side panel list row, by position.
 */
package com.server.auditor.ssh.client.ssh.terminal.sidepanel;

public interface ItemClickListener {
    void onItemClick(int position);
}
