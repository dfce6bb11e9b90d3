/*
 * Forwards a cancel from the connect-progress dialog to the SFTP file callback, passing along the
 * connection and pane captured at construction. It holds no state beyond those three references.
 */
package com.server.auditor.ssh.client.sftp.fragments;

import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.transfer.dialogs.ConnectProgressFragment;

public final class ConnectionCancelListener implements ConnectProgressFragment.CancelListener {
    private final SftpFragment.FileCallback callback;
    private final Connection connection;
    private final SftpFileSystemFragment panel;

    public ConnectionCancelListener(SftpFragment.FileCallback callback, Connection connection, SftpFileSystemFragment panel) {
        this.callback = callback;
        this.connection = connection;
        this.panel = panel;
    }

    @Override
    public final void onCancel() {
        callback.onConnectionCancel(connection, panel);
    }
}
