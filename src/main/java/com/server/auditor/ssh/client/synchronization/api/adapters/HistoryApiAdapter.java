package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.adapters.LastConnectionDbAdapter;

/**
 * The account's connection history: the server's copy (kept in "full_history" by the sync) and the
 * history on the server.
 */
public class HistoryApiAdapter {

    private final LastConnectionDbAdapter fullHistoryDbAdapter;

    public HistoryApiAdapter(LastConnectionDbAdapter fullHistoryDbAdapter) {
        this.fullHistoryDbAdapter = fullHistoryDbAdapter;
    }

    /** Empties the server's copy here and asks the server to delete the account's history. */
    public void deleteAllHistory() {
        fullHistoryDbAdapter.deleteAllItems();
        App.getInstance().getSyncServiceHelper().deleteHistory();
    }
}
