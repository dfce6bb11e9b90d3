/*
 * Joins a snippet row to a host row by their ids, reading and writing both columns. Links are
 * compared by that pair alone, so two links to the same snippet and host match even when their row
 * ids differ.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Links a snippet to a host it runs on by default. Two links are equal when they join the same
 * snippet and host.
 */
public class SnippetHostDBModel extends SyncableModel {

    private long snippetId;
    private long hostId;

    public SnippetHostDBModel(long snippetId, long hostId) {
        this.snippetId = snippetId;
        this.hostId = hostId;
    }

    public SnippetHostDBModel(Cursor cursor) {
        super(cursor);
        snippetId = cursor.getLong(cursor.getColumnIndexOrThrow("snippet_id"));
        hostId = cursor.getLong(cursor.getColumnIndexOrThrow("host_id"));
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("snippet_id", snippetId);
        values.put("host_id", hostId);
        return values;
    }

    public long getHostId() {
        return hostId;
    }

    public void setSnippetId(long snippetId) {
        // Changes equality and the hash, so it must not be called on a link held in a hash-based
        // set or map.
        this.snippetId = snippetId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SnippetHostDBModel && ((SnippetHostDBModel) o).snippetId == snippetId
                && ((SnippetHostDBModel) o).hostId == hostId;
    }

    @Override
    public int hashCode() {
        // Mixes both ids: snippet 2 and host 5 give 31 * 2 + 5 = 67. Equal links always hash
        // alike, since both fields feed the sum.
        return (int) (31 * snippetId + hostId);
    }
}
