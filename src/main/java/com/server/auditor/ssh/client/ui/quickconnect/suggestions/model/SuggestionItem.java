package com.server.auditor.ssh.client.ui.quickconnect.suggestions.model;

import com.server.auditor.ssh.client.models.connections.Connection;

/** A suggestion row: the text it puts in the quick connect field, and the saved connection it opens, if any. */
public class SuggestionItem {

    private final CharSequence query;
    private final Connection connection;

    public SuggestionItem(CharSequence query, Connection connection) {
        this.query = query;
        this.connection = connection;
    }

    public CharSequence getQuery() {
        return query;
    }

    public Connection getConnection() {
        return connection;
    }

    @Override
    public String toString() {
        return query.toString();
    }
}
