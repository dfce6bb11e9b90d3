/*
 * The base for rows that sync with a server. It reads and writes the columns every such row
 * shares: _id, id_on_server, updated_at and status. A subclass adds its own columns in
 * toContentValues and in a Cursor constructor that calls this one first. The protected helpers
 * turn SQL NULL into Java null, so optional columns read back as null. A row can also go into a
 * Parcel, where the whole object is written with Java serialization.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;

import java.io.Serializable;

/**
 * A table row: its local id, its id on the server, its last update time and its sync status
 * (0 synced, 1 changed and waiting for upload, 2 deleted and waiting for upload).
 */
public abstract class SyncableModel implements Serializable {

    public static final int STATUS_SYNCED = 0;
    public static final int STATUS_CHANGED = 1;
    public static final int STATUS_DELETED = 2;

    /**
     * Stays -1 until the Cursor constructor or setIdInDatabase gives the row a local id.
     */
    protected long idInDatabase = -1;
    /**
     * This is a boxed Long, so a row with no server id yet holds null rather than 0.
     */
    protected Long idOnServer;
    protected String updatedAtTime;
    protected int status;

    protected SyncableModel() {
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks a column, so the
     * query must select _id, id_on_server, updated_at and status along with the subclass's
     * columns.
     */
    protected SyncableModel(Cursor cursor) {
        idInDatabase = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        idOnServer = getLong(cursor, "id_on_server");
        updatedAtTime = getString(cursor, "updated_at");
        status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
    }

    /** For the rows passed in Bundles (Parcelable ones): the row travels serialized. */
    public int describeContents() {
        return 0;
    }

    /**
     * Every non-transient field of the subclass must be Serializable. Transient fields, such as a
     * tag's selected flag, come back at their default value.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    /** The row's own columns, without _id and the sync columns. */
    public abstract ContentValues toContentValues();

    /**
     * The sync columns are put after the subclass's values, so they replace any keys of the same
     * name. _id is not put, so these values never carry the local id.
     */
    public ContentValues toContentValuesWithSyncColumns() {
        ContentValues values = toContentValues();
        values.put("id_on_server", idOnServer);
        values.put("updated_at", updatedAtTime);
        values.put("status", status);
        return values;
    }

    /**
     * The index is checked for NULL before it is read, so a NULL id column gives null instead of a
     * number.
     */
    protected static Long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndexOrThrow(column);
        return cursor.isNull(index) ? null : cursor.getLong(index);
    }

    protected static Integer getInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndexOrThrow(column);
        return cursor.isNull(index) ? null : cursor.getInt(index);
    }

    /**
     * Any non-zero value counts as true: 1 and 2 both give true, 0 gives false, and NULL gives
     * null.
     */
    protected static Boolean getBoolean(Cursor cursor, String column) {
        Integer value = getInt(cursor, column);
        return value == null ? null : value != 0;
    }

    protected static String getString(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    public long getIdInDatabase() {
        return idInDatabase;
    }

    public void setIdInDatabase(long idInDatabase) {
        this.idInDatabase = idInDatabase;
    }

    public Long getIdOnServer() {
        return idOnServer;
    }

    public void setIdOnServer(Long idOnServer) {
        this.idOnServer = idOnServer;
    }

    public String getUpdatedAtTime() {
        return updatedAtTime;
    }

    public void setUpdatedAtTime(String updatedAtTime) {
        this.updatedAtTime = updatedAtTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
