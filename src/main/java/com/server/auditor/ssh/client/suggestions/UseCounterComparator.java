/*
 * Orders hosts by use counter, highest first, falling back to the name and address comparators on
 * ties.
 */
package com.server.auditor.ssh.client.suggestions;

import com.server.auditor.ssh.client.adapters.common.comparators.HostAddressComparator;
import com.server.auditor.ssh.client.adapters.common.comparators.HostNameComparator;
import com.server.auditor.ssh.client.models.Host;

import java.util.Comparator;

class UseCounterComparator implements Comparator<Host> {

    final HostNameComparator nameCompatator;
    final HostAddressComparator addressCompatator;
    final HostSuggestions owner;

    UseCounterComparator(HostSuggestions owner,
                         HostNameComparator nameCompatator,
                         HostAddressComparator addressCompatator) {
        this.owner = owner;
        this.nameCompatator = nameCompatator;
        this.addressCompatator = addressCompatator;
    }

    @Override
    public int compare(Host lhs, Host rhs) {
        // Putting rhs first makes the order descending: counters 5 and 2 put the host with 5
        // ahead.
        int compareVal = Integer.valueOf(rhs.getUseCounter()).compareTo((lhs.getUseCounter()));
        if (compareVal == 0) {
            // Arguments are swapped here, so the name order is the reverse of what
            // HostNameComparator gives; the address fallback keeps its normal order.
            compareVal = nameCompatator.compare(rhs, lhs);
        }
        if (compareVal == 0) {
            compareVal = addressCompatator.compare(lhs, rhs);
        }
        return compareVal;
    }
}
