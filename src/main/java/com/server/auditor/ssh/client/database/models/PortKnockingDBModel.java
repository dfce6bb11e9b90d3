/*
 * Maps a port knocking row to and from the database and can travel in a Parcel. The label column
 * holds the title. The host link is a nullable row id that setHostId can change after creation.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A port knocking sequence: its title, the knock expression and the host it is for.
 */
public class PortKnockingDBModel extends SyncableModel implements Parcelable {

    public static final Creator<PortKnockingDBModel> CREATOR = new Creator<PortKnockingDBModel>() {
        @Override
        public PortKnockingDBModel createFromParcel(Parcel in) {
            // Reads back one serialized object and casts it, so the parcel must hold a
            // PortKnockingDBModel written as a Serializable; any other object makes the cast
            // throw.
            return (PortKnockingDBModel) in.readSerializable();
        }

        @Override
        public PortKnockingDBModel[] newArray(int size) {
            return new PortKnockingDBModel[size];
        }
    };

    private String title;
    /**
     * The knock sequence as stored text; it is saved and returned unchanged, with no parsing here.
     */
    private String expression;
    private Long hostId;

    public PortKnockingDBModel(String title, String expression, Long hostId) {
        this.title = title;
        this.expression = expression;
        this.hostId = hostId;
    }

    public PortKnockingDBModel(Cursor cursor) {
        super(cursor);
        title = getString(cursor, "label");
        expression = getString(cursor, "expression");
        hostId = getLong(cursor, "host_id");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("label", title);
        values.put("expression", expression);
        values.put("host_id", hostId);
        return values;
    }

    public String getTitle() {
        return title;
    }

    public String getExpression() {
        return expression;
    }

    public Long getHostId() {
        return hostId;
    }

    public void setHostId(Long hostId) {
        this.hostId = hostId;
    }
}
