/*
 * Builds the full suggestion list and the most-used hosts from saved hosts and connection history.
 * Every saved host becomes an item under the suggestions header, then each history entry is
 * appended unless it equals an existing item's connection. Separately, a sorted copy of the hosts
 * yields up to three with a positive use counter.
 */
package com.server.auditor.ssh.client.suggestions;

import androidx.annotation.NonNull;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.adapters.common.comparators.HostAddressComparator;
import com.server.auditor.ssh.client.adapters.common.comparators.HostNameComparator;
import com.server.auditor.ssh.client.fragments.hosts.suggestions.items.SuggestionItem;
import com.server.auditor.ssh.client.fragments.hosts.suggestions.items.SuggestionItemFactory;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.UsedHost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class HostSuggestions {

    private final List<Host> topHosts;
    private final List<SuggestionItem> suggestionItems = new ArrayList<>();

    HostSuggestions(@NonNull List<Host> allProfiles,
            @NonNull List<UsedHost> allConnections) {
        topHosts = pickTopHosts(allProfiles);

        suggestionItems.clear();
        suggestionItems.addAll(SuggestionItemFactory.createAll(allProfiles,
                R.string.suggestions));

        for (UsedHost usedHost : allConnections) {
            // Also checks entries added earlier in this loop, so equal history entries appear
            // once.
            if (!containsHost(suggestionItems, usedHost)) {
                suggestionItems.add(SuggestionItemFactory.create(usedHost,
                        R.string.suggestions));
            }
        }

    }

    private List<Host> pickTopHosts(List<Host> allProfiles) {
        HostAddressComparator addressComparator = new HostAddressComparator();
        HostNameComparator nameComparator = new HostNameComparator();

        List<Host> allHosts = new ArrayList<>(allProfiles.size());
        allHosts.addAll(allProfiles);
        // Sorted copy so the caller's list order is left as is; the order is use counter
        // descending, then name and address.
        Collections.sort(allHosts, new UseCounterComparator(this, nameComparator, addressComparator));

        List<Host> topHosts = new ArrayList<>();    // Most used hosts
        for (Host connection : allHosts) {
            // Sorted descending, so once a counter of zero or less appears the rest are skipped
            // too; counters 7, 5, 2, 2, 0 give the first three, with the tie on 2 settled by name
            // then address.
            if (connection.getUseCounter() <= 0) {
                continue;
            }
            topHosts.add(connection);
            if (topHosts.size() >= 3) {
                break;
            }
        }
        return topHosts;
    }

    private boolean containsHost(List<SuggestionItem> suggestionItems, UsedHost usedHost) {
        for (SuggestionItem connection : suggestionItems) {
            if (usedHost.equals(connection.getConnection())) {
                return true;
            }
        }
        return false;
    }

    List<Host> getTopHosts() {
        return topHosts;
    }

    public List<SuggestionItem> getSuggestionItems() {
        return suggestionItems;
    }
}
