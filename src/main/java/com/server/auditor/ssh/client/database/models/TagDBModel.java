/*
 * Keeps a tag's title in the label column and orders tags by it. Equality and hash code also
 * depend only on the title, so sets and maps treat two rows with the same title as one tag.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A tag. Two tags with the same title are equal; "selected" is list state only, not stored.
 */
public class TagDBModel extends SyncableModel implements Comparable<TagDBModel> {

    private String title;
    /**
     * Being transient, the flag is left out when the row is serialized into a Parcel and comes
     * back false.
     */
    private transient boolean selected;

    public TagDBModel(String title) {
        this.title = title;
    }

    public TagDBModel(Cursor cursor) {
        super(cursor);
        title = getString(cursor, "label");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("label", title);
        return values;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int compareTo(TagDBModel other) {
        // Ordering ignores case: "alpha" sorts before "Beta", although plain String order would
        // put "B" first.
        return title.compareToIgnoreCase(other.title);
    }

    @Override
    public boolean equals(Object o) {
        // A tag whose title is null is never equal to any object.
        return o instanceof TagDBModel && title != null && title.equals(((TagDBModel) o).title);
    }

    @Override
    public int hashCode() {
        // Uses the same title as equals, so equal tags always share a hash code.
        return title != null ? title.hashCode() : 0;
    }
}
