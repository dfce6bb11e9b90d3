package com.server.auditor.ssh.client.adapters.common.comparators;

import com.server.auditor.ssh.client.database.models.GroupDBModel;

import java.util.Comparator;

/** Most recently changed groups first. */
public class GroupDateComparator implements Comparator<GroupDBModel> {
    @Override
    public int compare(GroupDBModel first, GroupDBModel second) {
        return String.valueOf(second.getUpdatedAtTime()).compareTo(String.valueOf(first.getUpdatedAtTime()));
    }
}
