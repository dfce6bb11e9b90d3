/*
 * Captures a connection and a listener so that SftpSessionProvider.openLocalSftpManager can be
 * posted as a Runnable. It is then invoked later with exactly these values.
 */
package com.server.auditor.ssh.client.sftp.transfer;

import com.server.auditor.ssh.client.models.connections.Connection;

/** Opens the device's own file manager on the UI thread. */
final class LocalSftpConnectRunnable implements Runnable {
    private final SftpSessionProvider provider;
    private final Connection connection;
    /**
     * Passed through untouched to the provider.
     */
    private final SftpConnectionListener listener;

    LocalSftpConnectRunnable(SftpSessionProvider provider, Connection connection, SftpConnectionListener listener) {
        this.provider = provider;
        this.connection = connection;
        this.listener = listener;
    }

    @Override
    public void run() {
        provider.openLocalSftpManager(connection, listener);
    }
}
