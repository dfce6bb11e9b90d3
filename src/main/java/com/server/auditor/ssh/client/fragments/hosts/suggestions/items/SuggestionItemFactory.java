package com.server.auditor.ssh.client.fragments.hosts.suggestions.items;

import android.net.nsd.NsdServiceInfo;
import android.text.TextUtils;

import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.utils.ClientUtils;

import java.net.Inet6Address;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Makes suggestion rows from command hints, saved hosts, history entries and found services. */
public final class SuggestionItemFactory {

    private SuggestionItemFactory() {
    }

    /** A row without a connection: a tap puts the query in the field. */
    public static SuggestionItem create(String title, int headerResId, String query) {
        return new SuggestionItem(title, null, headerResId, query, null);
    }

    /** A service found on the local network: a tap puts its telnet or ssh address in the field. */
    public static SuggestionItem create(NsdServiceInfo serviceInfo, int headerResId) {
        String scheme = serviceInfo.getServiceType() != null && serviceInfo.getServiceType().contains("_telnet")
                ? "telnet" : "ssh";
        String host = serviceInfo.getHost() != null ? serviceInfo.getHost().getHostAddress() : serviceInfo.getServiceName();
        if (serviceInfo.getHost() instanceof Inet6Address) {
            host = "[" + host + "]";
        }
        String address = scheme + "://" + host + (serviceInfo.getPort() > 0 ? ":" + serviceInfo.getPort() : "");
        return new SuggestionItem(serviceInfo.getServiceName(), address, headerResId, address, null);
    }

    /** A saved host or history entry: titled by its alias (else address), it opens the connection. */
    public static SuggestionItem create(Connection connection, int headerResId) {
        URI uri = connection.getUri();
        String address = uri != null ? uri.toString()
                : connection.getType() == ConnectionType.local && connection.getLocalProperties() != null
                ? connection.getLocalProperties().getLocalPath() : connection.getHost();
        String title = !TextUtils.isEmpty(connection.getAlias()) ? connection.getAlias()
                : uri != null ? ClientUtils.formatUriAddress(uri) : connection.getHost();
        return new SuggestionItem(title, address, headerResId, address, connection);
    }

    public static Collection<SuggestionItem> createAll(List<? extends Connection> connections, int headerResId) {
        List<SuggestionItem> items = new ArrayList<>();
        for (Connection connection : connections) {
            items.add(create(connection, headerResId));
        }
        return items;
    }
}
