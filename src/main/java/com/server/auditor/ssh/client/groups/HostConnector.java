/*
 * Acts on hosts chosen by local id. A single id loads the host model and passes it to the abstract
 * connectHost, while an id array removes those connections and starts a full sync.
 * handleConnection either closes an existing disconnected terminal session for the host or opens
 * the connection's last active session. It then reports through ConnectionCallback, giving back an
 * id only when no connection was supplied.
 */
package com.server.auditor.ssh.client.groups;

import android.content.Context;

import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.crystalnix.termius.libtermius.wrappers.TerminalConnectionManager;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.listeners.ConnectionOpener;
import com.server.auditor.ssh.client.listeners.LocalIdActionListener;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.terminal.connection.TerminalConnectionHolder;
import com.server.auditor.ssh.client.utils.connections.ConnectionRemover;

public abstract class HostConnector implements LocalIdActionListener {
    private final ConnectionCallback callback;
    private final ConnectionRemover connectionRemover;
    private final ConnectionOpener connectionOpener;
    private Context context;
    private HostsDBAdapter hostsAdapter;

    public interface ConnectionCallback {
        void onComplete(Long l);
    }

    public abstract void connectHost(long j, Host host);

    @Override // com.server.auditor.ssh.client.listeners.LocalIdActionListener
    public void onItemAction(long j) {
        connectHost(j, this.hostsAdapter.getApplicationModel(j));
    }

    public void openConnection(Connection connection) {
        this.connectionOpener.open(connection);
    }

    public HostConnector(Context context, ConnectionCallback connectionCallback, ConnectionRemover connectionRemover, ConnectionOpener connectionOpener, HostsDBAdapter hostsDBAdapter) {
        this.context = context;
        this.callback = connectionCallback;
        this.connectionRemover = connectionRemover;
        this.connectionOpener = connectionOpener;
        this.hostsAdapter = hostsDBAdapter;
    }

    /**
     * Scans every active terminal connection whose host id equals this host's id and keeps the id
     * of one whose holder has no session or a session that is not connected. The loop never stops
     * early, so with several matches the last one found wins. Connection ids are narrowed to int
     * for the holder lookup.
     */
    private Long findDisconnectedConnectionId(Host host) {
        Long l = null;
        for (ActiveConnection activeConnection : SessionManager.getInstance().getActiveTerminalConnection()) {
            if (activeConnection.getHostId() != null && activeConnection.getHostId().equals(host.getId())) {
                TerminalConnectionHolder terminalConnectionHolder = SessionManager.getInstance().getTerminalConnectionHolder((int) activeConnection.getId());
                if (terminalConnectionHolder != null && (terminalConnectionHolder.getSession() == null || !terminalConnectionHolder.getSession().isConnected())) {
                    l = Long.valueOf(activeConnection.getId());
                }
            }
        }
        return l;
    }

    public void handleConnection(Connection connection, long j) {
        Long l = null;
        // A null connection short-circuits: the callback receives the given id instead of null,
        // and no session work happens.
        if (connection == null) {
            this.callback.onComplete(Long.valueOf(j));
            return;
        }
        if (connection instanceof Host) {
            l = findDisconnectedConnectionId((Host) connection);
        }
        // A stale session for this host is disconnected rather than a new one opened; only when
        // none exists is the last active session for the connection opened.
        if (l != null) {
            SessionManager.getInstance().disconnectTerminalSession(l.intValue(), true);
        } else {
            TerminalConnectionManager.openLastActiveTerminalSession(this.context, connection);
        }
        this.callback.onComplete(null);
    }

    @Override // com.server.auditor.ssh.client.listeners.LocalIdActionListener
    public void onItemsAction(long[] ids) {
        for (long j : ids) {
            // Minus one is skipped; every other id is narrowed to int before removal.
            if (j != -1) {
                this.connectionRemover.remove((int) j);
            }
        }
        // The callback fires before the sync starts, and it gets null because there is no single
        // id to report.
        this.callback.onComplete(null);
        App.getInstance().getSyncServiceHelper().startFullSync();
    }
}
