/*
 * Delivers a ready SftpManager to the owning listener's callback; posted with runOnUiThread, so
 * onManagerReady runs on the main thread.
 */
package com.server.auditor.ssh.client.sftp.transfer;

import com.crystalnix.termius.libtermius.wrappers.sftp.SftpManager;

class SessionReadyRunnable implements Runnable {
    final SessionConnectListener owner;
    final SftpManager manager;

    SessionReadyRunnable(SessionConnectListener owner, SftpManager manager) {
        this.owner = owner;
        this.manager = manager;
    }

    @Override
    public void run() {
        owner.callback.onManagerReady(manager);
    }
}
