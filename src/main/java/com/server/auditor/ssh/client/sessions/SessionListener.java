package com.server.auditor.ssh.client.sessions;

import core.client.api.connection.ssh.session.SshSessionBase;

/**
 * Told how connecting a session ended; called on the connecting thread.
 */
public interface SessionListener {

    void onSessionConnectFailed(int errorCode);

    void onSessionConnected(SshSessionBase session);

    void onSessionDisconnected(SshSessionBase session);
}
