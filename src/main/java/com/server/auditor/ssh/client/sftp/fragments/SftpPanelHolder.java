/*
 * Keeps a reference to one file-system pane as a session action listener; it declares no methods
 * itself.
 */
package com.server.auditor.ssh.client.sftp.fragments;

import com.server.auditor.ssh.client.sftp.transfer.SftpSessionActionListener;

class SftpPanelHolder implements SftpSessionActionListener {
    final SftpFileSystemFragment panel;

    SftpPanelHolder(SftpFileSystemFragment panel) {
        this.panel = panel;
    }
}
