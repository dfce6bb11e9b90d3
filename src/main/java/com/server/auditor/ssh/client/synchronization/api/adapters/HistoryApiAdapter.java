package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.LastConnectionDbAdapter;

/**
 * The account's connection history. Only the local part is here: the copy read from the server
 * is removed; asking the server to delete it comes with the account area.
 */
public class HistoryApiAdapter {

    private final LastConnectionDbAdapter fullHistoryDbAdapter;

    public HistoryApiAdapter(LastConnectionDbAdapter fullHistoryDbAdapter) {
        this.fullHistoryDbAdapter = fullHistoryDbAdapter;
    }

    public void deleteAllHistory() {
        fullHistoryDbAdapter.deleteAllItems();
    }
}
