/*
 * Turns SSH session events into SFTP connection results for a listener. A successful connect wraps
 * the session in an SftpManager tied to the connection and the provider's terminal session, then
 * delivers it on the UI thread. A failed connect and a later disconnect both report the same
 * localized failure message.
 */
package com.server.auditor.ssh.client.sftp.transfer;

import com.crystalnix.termius.libtermius.wrappers.sftp.FileSystemSession;
import com.crystalnix.termius.libtermius.wrappers.sftp.SftpManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.sessions.SessionListener;
import com.server.auditor.ssh.client.models.connections.Connection;
import core.client.api.connection.ssh.session.SshSessionBase;

class SessionConnectListener implements SessionListener {
    /**
     * Supplies the activity used for strings and UI-thread posting, and the terminal session given
     * to each new manager.
     */
    final SftpSessionProvider outer;
    final Connection connection;
    final SftpConnectionListener callback;

    SessionConnectListener(SftpSessionProvider outer, Connection connection, SftpConnectionListener listener) {
        this.outer = outer;
        this.connection = connection;
        this.callback = listener;
    }

    @Override
    public void onSessionConnectFailed(int errorCode) {
        // The error code is not passed on, since every failure maps to one message, and this
        // callback runs on whatever thread calls it.
        callback.onConnectionFailed(outer.activity.getString(R.string.toast_wireless_connecint_failed));
    }

    @Override
    public void onSessionConnected(SshSessionBase session) {
        // The cast assumes the connected session is a FileSystemSession; any other SshSessionBase
        // throws ClassCastException here.
        SftpManager manager = new SftpManager((FileSystemSession) session,
                connection.getId(), connection, outer.terminalSession);
        outer.activity.runOnUiThread(new SessionReadyRunnable(this, manager));
    }

    @Override
    public void onSessionDisconnected(SshSessionBase session) {
        this.callback.onConnectionFailed(outer.activity.getString(R.string.toast_wireless_connecint_failed));
    }
}
