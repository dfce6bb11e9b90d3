/*
 * Runs on the UI thread when a transfer ends, and opens the editor only if the temp-copy edit flow
 * set mAwaitingEditResult.
 */
package com.server.auditor.ssh.client.sftp.transfer;

class TransferEndRunnable implements Runnable {

    final TransferProgressMonitor monitor;

    TransferEndRunnable(TransferProgressMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        if (monitor.owner.mAwaitingEditResult)
            monitor.owner.openFileInEditor(monitor.owner.mSftpFragment, null);
    }

}
