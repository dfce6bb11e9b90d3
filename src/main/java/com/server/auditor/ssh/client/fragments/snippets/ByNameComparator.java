/*
 * Orders snippets alphabetically regardless of case, by title. A snippet whose title is null falls
 * back to its script, turned into text with String.valueOf.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import com.server.auditor.ssh.client.models.SnippetItem;

import java.util.Comparator;

/** Snippets by title, else script, ignoring case. */
public class ByNameComparator implements Comparator<SnippetItem> {
    @Override
    public int compare(SnippetItem first, SnippetItem second) {
        return nameOf(first).compareToIgnoreCase(nameOf(second));
    }

    private static String nameOf(SnippetItem item) {
        return item.getTitle() != null ? item.getTitle() : String.valueOf(item.getScript());
    }
}
