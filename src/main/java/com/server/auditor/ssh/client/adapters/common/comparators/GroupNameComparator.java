package com.server.auditor.ssh.client.adapters.common.comparators;

import com.server.auditor.ssh.client.database.models.GroupDBModel;

import java.util.Comparator;

/** Groups by title, ignoring case. */
public class GroupNameComparator implements Comparator<GroupDBModel> {
    @Override
    public int compare(GroupDBModel first, GroupDBModel second) {
        return String.valueOf(first.getTitle()).compareToIgnoreCase(String.valueOf(second.getTitle()));
    }
}
