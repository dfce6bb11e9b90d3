/*
 * A link row that stores a tag id and a host id in tag_id and host_id, next to the shared sync
 * columns.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Links a tag to a host.
 */
public class TagHostDBModel extends SyncableModel {

    private long tagId;
    private long hostId;

    /**
     * The pair is fixed when the row is built, since neither id has a setter.
     */
    public TagHostDBModel(long tagId, long hostId) {
        this.tagId = tagId;
        this.hostId = hostId;
    }

    public TagHostDBModel(Cursor cursor) {
        super(cursor);
        // Both ids are read as primitives, so the query must select tag_id and host_id.
        tagId = cursor.getLong(cursor.getColumnIndexOrThrow("tag_id"));
        hostId = cursor.getLong(cursor.getColumnIndexOrThrow("host_id"));
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("tag_id", tagId);
        values.put("host_id", hostId);
        return values;
    }

    public long getTagId() {
        return tagId;
    }

    public long getHostId() {
        return hostId;
    }
}
