/*
 * Routes history actions from HistoryFragment to the ConnectionCallback, the terminal session
 * manager and the last-connection table. A tap selects the connection as a UsedHost and then runs
 * the SSH key lookup; details go to onUsedHostSelected, and adding to hosts goes to onAddToHost.
 * Deletion removes local rows one by one and then posts a single HistoryUpdateEvent, which
 * HistoryFragment receives and answers by reloading its list.
 */
package com.server.auditor.ssh.client.history;

import android.content.Context;

import com.crystalnix.termius.libtermius.wrappers.TerminalConnectionManager;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.interfaces.ConnectionCallback;
import com.server.auditor.ssh.client.interfaces.DeleteCallback;
import com.server.auditor.ssh.client.models.UsedHost;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.utils.EventBus;

public class HistoryConnectionHandler implements DeleteCallback {

    public interface HistoryListener {

    }

    private final Context context;
    private final ConnectionCallback connectionCallback;

    private final HistoryListener historyListener;

    public HistoryConnectionHandler(final Context context,
                                    final ConnectionCallback connectionCallback,
                                    final HistoryListener historyListener) {
        this.context = context;
        this.connectionCallback = connectionCallback;
        this.historyListener = historyListener;
    }

    private void deleteLocalItem(long itemId) {
        App.getInstance().getLastConnectionDbAdapter().removeItemByLocalId(itemId);
    }

    /**
     * Only a connection that has SSH properties and no local path reaches getSshKey.
     */
    private void loadSshKey(Connection connection) {
        SshProperties sshProperties = connection.getSshProperties();
        LocalProperties localProperties = connection.getLocalProperties();
        if ((localProperties == null || localProperties.getLocalPath() == null)
                && sshProperties != null) {
            sshProperties.getSshKey();
        }
    }

    @Override
    public void onItemDeleted(long itemId) {
    }

    /** Opens the entry's details screen. */
    public void showDetails(UsedHost host) {
        connectionCallback.onUsedHostSelected(host);
    }

    public void addToHost(Connection connection) {
        connectionCallback.onAddToHost(connection);
    }

    public void onHistoryItemClick(Connection connection, long oldId) {
        // The connection must be a UsedHost, because it is cast before being passed on.
        connectionCallback.onConnectionSelected((UsedHost) connection);
        loadSshKey(connection);
    }

    @Override
    public void deleteItems(long[] itemIds) {
        for (long itemId : itemIds) {
            deleteLocalItem(itemId);
        }
        // One event covers the whole batch and is posted even for an empty array, so the list
        // reloads once, after all rows are gone.
        EventBus.getInstance().post(new HistoryUpdateEvent());
    }

    public void startSession(Connection connection) {
        TerminalConnectionManager.startTerminalSession(context, connection);
    }

}
