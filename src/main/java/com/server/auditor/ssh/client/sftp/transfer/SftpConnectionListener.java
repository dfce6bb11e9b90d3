/*
 * Callbacks for opening a file session: ready, a usable manager, or a failure message.
 */
package com.server.auditor.ssh.client.sftp.transfer;

public interface SftpConnectionListener {
    void onConnectionReady();

    void onManagerReady(AbstractSftpFileManager manager);

    void onConnectionFailed(String message);
}
