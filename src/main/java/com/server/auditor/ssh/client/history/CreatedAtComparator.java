/*
 * Orders used hosts newest first by comparing their creation timestamps as strings in reverse.
 */
package com.server.auditor.ssh.client.history;

import com.server.auditor.ssh.client.models.UsedHost;

import java.util.Comparator;

class CreatedAtComparator implements Comparator<UsedHost> {
    final UsedHostsLoader loader;

    @Override
    public int compare(UsedHost usedHost, UsedHost usedHost2) {
        // The second host's value is the receiver, which gives descending order. String.valueOf
        // turns a null timestamp on that side into the text "null", while a null from the first
        // host makes compareTo throw.
        return String.valueOf(usedHost2.getCreatedAt()).compareTo(usedHost.getCreatedAt());
    }

    CreatedAtComparator(UsedHostsLoader usedHostsLoader) {
        this.loader = usedHostsLoader;
    }
}
