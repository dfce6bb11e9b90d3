package com.server.auditor.ssh.client.fragments.hosts.suggestions.items;

/** The header row of a suggestions section: its title is the section's string resource. */
public class SectionHeaderItem extends SuggestionItem {

    public SectionHeaderItem(int headerResId, CharSequence title) {
        super(title, null, headerResId, null, null);
    }

    @Override
    public boolean isHeader() {
        return true;
    }

    @Override
    public boolean matches(String text) {
        return false;
    }
}
