/*
 * Picks host and group comparators from the sort order saved in the shared preferences and sorts
 * lists in place with them. The sort type is read again on every call, so a changed preference
 * applies to the next sort.
 */
package com.server.auditor.ssh.client.groups;

import com.server.auditor.ssh.client.adapters.common.comparators.GroupDateComparator;
import com.server.auditor.ssh.client.adapters.common.comparators.GroupNameComparator;
import com.server.auditor.ssh.client.adapters.common.comparators.HostDateComparator;
import com.server.auditor.ssh.client.adapters.common.comparators.HostNameComparator;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.utils.sorting.SortType;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HostGroupSorter {
    /**
     * Used when no sort type has been stored yet.
     */
    public final static SortType defaultSortType = SortType.ByName;

    /**
     * One comparator per sort type, filled once in the static block; a type without an entry
     * yields a null comparator.
     */
    private static final Map<SortType, Comparator<Host>> hostComparators = new HashMap<>();
    private static final Map<SortType, Comparator<GroupDBModel>> groupComparators = new HashMap<>();
    
    static {
        hostComparators.put(SortType.ByName, new HostNameComparator());
        hostComparators.put(SortType.ByDate, new HostDateComparator());
        groupComparators.put(SortType.ByName, new GroupNameComparator());
        groupComparators.put(SortType.ByDate, new GroupDateComparator());
    }

    public static Comparator<GroupDBModel> getGroupComparator() {
        return groupComparators.get(getSortType());
    }

    public static void sortGroups(List<GroupDBModel> groups) {
        Collections.sort(groups,  getGroupComparator());
    }

    public static Comparator<Host> getHostComparator() {
        return hostComparators.get(getSortType());
    }

    public static void sortHosts(List<Host> hosts) {
        Collections.sort(hosts,  getHostComparator());
    }

    public static SortType getSortType() {
        // SortType.valueOf throws IllegalArgumentException if the stored string is not the exact
        // name of an enum constant, for example a lower-case value.
        return SortType.valueOf(TermiusStorage.getInstance().getPreferences().getString("hosts_sort_type", defaultSortType.name()));
    }
}
