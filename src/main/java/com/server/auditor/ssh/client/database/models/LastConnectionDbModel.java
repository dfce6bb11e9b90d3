/*
 * Records one connection entry as a row that the cursor constructor reads and toContentValues
 * writes, column for column. Every field is set at construction and has only a getter, so an entry
 * does not change once it is built.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A connection history entry: where and as whom the user connected, when, and how it went.
 */
public class LastConnectionDbModel extends SyncableModel {

    private Long hostId;
    /**
     * Stored in the address column next to host_id and label, so the entry keeps its own copy of
     * the address and the name it connected under.
     */
    private String host;
    private String title;
    private String userName;
    /**
     * Boxed, so a missing port is stored as NULL rather than 0.
     */
    private Integer port;
    private String type;
    /**
     * Kept as text; this class neither formats nor parses the time.
     */
    private String createdAt;
    private String errorMessage;

    public LastConnectionDbModel(Long hostId, String host, String title, String userName,
                                 Integer port, String type, String createdAt, String errorMessage) {
        this.hostId = hostId;
        this.host = host;
        this.title = title;
        this.userName = userName;
        this.port = port;
        this.type = type;
        this.createdAt = createdAt;
        this.errorMessage = errorMessage;
    }

    public LastConnectionDbModel(Cursor cursor) {
        super(cursor);
        hostId = getLong(cursor, "host_id");
        host = getString(cursor, "address");
        title = getString(cursor, "label");
        userName = getString(cursor, "username");
        // Read through the shared helper into a boxed Integer, matching the nullable field.
        port = getInt(cursor, "port");
        type = getString(cursor, "type");
        createdAt = getString(cursor, "created_at");
        errorMessage = getString(cursor, "error_message");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("host_id", hostId);
        values.put("address", host);
        values.put("label", title);
        values.put("username", userName);
        values.put("port", port);
        values.put("type", type);
        values.put("created_at", createdAt);
        values.put("error_message", errorMessage);
        return values;
    }

    public Long getHostId() {
        return hostId;
    }

    public String getHost() {
        return host;
    }

    public String getTitle() {
        return title;
    }

    public String getUserName() {
        return userName;
    }

    public Integer getPort() {
        return port;
    }

    /** ssh, telnet or local (ConnectionType names). */
    public String getType() {
        return type;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
