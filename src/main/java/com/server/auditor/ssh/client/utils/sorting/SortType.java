package com.server.auditor.ssh.client.utils.sorting;

/** The orders a list can be sorted in. */
public enum SortType {
    ByName,
    ByDate
}
