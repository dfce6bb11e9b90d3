package com.server.auditor.ssh.client.ui.suggestions.bonjour.items;

import com.server.auditor.ssh.client.models.connections.Connection;

/**
 * A host offered in a picker: a title, a subtitle, and the connection that picking it gives.
 */
public class HostItem {
    private final String title;
    private final String subtitle;
    private final Connection connection;

    public HostItem(String title, String subtitle, Connection connection) {
        this.title = title;
        this.subtitle = subtitle;
        this.connection = connection;
    }

    /** The title as it is; the words passed (callers pass null) are not used. */
    public String getTitle(String[] words) {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Connection getConnection() {
        return connection;
    }
}
