/*
 * Runnable that, when run, asks the stored pane connection listener to reset the session of the
 * stored file-system pane.
 */
package com.server.auditor.ssh.client.sftp.fragments;

public final class ActionRunnableB implements Runnable {
    private final PaneConnectionListener handler;
    private final SftpFileSystemFragment panel;

    public ActionRunnableB(PaneConnectionListener handler, SftpFileSystemFragment panel) {
        this.handler = handler;
        this.panel = panel;
    }

    @Override
    public final void run() {
        handler.resetSession(panel);
    }
}
