package com.server.auditor.ssh.client.fragments.hosts.suggestions.items;

import com.server.auditor.ssh.client.models.connections.Connection;

import java.util.Locale;

/**
 * A row of the quick connect suggestions: a title and subtitle, the section it belongs to (a
 * string resource), the text it puts in the field, and the connection it opens, if any.
 */
public class SuggestionItem {

    private final CharSequence title;
    private String subtitle;
    private final int headerResId;
    private final CharSequence query;
    private final Connection connection;

    public SuggestionItem(CharSequence title, String subtitle, int headerResId, CharSequence query,
                          Connection connection) {
        this.title = title;
        this.subtitle = subtitle;
        this.headerResId = headerResId;
        this.query = query;
        this.connection = connection;
    }

    public CharSequence getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getHeaderResId() {
        return headerResId;
    }

    /** The text the row puts in the quick connect field. */
    public CharSequence getQuery() {
        return query;
    }

    public Connection getConnection() {
        return connection;
    }

    public boolean isHeader() {
        return false;
    }

    /** The title, subtitle or field text contains the (lowercase) text. */
    public boolean matches(String text) {
        return contains(title, text) || contains(subtitle, text) || contains(query, text);
    }

    private static boolean contains(CharSequence value, String text) {
        return value != null && value.toString().toLowerCase(Locale.getDefault()).contains(text);
    }

    @Override
    public String toString() {
        return title == null ? "" : title.toString();
    }
}
