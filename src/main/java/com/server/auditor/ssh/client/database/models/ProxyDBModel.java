/*
 * Maps a proxy row, with its type, host, port and linked identity, between a cursor and content
 * values. All fields are fixed at construction and exposed only through getters.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A proxy an SSH config connects through.
 */
public class ProxyDBModel extends SyncableModel {

    /**
     * Proxy kind as text, written and read unchanged; no values are checked here.
     */
    private String type;
    private String host;
    private Integer port;
    /**
     * Row id of an identity row, boxed so that it can be null.
     */
    private Long identityId;

    public ProxyDBModel(String type, String host, Integer port, Long identityId) {
        this.type = type;
        this.host = host;
        this.port = port;
        this.identityId = identityId;
    }

    public ProxyDBModel(Cursor cursor) {
        super(cursor);
        type = getString(cursor, "type");
        host = getString(cursor, "host");
        port = getInt(cursor, "port");
        identityId = getLong(cursor, "identity_id");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("host", host);
        values.put("port", port);
        values.put("identity_id", identityId);
        return values;
    }

    public String getType() {
        return type;
    }

    public String getHost() {
        return host;
    }

    public Integer getPort() {
        return port;
    }

    public Long getIdentityId() {
        return identityId;
    }
}
