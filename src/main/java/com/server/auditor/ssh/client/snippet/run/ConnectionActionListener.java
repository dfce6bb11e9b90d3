package com.server.auditor.ssh.client.snippet.run;

import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.BaseConnection;

/**
 * What the open connections screen asks its host to do with a connection.
 */
public interface ConnectionActionListener {
    void onConnectionClick(ActiveConnection connection, int sessionId);

    void onConnect(BaseConnection connection);

    void onDuplicate(BaseConnection connection);

    void onAddToHost(BaseConnection connection);

    void onDelete(long[] connectionIds);
}
