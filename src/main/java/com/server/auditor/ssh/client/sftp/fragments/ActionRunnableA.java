/*
 * Runnable that, when run, asks the stored pane connection listener to update the session of the
 * stored file-system pane.
 */
package com.server.auditor.ssh.client.sftp.fragments;

public final class ActionRunnableA implements Runnable {
    private final PaneConnectionListener handler;
    private final SftpFileSystemFragment panel;

    public ActionRunnableA(PaneConnectionListener handler, SftpFileSystemFragment panel) {
        this.handler = handler;
        this.panel = panel;
    }

    @Override
    public final void run() {
        handler.updateSession(panel);
    }
}
