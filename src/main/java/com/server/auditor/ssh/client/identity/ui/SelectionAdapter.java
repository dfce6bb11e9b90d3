package com.server.auditor.ssh.client.identity.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Builds a selection list's rows from its sections: each section that has entries is its header
 * row followed by its entries.
 */
final class SelectionAdapter {

    /** A titled part of the list: the identities or the keys. */
    static final class Section {
        final String title;
        final List<IdentityAdapter.ListEntry> entries;

        Section(String title, List<IdentityAdapter.ListEntry> entries) {
            this.title = title;
            this.entries = entries;
        }
    }

    private SelectionAdapter() {
    }

    /**
     * The rows of the entries whose title, username or key label contains the text, ignoring
     * case; every entry for an empty text.
     */
    static List<IdentityAdapter.ListEntry> rows(List<Section> sections, String text) {
        String needle = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        List<IdentityAdapter.ListEntry> rows = new ArrayList<>();
        for (Section section : sections) {
            List<IdentityAdapter.ListEntry> matching = new ArrayList<>();
            for (IdentityAdapter.ListEntry entry : section.entries) {
                if (matches(entry, needle)) {
                    matching.add(entry);
                }
            }
            if (!matching.isEmpty()) {
                rows.add(new IdentityAdapter.ListEntry(section.title));
                rows.addAll(matching);
            }
        }
        return rows;
    }

    private static boolean matches(IdentityAdapter.ListEntry entry, String needle) {
        if (needle.isEmpty()) {
            return true;
        }
        if (entry.identity != null) {
            return contains(entry.identity.getTitle(), needle) || contains(entry.identity.getUsername(), needle);
        }
        return entry.key != null && contains(entry.key.getLabel(), needle);
    }

    private static boolean contains(String value, String needle) {
        return value != null && value.toLowerCase(Locale.ROOT).contains(needle);
    }
}
