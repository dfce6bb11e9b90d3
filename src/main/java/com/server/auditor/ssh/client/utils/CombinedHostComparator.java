/*
 * A raw Comparator that casts both arguments to Host and hands them, with the two comparators
 * fixed at construction, to ComparatorHelper.access$2900 for the result; a non-Host argument
 * throws ClassCastException.
 */
package com.server.auditor.ssh.client.utils;

import com.server.auditor.ssh.client.models.Host;

import java.util.Comparator;

public final class CombinedHostComparator implements Comparator {
    private final Comparator firstComparator;
    private final Comparator secondComparator;

    public CombinedHostComparator(Comparator firstComparator, Comparator secondComparator) {
        this.firstComparator = firstComparator;
        this.secondComparator = secondComparator;
    }

    @Override
    public final int compare(Object first, Object second) {
        return ComparatorHelper.access$2900(firstComparator, secondComparator,
                (Host) first, (Host) second);
    }
}
