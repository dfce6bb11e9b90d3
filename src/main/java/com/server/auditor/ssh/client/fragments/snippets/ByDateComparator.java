package com.server.auditor.ssh.client.fragments.snippets;

import com.server.auditor.ssh.client.models.SnippetItem;

import java.util.Comparator;

/** Newest snippets first: ids grow as they are added. */
public class ByDateComparator implements Comparator<SnippetItem> {
    @Override
    public int compare(SnippetItem first, SnippetItem second) {
        return Long.compare(second.getId(), first.getId());
    }
}
