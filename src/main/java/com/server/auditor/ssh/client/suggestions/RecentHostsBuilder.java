/*
 * Builds the history rows. With no connection history, these are the last three saved hosts (fewer
 * if there are fewer) in reverse order under the last hosts header. Otherwise they are the
 * frequent hosts, then up to three other history entries under recent connections. Both paths end
 * with a Local Terminal item under the utilities header.
 */
package com.server.auditor.ssh.client.suggestions;

import androidx.annotation.NonNull;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.fragments.hosts.suggestions.items.SuggestionItem;
import com.server.auditor.ssh.client.fragments.hosts.suggestions.items.SuggestionItemFactory;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.UsedHost;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.utils.SystemInfoHolder;

import java.util.ArrayList;
import java.util.List;

class RecentHostsBuilder {
    private final List<SuggestionItem> items = new ArrayList<>();
    /**
     * Built once from the system host name and a local shell path; used only to exclude the local
     * terminal from the recent list by equals.
     */
    private static final Host localTerminalHost = createLocalTerminalHost();

    public List<SuggestionItem> getItems() {
        return items;
    }

    RecentHostsBuilder(@NonNull List<Host> hosts,
            @NonNull List<UsedHost> usedHosts,
            @NonNull List<Host> suggestions) {

        if (usedHosts.isEmpty()) {
            for (int i = hosts.size() - 1; i >= 0; i--) {
                // Only the last three indices pass: with five hosts, indices 4, 3 and 2 are added,
                // in that order.
                if (i >= hosts.size() - 3) {
                    Host host = hosts.get(i);
                    items.add(SuggestionItemFactory.create(host, R.string.last_hosts_title));
                }
            }
            addUtilitiesItem();
        } else {
            addFrequentAndRecent(usedHosts, suggestions);
        }
    }

    /**
     * Replaces the UsedHost with the stored host of the same id, if there is one.
     *
     * @param connection The UsedHost to resolve.
     * @return a resolved connection.
     */
    private Connection resolveConnection(UsedHost connection) {
        if (connection.getHostId() == null) {
            return connection;
        }

        // Database lookup made on the calling thread, which under SuggestionsLoader is the
        // background load.
        Connection resolved = App.getInstance().getHostsDBAdapter().getApplicationModel(connection.getHostId());
        if (resolved == null) {
            // No host with provided id, use the history entry itself.
            return connection;
        }

        return resolved;
    }


    private void addFrequentAndRecent(@NonNull List<UsedHost> usedHosts,
            @NonNull List<Host> topHosts) {
        items.clear();

        items.addAll(SuggestionItemFactory.createAll(topHosts, R.string.frequently_using_hosts));

        List<Connection> last = collectRecentConnections(usedHosts, topHosts);
        items.addAll(SuggestionItemFactory.createAll(last,
                R.string.recent_connections));
        addUtilitiesItem();
    }

    /**
     * True when the candidate is a host-history entry whose host id matches one of the frequent
     * hosts, so that host is not listed twice.
     */
    private boolean isInHistory(@NonNull List<Host> topHosts, @NonNull UsedHost candidate) {
        for (Host connection : topHosts) {
            if (candidate.isHostHistory() && candidate.getHostId()
                    .equals(connection.getHostId())) {
                return true;
            }
        }
        return false;
    }

    private boolean containsConnection(@NonNull List<Connection> connections, @NonNull Connection candidate) {
        for (Connection connection : connections) {
            if (connection.equals(candidate)) {
                return true;
            }
        }
        return false;
    }

    private static Host createLocalTerminalHost() {
        return new Host(SystemInfoHolder.getInstance().getHost(),
                "Local Terminal",
                new LocalProperties("/system/bin/sh"));
    }

    /**
     * Walks history in the given order, skipping frequent hosts, entries equal to one already
     * collected and the local terminal, and stores the resolved connection; the size check after
     * each entry stops the walk as soon as the third is collected.
     */
    private List<Connection> collectRecentConnections(@NonNull List<UsedHost> usedHosts,
                                                    @NonNull List<Host> freq) {
        ArrayList<Connection> last = new ArrayList<>();
        for (UsedHost candidate : usedHosts) {
            if (!isInHistory(freq, candidate)
                    && !containsConnection(last, candidate)
                    && !candidate.equals(localTerminalHost)) {
                last.add(resolveConnection(candidate));
            }
            if (last.size() >= 3) {
                break;
            }
        }
        return last;
    }

    private void addUtilitiesItem() {
        // A new Host is built for each call rather than reusing localTerminalHost.
        items.add(
                SuggestionItemFactory.create(createLocalTerminalHost(), R.string.utilities));
    }
}
